/*
 * Writes a database file in the form the schema-1 app left it, using the store format that the
 * test stubs read, and then opens it through CMRealm.setDefaultRealmWithMigration. The outcome is
 * checked through CMChangeDirectoryRealmHelpers. The file has to be in place before the migration
 * call, because that call is given no path.
 */
package jp.co.galrotra.daction360s.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.galrotra.daction360s.activity.help.CMChangeDirectoryRealmHelpers;

/** A database written by the schema-1 app, opened by the current one (CMRealm, schema 2). */
@RunWith(RobolectricTestRunner.class)
public class DCMigrationTest {

    @Test
    public void aSchema1FileGetsIsInternalSetToTrueAndKeepsItsRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String label = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        // The file goes under files/Realm and is named after the app's label, which is where the
        // test expects the default realm to be opened from.
        File file = new File(app.getFilesDir(), "Realm/" + label + ".realm");
        // The Realm folder may not exist in a fresh test application, and FileOutputStream below
        // would fail without it.
        file.getParentFile().mkdirs();

        // the realm file format (stubs/io/realm/Store.java): version, columns and rows per class
        ArrayList<String> videoColumns = new ArrayList<>();
        // Every declared field of tVideoManagement except isInternal becomes a column, so the file
        // reads as written before that column existed.
        for (Field field : tVideoManagement.class.getDeclaredFields()) {
            if (!field.getName().equals("isInternal")) {
                videoColumns.add(field.getName());
            }
        }
        LinkedHashMap<String, List<String>> columns = new LinkedHashMap<>();
        columns.put("tVideoManagement", videoColumns);
        columns.put("GalleryManageData", new ArrayList<>(Arrays.asList("date", "label")));
        HashMap<String, Object> video = new HashMap<>();
        video.put("primaryKey", "k1");
        video.put("folderName", "/VIDEO");
        video.put("fileName", "00000001.MOV");
        HashMap<String, Object> day = new HashMap<>();
        day.put("date", "20190102");
        day.put("label", "trip");
        LinkedHashMap<String, List<HashMap<String, Object>>> rows = new LinkedHashMap<>();
        rows.put("tVideoManagement", new ArrayList<>(Arrays.asList(video)));
        rows.put("GalleryManageData", new ArrayList<>(Arrays.asList(day)));
        // The order is the version as a long, then the column map, then the row map; the
        // LinkedHashMaps keep the classes in the order they were put.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(1);
            out.writeObject(columns);
            out.writeObject(rows);
        }

        // Reading the old file here must both add isInternal and keep the rows of both classes.
        CMRealm.setDefaultRealmWithMigration();

        // the rows of the current (internal) location are those with isInternal == true
        assertEquals(Arrays.asList("00000001.MOV"), CMChangeDirectoryRealmHelpers.getAllExistFileNamesExceptionRealmFiles());
        // The gallery row had no column change and must come through the migration with its label
        // intact.
        assertEquals("trip", CMChangeDirectoryRealmHelpers.findAllGalleryManageData()[0].label);
    }
}
