package jp.co.galrotra.daction360s.database.integraterealmfiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.realm.Realm;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.galrotra.daction360s.activity.help.CMChangeDirectoryRealmHelpers;
import jp.co.galrotra.daction360s.database.CMRealm;
import jp.co.galrotra.daction360s.database.VideoManagementTransaction;
import jp.co.galrotra.daction360s.util.device.FileInfo;

/** J32: a realm file found on the SD card is merged into the app's realm and then deleted. */
@RunWith(RobolectricTestRunner.class)
public class RealmFilesIntegratorTest {

    @Test
    public void mergesTheSdCardRealmIntoTheAppsRealmAndDeletesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File sdCard = app.getExternalFilesDirs(null)[0];
        ShadowEnvironment.setExternalStorageRemovable(sdCard, true);
        File documents = new File(sdCard, "Documents");
        // the app's realm folder exists, so CMRealm does not take the old Documents realm itself
        new File(app.getFilesDir(), "Realm").mkdirs();

        // an older install kept its realm in Documents: record one download there
        CMRealm.updateAppDataDirectory();
        HashMap<String, String> info = new HashMap<>();
        info.put(FileInfo.CAPTURE_DATE, "20190102T030405");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new VideoManagementTransaction("00000009.MOV", "/VIDEO/00000009.MOV",
                new FileInfo(info), null, null, new byte[] {1}));
        realm.close();
        CMRealm.setDefaultRealmWithMigration();
        String sdRealm = app.getApplicationInfo().loadLabel(app.getPackageManager()) + ".realm";
        assertTrue(new File(documents, sdRealm).exists());
        new File(documents, "VIDEO").mkdirs();
        new File(documents, "VIDEO/00000009.MOV").createNewFile();

        new RealmFilesIntegrator(app).execute();

        assertTrue(CMChangeDirectoryRealmHelpers.getAllExistFileNames().contains("00000009.MOV"));
        // the merged row is marked as kept outside the app's current folder
        assertFalse(CMChangeDirectoryRealmHelpers.getAllExistFileNamesExceptionRealmFiles().contains("00000009.MOV"));
        assertFalse(new File(documents, sdRealm).exists());
        assertFalse(new File(app.getFilesDir(), "sdcard.realm").exists());
    }
}
