/*
 * Checks that the app data folder setting moves between the phone's internal storage and a
 * simulated SD card. The SdCard shadow adds a second, removable external files directory under a
 * temporary root that is set before each test. download puts a movie and its log in a folder and
 * writes their Realm row, and changeDirectory drives the help screen's folder picker and its copy
 * dialog. The tests then read the saved directory key, the files on each side and the
 * tVideoManagement rows, including their isInternal flag.
 */
package jp.co.galrotra.daction360s.activity.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.database.VideoManagementTransaction;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.device.FileInfo;

/**
 * The app data folder moves from the phone to an SD card with its data, back without it, and
 * again onto the card that holds data already.
 */
@Config(shadows = ChangeAppDataDirectoryFragmentTest.SdCard.class)
public class ChangeAppDataDirectoryFragmentTest extends CameraAppTestBase {

    /** Gives the app a second, removable volume (an SD card): Robolectric offers the primary one only. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class SdCard extends ShadowContextImpl {
        /**
         * Static because Robolectric, not the test, creates the shadow instance. It must be set
         * before any getExternalFilesDirs call, or new File(null, ...) resolves against the
         * working directory.
         */
        public static File root;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Mirrors Android's per-app external files layout, but under the card root.
            File card = new File(root, "Android/data/" + App.getContext().getPackageName() + "/files");
            // Marks the path as removable storage, so Environment reports it as a card and not as
            // primary storage.
            ShadowEnvironment.setExternalStorageRemovable(card, true);
            // As with the platform method, a null type means the files root itself; otherwise a
            // subfolder of that name is used.
            File dir = type == null ? card : new File(card, type);
            dir.mkdirs();
            // Primary volume first, taken from the normal lookup, then the card.
            return new File[] {getExternalFilesDir(type), dir};
        }
    }

    @Before
    public void insertCard() throws Exception {
        // A fresh folder for each test, so files moved onto the card in one test never show up in
        // another.
        SdCard.root = temporaryFolder.newFolder("sdcard");
    }

    @Test
    public void aSavedFolderThatNoCardListsFallsBackToThePhone() {
        // The path lies under the card root but not at the listed Android/data/<package>/files
        // folder, so no volume matches it.
        String gone = new File(SdCard.root, "Android/data/gone/files").getAbsolutePath();
        CMDataSaveUtil.saveString(App.getContext(), CMDataSaveUtil.KeyAppDataDirectory, gone);
        launch();
        // Launch has replaced the unmatched saved path with the internal directory.
        assertEquals(CMDataSaveUtil.getInternalStorageDirectory(App.getContext()),
                CMDataSaveUtil.loadString(activity, CMDataSaveUtil.KeyAppDataDirectory, null));
    }

    @Test
    public void movesTheDataToTheCardBackWithoutCopyingAndAddsToTheCard() throws Exception {
        // The internal directory is where the app data starts out.
        String internal = CMDataSaveUtil.getInternalStorageDirectory(App.getContext());
        // Kept so the test can check that the phone-side movie is gone after a copying move.
        File movie = download(internal, "00000101");
        launchConnected();

        // to the empty card, with the data
        changeDirectory(R.id.linear_layout_external_storage, R.id.positive_button);
        // The test treats the first entry of the app's external directory list as the card's data
        // folder.
        String sdCard = CMDataSaveUtil.getExternalStorageDirectories(activity).get(0);
        assertEquals(sdCard, CMDataSaveUtil.loadString(activity, CMDataSaveUtil.KeyAppDataDirectory, null));
        assertTrue(new File(sdCard, "VIDEO/00000101.MOV").exists());
        assertTrue(new File(sdCard, "VIDEO/00000101.LOG").exists());
        // The positive button copies the data and removes the originals.
        assertFalse(movie.exists());
        Realm realm = Realm.getDefaultInstance();
        // Only one row exists here; after the copy its isInternal flag is false.
        assertFalse(realm.where(tVideoManagement.class).findFirst().realmGet$isInternal());
        realm.close();

        // back to the phone, without the data
        changeDirectory(R.id.linear_layout_internal_storage, R.id.negative_button);
        // The negative button switches the folder without copying, so the card keeps its files.
        assertEquals(internal, CMDataSaveUtil.loadString(activity, CMDataSaveUtil.KeyAppDataDirectory, null));
        assertTrue(new File(sdCard, "VIDEO/00000101.MOV").exists());

        // a later download moves to the card beside what it holds: each file keeps one row
        movie = download(internal, "00000102");
        // The card already holds 00000101, so this move must add 00000102 beside it.
        changeDirectory(R.id.linear_layout_external_storage, R.id.positive_button);
        assertEquals(sdCard, CMDataSaveUtil.loadString(activity, CMDataSaveUtil.KeyAppDataDirectory, null));
        assertTrue(new File(sdCard, "VIDEO/00000102.MOV").exists());
        assertFalse(movie.exists());
        // its log with it
        assertArrayEquals(Files.readAllBytes(new File(card, "VIDEO/00000102.LOG").toPath()),
                Files.readAllBytes(new File(sdCard, "VIDEO/00000102.LOG").toPath()));
        // The log has left the phone side, just as the movie did.
        assertFalse(new File(internal, "VIDEO/00000102.LOG").exists());
        realm = Realm.getDefaultInstance();
        // Two rows, one for each file: the move must not add a second row for the file the card
        // already held.
        assertEquals(2, realm.where(tVideoManagement.class).findAll().size());
        // No row still points at internal storage.
        assertEquals(0, realm.where(tVideoManagement.class).equalTo("isInternal", true).count());
        realm.close();
    }

    @Test
    public void aFolderWithNoRowFindsNoRowAfterOneThatHasOne() throws Exception {
        String internal = CMDataSaveUtil.getInternalStorageDirectory(App.getContext());
        download(internal, "00000101");

        // The VIDEO folder has a row, and the helper returns it with that folder name.
        assertEquals("VIDEO", CMChangeDirectoryRealmHelpers.getVideoManagementDataByFolderName(internal, "VIDEO").folderName);
        // A folder with no rows yields null even after a lookup that found one.
        assertNull(CMChangeDirectoryRealmHelpers.getVideoManagementDataByFolderName(internal, "EVENT"));
    }

    /** A movie and its log in the data folder with its row, as a download leaves them. */
    private File download(String folder, String name) throws Exception {
        // The name is a camera file number such as "00000101", and the saved file keeps it
        // unchanged.
        File movie = new File(folder, "VIDEO/" + name + ".MOV");
        movie.getParentFile().mkdirs();
        // The movie and its log are copied from the fake camera's files (card).
        Files.copy(new File(card, "VIDEO/" + name + ".MOV").toPath(), movie.toPath());
        Files.copy(new File(card, "VIDEO/" + name + ".LOG").toPath(), new File(folder, "VIDEO/" + name + ".LOG").toPath());
        HashMap<String, String> info = new HashMap<>();
        // Only the capture date is filled in; every other FileInfo value is left absent.
        info.put(FileInfo.CAPTURE_DATE, "20190123T120000");
        Realm realm = Realm.getDefaultInstance();
        // No front file, front info or thumbnail, hence the three nulls.
        realm.executeTransaction(new VideoManagementTransaction(name + ".MOV", "/VIDEO/" + name + ".MOV", new FileInfo(info), null, null, null));
        realm.close();
        // Returned so that callers can check whether the phone copy still exists after a move.
        return movie;
    }

    /** Help, the app data folder, the row, its only target, then copy (positive) or not (negative). */
    private void changeDirectory(int row, int button) {
        // Each call starts from the live view; the wait at the end brings the screen back there.
        openHelp();
        click(R.id.help_app_data_directory);
        click(row);
        // The folder screen is expected at index 2 of the fragment manager's list. The popup's
        // first (only) list item is the target that gets clicked.
        ChangeAppDataDirectoryFragment screen = (ChangeAppDataDirectoryFragment) activity.getSupportFragmentManager().getFragments().get(2);
        ((ListView) screen.popupWindow.getContentView().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        // Gives the confirmation dialog time to appear before its button is clicked.
        idle(300);
        clickInDialog(button);
        // The help menu is closed once help_license is no longer found.
        runUntil("the help menu closes", () -> activity.findViewById(R.id.help_license) == null);
    }
}
