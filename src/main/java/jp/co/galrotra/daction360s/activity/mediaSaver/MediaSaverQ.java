/*
 * Saves a file into the shared Movies or Pictures collection through MediaStore. Each call inserts
 * a row holding the file name, the MIME type and a relative path made of the collection folder
 * plus the subfolder. It then opens that row's content URI for writing, streams fromFile into it
 * in bufferSize chunks, closes both streams and requests a media scan. Failures before the close
 * step go through discard, which closes whatever is open and deletes the inserted row, so no empty
 * entry stays behind.
 */
package jp.co.galrotra.daction360s.activity.mediaSaver;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaSaverQ implements MediaSaver {
    String subdirectory;
    Integer bufferSize;

    Context context;

    MediaSaverQ(Context context, String subdirectory, Integer bufferSize) {
        this.context = context;
        this.subdirectory = subdirectory;
        this.bufferSize = bufferSize;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public boolean saveToPhotoApp(File fromFile, File toFile, MediaProperties mediaProperties) {

        String directory = null;
        Uri uri = null;

        if(mediaProperties.directory == MediaDirectory.DIRECTORY_MOVIES){
            directory = Environment.DIRECTORY_MOVIES;
        }else if(mediaProperties.directory == MediaDirectory.DIRECTORY_PICTURES){
            directory = Environment.DIRECTORY_PICTURES;
        }

        ContentValues contentValues = new ContentValues();

        // Only toFile's name is used. Placement comes from RELATIVE_PATH, for example the Pictures
        // folder followed by the subdirectory.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, toFile.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mediaProperties.mimeType);
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/" + subdirectory);

        ContentResolver resolver = context.getContentResolver();

        // The same enum picks the collection URI, Video for movies and Images for pictures. Any
        // other value inserts nothing, and uri stays null.
        if (mediaProperties.directory == MediaDirectory.DIRECTORY_MOVIES) {
            uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    contentValues);
        }
        else if (mediaProperties.directory == MediaDirectory.DIRECTORY_PICTURES) {
            uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    contentValues);
        }

        // insert returns null when the provider refuses the row, and uri is also null when neither
        // case matched. Nothing has been opened yet, so no cleanup is needed.
        if (uri == null) {
            return false;
        }

        OutputStream outputStream = null;
        try {
            outputStream = resolver.openOutputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            discard(resolver, uri, null, null);
            return false;
        }

        InputStream inputStream = null;
        try {
            inputStream = resolver.openInputStream(Uri.fromFile(fromFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Only the output is open at this point, so null is passed for the input, and the row
            // is still deleted.
            discard(resolver, uri, null, outputStream);
            return false;
        }

        byte[] buf = new byte[bufferSize];
        int size = 0;

        do {
            try {
                size = inputStream.read(buf);
            } catch (IOException e1) {
                e1.printStackTrace();
                discard(resolver, uri, inputStream, outputStream);
                return false;
            }

            if (size == -1) {
                //end of file
            } else {
                try {
                    outputStream.write(buf, 0, size);
                } catch (IOException e1) {
                    e1.printStackTrace();
                    discard(resolver, uri, inputStream, outputStream);
                    return false;
                }
            }
        } while (size != -1);

        // After the copy loop, a close failure returns false without calling discard, so the
        // inserted row remains.
        try {
            inputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        try {
            outputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }

        // This is the same scan request as MediaSaverLegacy, made with no callback, so the method
        // returns before any indexing finishes.
        MediaScannerConnection.scanFile(context, new String[]{toFile.getPath()}, new String[]{mediaProperties.mimeType}, null);

        return true;
    }

    /**
     * Closes whichever streams are non-null, then deletes the row at uri to undo the insert.
     * Callers pass null for streams they have not opened yet.
     */
    private void discard(ContentResolver resolver, Uri uri, InputStream inputStream, OutputStream outputStream) {
        if (inputStream != null) {
            MediaSaverLegacy.closeQuietly(inputStream);
        }
        if (outputStream != null) {
            MediaSaverLegacy.closeQuietly(outputStream);
        }
        resolver.delete(uri, null, null);
    }
}
