package jp.co.galrotra.daction360s.activity.mediaSaver;

import android.content.Context;
import android.os.Build;

import java.io.File;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMLog;

/**
 * Picks the save strategy once, at construction, from the running SDK level.
 */
public class DcMediaSaver {
    private String TAG = toString();
    /**
     * This is the subfolder created under Movies or Pictures: the app's name, which the viewer
     * also gives the saved files' paths (ViewerFragment.saveDirectoryName).
     */
    private String directoryName = App.getContext().getString(R.string.app_name);
    /**
     * Copy buffer size: 16384 bytes is 16 KiB per read.
     */
    private int readByteSize = 16384;

    Context context;
    private MediaSaver saver;

    public DcMediaSaver(Context context) {

        MediaSaver saver;

        this.context = context;
        // From Android 10 on, files go through MediaStore with a relative path. Older versions
        // write directly to the public directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 以降
            CMLog.d(TAG, "MediaSaver作成 Android 10 以降");
            saver = new MediaSaverQ(this.context, directoryName, readByteSize);
        }
        else { // Android 9 以前
            CMLog.d(TAG, "MediaSaver作成 Android 9");
            saver = new MediaSaverLegacy(this.context, directoryName, readByteSize);
        }
        this.saver = saver;
    }

    public boolean saveToPhotoApp(File fromFile, File toFile, MediaSaver.MediaProperties mediaProperties) {
        return saver.saveToPhotoApp(fromFile, toFile, mediaProperties);
    }
}
