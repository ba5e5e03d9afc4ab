package jp.co.galrotra.daction360s.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import android.widget.ListView;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.database.VideoManagementTransaction;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.device.FileInfo;

/** J30: the app data folder moves from the phone to the SD card with its data, and back without it. */
@Config(shadows = ChangeAppDataDirectoryFragmentTest.SdCard.class)
public class ChangeAppDataDirectoryFragmentTest extends CameraAppTestBase {

    /** Gives the app a second, removable volume (an SD card): Robolectric offers the primary one only. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class SdCard extends ShadowContextImpl {
        public static File root;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File card = new File(root, "Android/data/" + App.getContext().getPackageName() + "/files");
            ShadowEnvironment.setExternalStorageRemovable(card, true);
            File dir = type == null ? card : new File(card, type);
            dir.mkdirs();
            return new File[] {getExternalFilesDir(type), dir};
        }
    }

    @Before
    public void insertCard() throws Exception {
        SdCard.root = temporaryFolder.newFolder("sdcard");
    }

    @Test
    public void movesTheDataToTheCardAndSwitchesBackWithoutCopying() throws Exception {
        String internal = CMDataSaveUtil.getInternalStorageDirectory(App.getContext());
        File movie = new File(internal, "VIDEO/00000101.MOV");
        movie.getParentFile().mkdirs();
        Files.copy(new File(card, "VIDEO/00000101.MOV").toPath(), movie.toPath());
        Files.copy(new File(card, "VIDEO/00000101.LOG").toPath(), new File(internal, "VIDEO/00000101.LOG").toPath());
        HashMap<String, String> info = new HashMap<>();
        info.put(FileInfo.CAPTURE_DATE, "20190123T120000");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new VideoManagementTransaction("00000101.MOV", "/VIDEO/00000101.MOV", new FileInfo(info), null, null, null));
        realm.close();

        openHelp();
        click(R.id.help_app_data_directory);
        click(R.id.linear_layout_external_storage);
        ChangeAppDataDirectoryFragment screen = (ChangeAppDataDirectoryFragment) activity.getSupportFragmentManager().getFragments().get(2);
        ListView targets = screen.popupWindow.getContentView().findViewById(R.id.list_view);
        targets.performItemClick(null, 0, 0);
        idle(300);
        clickInDialog(R.id.positive_button);
        runUntil("the help menu closes", () -> activity.findViewById(R.id.help_license) == null);

        String sdCard = CMDataSaveUtil.getExternalStorageDirectories(activity).get(0);
        assertEquals(sdCard, CMDataSaveUtil.loadString(activity, CMDataSaveUtil.KeyAppDataDirectory, null));
        assertTrue(new File(sdCard, "VIDEO/00000101.MOV").exists());
        assertTrue(new File(sdCard, "VIDEO/00000101.LOG").exists());
        assertFalse(movie.exists());
        realm = Realm.getDefaultInstance();
        assertFalse(realm.where(tVideoManagement.class).findFirst().realmGet$isInternal());
        realm.close();

        openHelp();
        click(R.id.help_app_data_directory);
        click(R.id.linear_layout_internal_storage);
        screen = (ChangeAppDataDirectoryFragment) activity.getSupportFragmentManager().getFragments().get(2);
        ((ListView) screen.popupWindow.getContentView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        idle(300);
        clickInDialog(R.id.negative_button);
        runUntil("the help menu closes", () -> activity.findViewById(R.id.help_license) == null);

        assertEquals(internal, CMDataSaveUtil.loadString(activity, CMDataSaveUtil.KeyAppDataDirectory, null));
        assertTrue(new File(sdCard, "VIDEO/00000101.MOV").exists());
    }

    private void openHelp() {
        if (activity == null) {
            launchConnected();
        }
        // the live view drops a tap within 200 ms of its last one, its own replayed ones included
        runUntil("the help menu opens", () -> activity.findViewById(R.id.help_license) != null
                || !activity.findViewById(R.id.layout_button_help).performClick());
    }
}
