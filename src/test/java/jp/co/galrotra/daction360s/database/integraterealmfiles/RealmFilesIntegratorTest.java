package jp.co.galrotra.daction360s.database.integraterealmfiles;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.annotation.Config;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.activity.help.ChangeAppDataDirectoryFragmentTest;
import jp.co.galrotra.daction360s.activity.help.CMChangeDirectoryRealmHelpers;
import jp.co.galrotra.daction360s.database.VideoManagementTransaction;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.device.FileInfo;

/** At the app's start, a realm found on the SD card is merged into the app's realm and deleted from the card. */
@Config(shadows = ChangeAppDataDirectoryFragmentTest.SdCard.class)
public class RealmFilesIntegratorTest extends CameraAppTestBase {

    @Test
    public void theCardsRealmIsMergedAtTheStart() throws Exception {
        ChangeAppDataDirectoryFragmentTest.SdCard.root = temporaryFolder.newFolder("sdcard");
        File documents = new File(CMDataSaveUtil.getExternalStorageDirectories(App.getContext()).get(0));
        // an older install kept its realm and a download on the card
        RealmConfiguration app = Realm.getDefaultConfiguration();
        Realm cardRealm = Realm.getInstance(new RealmConfiguration.Builder().directory(documents).name(app.getRealmFileName())
                .schemaVersion(app.getSchemaVersion()).migration(app.getMigration()).build());
        HashMap<String, String> info = new HashMap<>();
        info.put(FileInfo.CAPTURE_DATE, "20190102T030405");
        cardRealm.executeTransaction(new VideoManagementTransaction("00000009.MOV", "/VIDEO/00000009.MOV", new FileInfo(info), null, null, null));
        cardRealm.close();
        new File(documents, "VIDEO").mkdirs();
        new File(documents, "VIDEO/00000009.MOV").createNewFile();

        launch();

        assertTrue(CMChangeDirectoryRealmHelpers.getAllExistFileNames().contains("00000009.MOV"));
        // the merged row is marked as kept outside the app's current (internal) folder
        assertFalse(CMChangeDirectoryRealmHelpers.getAllExistFileNamesExceptionRealmFiles().contains("00000009.MOV"));
        assertFalse(new File(documents, app.getRealmFileName()).exists());
        assertTrue(new File(documents, "VIDEO/00000009.MOV").exists());
    }
}
