package jp.co.galrotra.daction360s.util;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * ファイル操作
 */
public class FileUtils {

    /**
     * Copies srcFile over destFile (CMDataSaveUtil.copyFile does the copy); throws when it fails.
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        if (!CMDataSaveUtil.copyFile(srcFile, destFile)) {
            throw new IOException("copy failed: " + srcFile + " -> " + destFile);
        }
    }

    /**
     * Deletes the file that a file Uri names; true when it is gone.
     */
    public static boolean deleteFile(Uri uri) {
        File file = new File(uri.getPath());
        return !file.exists() || file.delete();
    }
}
