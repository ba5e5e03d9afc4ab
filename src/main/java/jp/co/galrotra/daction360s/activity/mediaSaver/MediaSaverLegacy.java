/*
 * Copies a file into a subfolder of the public external Movies or Pictures folder with plain file
 * streams, then asks the media scanner to index the copy. The subfolder and buffer size come from
 * the constructor. Each call maps the enum to the platform folder name, creates the folder, opens
 * the output and then the input, copies in bufferSize chunks, and closes both streams before
 * scanning.
 */
package jp.co.galrotra.daction360s.activity.mediaSaver;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaSaverLegacy implements MediaSaver {
    String subdirectory;
    Integer bufferSize;

    Context context;

    MediaSaverLegacy(Context context, String subdirectory, Integer bufferSize) {
        this.context = context;
        this.subdirectory = subdirectory;
        this.bufferSize = bufferSize;
    }

    @Override
    public boolean saveToPhotoApp(File fromFile, File toFile, MediaProperties mediaProperties) {
        String directory = null;
        if(mediaProperties.directory == MediaDirectory.DIRECTORY_MOVIES){
            directory = Environment.DIRECTORY_MOVIES;
        }else if(mediaProperties.directory == MediaDirectory.DIRECTORY_PICTURES){
            directory = Environment.DIRECTORY_PICTURES;
        }

        // サブディレクトリの作成. すでにある場合は無視され、エラーにはならない
        File dir = Environment.getExternalStoragePublicDirectory(directory + "/" + subdirectory);
        // The result of mkdirs is not checked. toFile is opened as given rather than built from
        // dir, so the caller must pass a path inside this folder for the copy to land there.
        dir.mkdirs();

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(toFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // The output is opened first, so when fromFile is missing, toFile has already been created
        // empty or truncated, and it stays in place after its stream is closed.
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fromFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            closeQuietly(outputStream);
            return false;
        }

        byte[] buf = new byte[bufferSize];
        int size = 0;

        // read returns a byte count or -1 at end of file, and only that count is written, so a
        // short last chunk is copied exactly. For example, with full reads a 40000-byte file and a
        // 16384-byte buffer give reads of 16384, 16384 and 7232, then -1.
        do {
            try {
                size = inputStream.read(buf);
            } catch (IOException e1) {
                e1.printStackTrace();
                closeQuietly(inputStream);
                closeQuietly(outputStream);
                return false;
            }

            if (size == -1) {
                //end of file
            } else {
                try {
                    outputStream.write(buf, 0, size);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    closeQuietly(inputStream);
                    closeQuietly(outputStream);
                    return false;
                }
            }
        } while (size != -1);

        try {
            inputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        // The output is closed last, which completes all writes to toFile before the scan is
        // requested. If either close throws, false is returned and no scan is made.
        try {
            outputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        // The scan is only requested, with no completion callback, so true means the bytes were
        // written, not that the file is already indexed.
        MediaScannerConnection.scanFile(context, new String[]{toFile.getPath()}, new String[]{mediaProperties.mimeType}, null);

        return true;
    }

    /**
     * Also used by MediaSaverQ on its error paths. A close failure is only printed, so the
     * caller's false result stands.
     */
    static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
