/*
 * Holds the metadata for one camera media file (paths, sizes, capture times, recording settings,
 * trigger data, location and app-side flags) and carries it across Android Parcel boundaries. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. Camera-parameter
 * types travel in their string or int form and are rebuilt through their getValue lookups. The
 * trigger list travels as one comma-joined string, and the three flags travel as 0/1 ints.
 * compareTo orders items by captureDateTime, newest first, so a sorted list puts the latest
 * capture at the top.
 */
package jp.co.galrotra.daction360s.activity.gallery.DownloadData;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraFolder;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;
import jp.co.galrotra.daction360s.activity.enums.camera_params.MediaType;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;

public class DownloadItem implements Parcelable, Comparable<DownloadItem> {

    public String filePath;
    public CameraFolder folderName;
    public String fileName;						// ファイル名
    public MediaType mediaType;					// ファイルタイプ
    public long fileSize;						// ファイルサイズ
    public String thumbnailPath;                // サムネイルパス
    public Bitmap thumbnailBitmap;				// サムネイルデータ
    public long thumbnailFileSize;              // サムネイルファイルサイズ
    public String centerRecFileName;			// 中央映像のファイル名
    public long centerRecFileSize;				// 中央映像のファイルサイズ
    public long captureDate ;					// 撮影日時
    /**
     * The only field compareTo uses for ordering.
     */
    public long captureDateTime ;               // 撮影日時
    public long recordTime;                     // 録画時間
    public RecordMode recordMode;				// 動画録画モード
    public CameraOperationMode operationMode;		// 動作モード
    public int width;							// 横サイズ
    public int height;							// 縦サイズ
    public double triggerAcceleration;          //  イベント録画トリガーのG値
    /**
     * Raw list; after a Parcel round trip it holds Strings, because each element is written
     * through its string form and read back by splitting on commas.
     */
    public ArrayList triggerList;               //  イベント録画トリガーリスト
    public double latitude;                     // 緯度
    public double longitude;                    // 経度
    public ShootingScene scene;					// シーン値
    public long recNo;                          // REC NO
    public long driveNo;
    public CameraOrientation orientation;       // 選択向き
    public int wdr;                             // WDR
    public int iso;                             // ISO感度
    public String shutter;                      // シャッター速度
    /**
     * This flag, favorite and downloaded each travel through the Parcel as an int, 1 for true and
     * 0 for false.
     */
    public boolean selected;                    // 選択判定（アプリ管理用）
    public boolean favorite;
    public boolean downloaded;

    /**
     * Rebuilds an item from a Parcel filled by writeToParcel; every read must stay in the same
     * order and type as the matching write, or each later field shifts and is misread.
     */
    public DownloadItem(Parcel in) {
        this.filePath = in.readString();
        this.folderName = CameraFolder.getValue(in.readString());
        this.fileName = in.readString();
        this.mediaType = MediaType.getValue(in.readString());
        this.fileSize = in.readLong();
        this.thumbnailPath = in.readString();
        // Mirrors writeValue on the writing side, so a null thumbnail written there comes back as
        // null.
        this.thumbnailBitmap = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        this.thumbnailFileSize = in.readLong();
        this.centerRecFileName = in.readString();
        this.centerRecFileSize = in.readLong();
        this.captureDate = in.readLong();
        this.captureDateTime = in.readLong();
        this.recordTime = in.readLong();
        this.recordMode = RecordMode.getValue(in.readString());
        this.operationMode = CameraOperationMode.getValue(in.readString());
        this.width = in.readInt();
        this.height = in.readInt();
        this.triggerAcceleration = in.readDouble();
        // A null string leaves triggerList null. An empty string gives an empty list, since
        // splitting "" on commas would give one empty element. For example, "a,b" becomes [a, b].
        String tmp = in.readString();
        if( null != tmp ){
            String[] array = tmp.isEmpty() ? new String[0] : tmp.split(",");
            this.triggerList = new ArrayList<String>(Arrays.asList(array));
        }
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.scene = ShootingScene.getValue(in.readString());
        this.recNo = in.readLong();
        this.driveNo = in.readLong();
        // Orientation is the only camera-parameter type carried as an int, matching getInt on the
        // writing side.
        this.orientation = CameraOrientation.getValue(in.readInt());
        this.wdr = in.readInt();
        this.iso = in.readInt();
        this.shutter = in.readString();
        // Any nonzero int reads as true.
        this.selected = in.readInt() == 0 ? false : true;
        this.favorite = in.readInt() == 0 ? false : true;
        this.downloaded = in.readInt() == 0 ? false : true;
    }

    /**
     * Assigns each argument to its field as given; triggerList keeps the caller's list reference.
     */
    public DownloadItem(
            String filePath,
            CameraFolder folderName,
            String fileName,
            MediaType mediaType,
            long fileSize,
            String thumbnailPath,
            Bitmap thumbnailBitmap,
            long thumbnailFileSize,
            String centerRecFileName,
            long centerRecFileSize,
            long captureDate,
            long captureDateTime,
            long recordTime,
            RecordMode recordMode,
            CameraOperationMode operationMode,
            int width,
            int height,
            double triggerAcceleration,
            ArrayList triggerList,
            double latitude,
            double longitude,
            ShootingScene scene,
            long recNo,
            long driveNo,
            CameraOrientation orientation,
            int wdr,
            int iso,
            String shutter,
            boolean selected,
            boolean favorite,
            boolean downloaded){
        this.filePath = filePath;
        this.folderName = folderName;
        this.fileName = fileName;
        this.mediaType = mediaType;
        this.fileSize = fileSize;
        this.thumbnailPath = thumbnailPath;
        this.thumbnailBitmap = thumbnailBitmap;
        this.thumbnailFileSize = thumbnailFileSize;
        this.centerRecFileName = centerRecFileName;
        this.centerRecFileSize = centerRecFileSize;
        this.captureDate = captureDate;
        this.captureDateTime = captureDateTime;
        this.recordTime = recordTime;
        this.recordMode = recordMode;
        this.operationMode = operationMode;
        this.width = width;
        this.height = height;
        this.triggerAcceleration = triggerAcceleration;
        this.triggerList = triggerList;
        this.latitude = latitude;
        this.longitude = longitude;
        this.scene = scene;
        this.recNo = recNo;
        this.driveNo = driveNo;
        this.orientation = orientation;
        this.wdr = wdr;
        this.iso = iso;
        this.shutter = shutter;
        this.selected = selected;
        this.favorite = favorite;
        this.downloaded = downloaded;
    }

    /**
     * Lets Android rebuild items and typed arrays of items from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares no special contents, such as file descriptors, in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeString(this.folderName.getString());
        dest.writeString(this.fileName);
        dest.writeString(this.mediaType.getString());
        dest.writeLong(this.fileSize);
        dest.writeString(this.thumbnailPath);
        dest.writeValue(this.thumbnailBitmap);
        dest.writeLong(this.thumbnailFileSize);
        dest.writeString(this.centerRecFileName);
        dest.writeLong(this.centerRecFileSize);
        dest.writeLong(this.captureDate);
        dest.writeLong(this.captureDateTime);
        dest.writeLong(this.recordTime);
        dest.writeString(this.recordMode.getString());
        dest.writeString(this.operationMode.getString());
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeDouble(this.triggerAcceleration);
        // Joins the triggers with commas and no trailing separator: [a, b] becomes "a,b", and an
        // empty list becomes "", which the reader turns back into an empty list.
        StringBuilder stb = new StringBuilder();
        for (int i = 0; i < this.triggerList.size(); i++) {
            if( i > 0 ) {
                stb.append(",");
            }
            stb.append(this.triggerList.get(i));
        }
        dest.writeString(stb.toString());
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.scene.getString());
        dest.writeLong(this.recNo);
        dest.writeLong(this.driveNo);
        dest.writeInt(this.orientation.getInt());
        dest.writeInt(this.wdr);
        dest.writeInt(this.iso);
        dest.writeString(this.shutter);
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(this.favorite ? 1 : 0);
        dest.writeInt(this.downloaded ? 1 : 0);
    }

    /**
     * Long.compare avoids the overflow that subtracting two large timestamps could cause.
     */
    @Override
    public int compareTo(@NonNull final DownloadItem o) {
        // Descending order: with o at 200 and this at 100 the result is positive, so this sorts after
        // o.
        return Long.compare(o.captureDateTime, this.captureDateTime);
    }
}
