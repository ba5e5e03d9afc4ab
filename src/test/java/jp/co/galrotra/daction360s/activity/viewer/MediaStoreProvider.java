package jp.co.galrotra.daction360s.activity.viewer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.robolectric.Shadows;

/**
 * Test stand-in of the phone's media store (registered under MediaStore.AUTHORITY): an inserted
 * item is a file, public directory RELATIVE_PATH/DISPLAY_NAME ("DISPLAY_NAME (n)" beside one of
 * that name), that the app then writes through the returned content Uri.
 */
public class MediaStoreProvider extends ContentProvider {
    private int items;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        try {
            return add(uri, values);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Uri add(Uri uri, ContentValues values) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File file = new File(folder, name);
        for (int n = 1; file.exists(); n++) {
            // as the media store does: "name (1).ext" beside an item of the same name
            file = new File(folder, name.replaceFirst("(\\.[^.]*)?$", " (" + n + ")$1"));
        }
        file.createNewFile();
        File itemFile = file;
        Uri item = ContentUris.withAppendedId(uri, items++);
        // what the resolver opens for writing the item (a file descriptor would need java.io opened to Robolectric)
        Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
            try {
                return new FileOutputStream(itemFile);
            } catch (FileNotFoundException e) {
                throw new UncheckedIOException(e);
            }
        });
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
