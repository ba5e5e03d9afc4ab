/*
 * Reads a DC5000 video file's QuickTime metadata and packages the size type, orientation and
 * optical correction data that the renderer needs. DualFisheyeVideoFactory fills each value from
 * its tag. For any value it could not read, it falls back to a fixed default and marks the result
 * unsuccessful. A missing file is reported by throwing, and DC5000VideoInfoForRenderer holds the
 * result.
 */
package jp.co.galrotra.daction360s.renderer.Common;

import android.support.annotation.NonNull;
import android.util.Size;

import com.drew.imaging.CarmateDC5000QuickTimeMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.mov.CarmateDC5000UserDataDirectory;
import com.drew.metadata.mov.media.QuickTimeVideoDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 動画情報を取得してレンダラに渡すクラスのFactory
 */
public class DC5000VideoInfoReader {
    private DC5000VideoInfoReader() {

    }

    public static class DC5000VideoInfoForRenderer {

        DC5000Constants.DC5000VideoSize sizeType;
        DC5000Constants.DC5000Orientation orientation;
        DC5000OpticalCorrectionInfo info;
        /**
         * Set to true only when the whole read finished; any fallback leaves it false.
         */
        boolean success;


        public DC5000VideoInfoForRenderer(DC5000Constants.DC5000VideoSize srcsizeType, DC5000Constants.DC5000Orientation srcorientation,
                                          DC5000OpticalCorrectionInfo srcinfo, boolean bSuccess) {
            this.sizeType = srcsizeType;
            this.orientation = srcorientation;
            this.info = srcinfo;
            this.success = bSuccess;
        }

        public DC5000OpticalCorrectionInfo getInfo() {
            return info;
        }

        public DC5000Constants.DC5000Orientation getOrientation() {
            return orientation;
        }

        public Size getSize() {
            return sizeType.getSize();
        }

        public DC5000Constants.DC5000VideoSize getSizeType() {
            return sizeType;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static DC5000VideoInfoForRenderer DualFisheyeVideoFactory(@NonNull String vidpath) throws FileNotFoundException {
        DC5000Constants.DC5000VideoSize sizeType = null;
        DC5000Constants.DC5000Orientation orientation = null;
        DC5000OpticalCorrectionInfo info = null;

        File videoFile = new File(vidpath);
        boolean success = false;
        // This check runs before the try, so a missing file reaches the caller as
        // FileNotFoundException instead of being turned into defaults.
        if (!videoFile.exists()) {
            throw new FileNotFoundException("ファイルが見つかりません");
        }
        try {
            Metadata metadata = CarmateDC5000QuickTimeMetadataReader.readMetadata(videoFile);
            QuickTimeVideoDirectory quickTimeVideoDirectory = metadata.getFirstDirectoryOfType(QuickTimeVideoDirectory.class);
            // In metadata-extractor, getInt throws MetadataException when a tag is absent or not
            // an integer, and the catch below handles it.
            if (quickTimeVideoDirectory != null) {
                // 4: 幅のタグ
                sizeType = DC5000Constants.DC5000VideoSize.getTypeFromWidth(quickTimeVideoDirectory.getInt(4));
            } else {
                // FileNotFoundException is an IOException, so this one, unlike the earlier one, is
                // caught below and ends in default values with success false.
                throw new FileNotFoundException("ファイルが見つかりません");
            }

            CarmateDC5000UserDataDirectory userDataDirectory = metadata.getFirstDirectoryOfType(CarmateDC5000UserDataDirectory.class);
            if (userDataDirectory == null) {
                throw new MetadataException("User data directory not found");
            }
            // 1299: 向きのタグ
            orientation = DC5000Constants.DC5000Orientation.getOrientation(userDataDirectory.getInt(1299));
            // Defaults are set first so that a file without tag 1301 still succeeds with default
            // optical data. A block of the wrong length makes VideoFactory throw
            // IllegalArgumentException, which the catch below does not list.
            info = DC5000OpticalCorrectionInfo.defaultData();
            // 1301: 光学補正情報のタグ
            byte[] extra = userDataDirectory.getByteArray(1301);
            if (extra != null) {
                info = DC5000OpticalCorrectionInfo.VideoFactory(extra);
            }
            success = true;

        } catch (IOException | ImageProcessingException | MetadataException e) {
            // Only fields that are still null are replaced, so values read before the failure are
            // kept. For example, a file lacking the user data directory keeps its size type but
            // gets ORIENTATION_NORMAL and default optical data. success is already false here,
            // because setting it to true is the try's last step.
            if (sizeType == null) {
                sizeType = DC5000Constants.DC5000VideoSize.DUAL_FHD;
                success = false;
            }
            if (orientation == null) {
                orientation = DC5000Constants.DC5000Orientation.ORIENTATION_NORMAL;
                success = false;
            }
            if (info == null) {
                // エラー発生時はinfoが必ずnull
                info = DC5000OpticalCorrectionInfo.defaultData();
                success = false;
            }
        }

        return new DC5000VideoInfoForRenderer(sizeType, orientation, info, success);

    }
}
