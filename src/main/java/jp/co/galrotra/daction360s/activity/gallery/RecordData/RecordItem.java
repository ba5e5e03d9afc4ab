/*
 * Holds the metadata for one recorded file on the camera, along with its gallery UI flags and an
 * optional thumbnail bitmap, so it can be passed between Android components through a Parcel.
 * writeToParcel and the Parcel constructor must handle fields in the same order, because a Parcel
 * is read strictly in sequence. Most enums travel as strings through getString and getValue,
 * orientation travels as an int, booleans as 0 or 1, and triggerList as one comma-joined string.
 * compareTo sorts items newest first by captureDateTime.
 */
package jp.co.galrotra.daction360s.activity.gallery.RecordData;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraFolder;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOperationMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.CameraOrientation;
import jp.co.galrotra.daction360s.activity.enums.camera_params.MediaType;
import jp.co.galrotra.daction360s.activity.enums.camera_params.RecordMode;
import jp.co.galrotra.daction360s.activity.enums.camera_params.ShootingScene;

public class RecordItem implements Parcelable, Comparable<RecordItem> {

    /**
     * FTP ファイルパス
     */
    public String filePath;

    /**
     * 日付
     * 1970年1月1日 00:00:00.000UTC からの経過ミリ秒
     */
    public long captureDate;        // YYYY/MM/DD

    /**
     * 日時
     * 1970年1月1日 00:00:00.000UTC からの経過ミリ秒
     */
    public long captureDateTime;    // YYYY/MM/DD HH:mm:ss.sss

    /**
     * 録画時間
     * (秒) ex.180sec = 3min
     */
    public long recordTime;         // (sec)

    /**
     * 画像横サイズ
     */
    public int width;

    /**
     * 画像縦サイズ
     */
    public int height;

    /**
     * 録画モード
     */
    public RecordMode recordMode;

    /**
     * センタレコ発動条件
     */
    public ArrayList triggerList;

    /**
     * センタレコ発動時Ｇセンサー加速度
     * (G)
     */
    public double triggerAcceleration;

    /**
     * センタレコID
     * YYYYMMDDHHmmss.sss
     */
    public String centerRecFileName;

    /**
     * 動作モード
     */
    public CameraOperationMode operationMode;

    /**
     * 動画ファイルサイズ
     * (Byte)
     */
    public long fileSize;

    /**
     * サムネイル画像ファイルサイズ
     * (Byte)
     */
    public long thumbnailFileSize;

    /**
     * センタレコファイルサイズ
     * (Byte)
     */
    public long centerRecFileSize;

    /**
     * 本体の中央を基準とした経度
     * ±180 degree ※分解能：10^-8degree
     */
    public double longitude;

    /**
     * 本体の中央を基準とした緯度
     * ±90 degree ※分解能：10^-8degree
     */
    public double latitude;

    /**
     * 撮影シーン
     */
    public ShootingScene scene;

    /**
     * ドライブ記録No.
     */
    public long recNo;

    /**
     * 駐車記録No.
     */
    public long driveNo;

    /**
     * 本体のZ軸の重力加速度方向を基準とした回転角
     */
    public CameraOrientation orientation;

    /**
     * WDR値
     */
    public int wdr;

    /**
     * ISO値
     */
    public int iso;

    /**
     * シャッター値
     */
    public String shutter;

    /**
     * Thumbnail taps in editing mode toggle this flag, and select-all or deselect-all sets it in
     * bulk. It is written to the Parcel, so it survives the handoff.
     */
    public boolean selected;
    public boolean favorite;
    public boolean downloaded;

    /**
     * Stays null until a thumbnail has been fetched, then RecordItemViewHolder fills it from the
     * download response. Because it is parceled with writeValue and readValue, a null bitmap comes
     * back as null.
     */
    public Bitmap thumbnailBitmap;
    public String thumbnailPath;

    /**
     * folderName and mediaType are parceled with getString and restored with getValue, so both
     * must be non-null before writeToParcel runs.
     */
    public CameraFolder folderName;
    public MediaType mediaType;
    public String fileName;

    /**
     * Each argument is stored as given, and triggerList keeps the caller's list reference.
     */
    public RecordItem(String filePath,
                      CameraFolder folderName,
                      String fileName,
                      MediaType type,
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
                      boolean downloaded) {
        this.filePath = filePath;
        this.folderName = folderName;
        this.fileName = fileName;
        this.mediaType = type;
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
     * Rebuilds an item from a Parcel written by writeToParcel. Every read here must match the type
     * and position of the matching write, or every later field shifts.
     */
    public RecordItem(Parcel in) {
        filePath = in.readString();
        folderName = CameraFolder.getValue(in.readString());
        fileName = in.readString();
        mediaType = MediaType.getValue(in.readString());
        fileSize = in.readLong();
        thumbnailPath = in.readString();
        thumbnailBitmap = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        thumbnailFileSize = in.readLong();
        centerRecFileName = in.readString();
        centerRecFileSize = in.readLong();
        captureDate = in.readLong();
        captureDateTime = in.readLong();
        recordTime = in.readLong();
        recordMode = RecordMode.getValue(in.readString());
        operationMode = CameraOperationMode.getValue(in.readString());
        width = in.readInt();
        height = in.readInt();
        triggerAcceleration = in.readDouble();
        // A null string leaves triggerList null. An empty string is mapped to an empty array
        // because "".split(",") would give one empty element. For example, "A,B" becomes ["A",
        // "B"]. Entries always come back as Strings, whatever type was written.
        String temp = in.readString();
        if (temp != null) {
            String[] array = temp.isEmpty() ? new String[0] : temp.split(",");
            triggerList = new ArrayList(Arrays.asList(array));
        }
        latitude = in.readDouble();
        longitude = in.readDouble();
        scene = ShootingScene.getValue(in.readString());
        recNo = in.readLong();
        driveNo = in.readLong();
        // Orientation is sent as an int through getInt and getValue, unlike the other enums, which
        // are sent as strings.
        orientation = CameraOrientation.getValue(in.readInt());
        wdr = in.readInt();
        iso = in.readInt();
        shutter = in.readString();
        // Any non-zero int reads as true. The writer only ever emits 1 or 0.
        selected = in.readInt() != 0;
        favorite = in.readInt() != 0;
        downloaded = in.readInt() != 0;
    }

    @Override
    public int compareTo(RecordItem compare) {
        // The operands are swapped so the later time sorts first. For items at 2000 and 1000,
        // calling it on the 2000 item gives Long.compare(1000, 2000) = -1, so that item comes
        // first. Items with equal times compare as 0.
        return Long.compare(compare.captureDateTime, captureDateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Before this runs, folderName, mediaType, recordMode, operationMode, scene, orientation
        // and triggerList must be non-null, since methods are called on each of them.
        dest.writeString(filePath);
        dest.writeString(folderName.getString());
        dest.writeString(fileName);
        dest.writeString(mediaType.getString());
        dest.writeLong(fileSize);
        dest.writeString(thumbnailPath);
        dest.writeValue(thumbnailBitmap);
        dest.writeLong(thumbnailFileSize);
        dest.writeString(centerRecFileName);
        dest.writeLong(centerRecFileSize);
        dest.writeLong(captureDate);
        dest.writeLong(captureDateTime);
        dest.writeLong(recordTime);
        dest.writeString(recordMode.getString());
        dest.writeString(operationMode.getString());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeDouble(triggerAcceleration);
        // Joins the entries with commas and no leading separator, so [A, B] becomes "A,B" and an
        // empty list becomes "". Entries must not contain commas, because the reader splits on
        // every comma.
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < triggerList.size(); i++) {
            if (i > 0) temp.append(",");
            temp.append(triggerList.get(i));
        }
        dest.writeString(temp.toString());
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(scene.getString());
        dest.writeLong(recNo);
        dest.writeLong(driveNo);
        dest.writeInt(orientation.getInt());
        dest.writeInt(wdr);
        dest.writeInt(iso);
        dest.writeString(shutter);
        dest.writeInt(selected ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(downloaded ? 1 : 0);
    }

    /**
     * Android's Parcelable framework looks up this field by the name CREATOR. createFromParcel
     * hands the Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<RecordItem> CREATOR = new Parcelable.Creator<RecordItem>() {
        public RecordItem createFromParcel(Parcel in) {
            return new RecordItem(in);
        }

        public RecordItem[] newArray(int size) {
            return new RecordItem[size];
        }
    };
}
