/*
 * Checks the gallery's phone tab over files saved with download, which returns the saved file's
 * name. After openPhoneTab, the tab's adapter groups the files into days, and each day is a list
 * whose element 0 is the day's date string, followed by its items. Labelling, deleting and moving
 * to the SD card are checked on three levels: the tab's views, the files on disk and the Realm
 * rows that belong to each file.
 */
package jp.co.galrotra.daction360s.activity.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.activity.help.ChangeAppDataDirectoryFragmentTest;
import jp.co.galrotra.daction360s.database.GalleryManageData;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.tVideoManagement;

/** The gallery's phone tab over the files that the download saved. */
public class GalleryPhoneFilesTest extends PhoneFilesTestBase {

    /** The saved files are listed by day, newest first, with their position; a day gets a label. */
    @Test
    public void listsTheDownloadedFilesByDayAndLabelsADay() throws Exception {
        // the photo was taken two days before the movie
        new File(card, "PHOTO/00000106.JPG").setLastModified(Instant.now().minus(2, ChronoUnit.DAYS).toEpochMilli());
        download("/PHOTO/00000106.JPG");
        download("/VIDEO/00000101.MOV");
        openPhoneTab();

        List<Object> days = ((DownloadItemAdapter) phoneList().getAdapter()).getItems();
        // There are two days only because the photo's file time was moved back two days before its
        // download.
        assertEquals(2, days.size());
        // Newest first, so the movie's day comes before the photo's.
        List<?> movieDay = (List<?>) days.get(0);
        List<?> photoDay = (List<?>) days.get(1);
        // The day holds its date string and one item: the front movie saved with the movie is not
        // listed on its own.
        assertEquals(2, movieDay.size());
        DownloadItem movie = (DownloadItem) movieDay.get(1);
        assertTrue(movie.fileName.endsWith(".MOV"));
        assertTrue(((DownloadItem) photoDay.get(1)).fileName.endsWith(".JPG"));
        // the first fix of the movie's GPS log: 35°39.6'N 139°45.3'E
        assertEquals(35.66, movie.latitude, 1e-6);
        assertEquals(139.755, movie.longitude, 1e-6);

        // Layout position 1 is the second day, the photo's, so the label belongs to the photo's
        // date.
        phoneList().getLayoutManager().findViewByPosition(1).findViewById(R.id.button_memo).performClick();
        idle(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.label_text)).setText("Trip to the sea");
        clickInDialog(R.id.positive_button);

        TextView title = phoneList().getLayoutManager().findViewByPosition(1).findViewById(R.id.label_title);
        assertEquals("Trip to the sea", title.getText().toString());
        Realm realm = Realm.getDefaultInstance();
        // The label is stored in a GalleryManageData row keyed by the day's date string.
        GalleryManageData label = realm.where(GalleryManageData.class).equalTo("date", (String) photoDay.get(0)).findFirst();
        assertEquals("Trip to the sea", label.realmGet$label());
        realm.close();
    }

    /** The selected files are deleted from the phone, with their video and GPS rows. */
    @Test
    public void deletesTheSelectedFilesAndTheirRows() throws Exception {
        download("/VIDEO/00000101.MOV");
        download("/EVENT/00000103.MOV");
        assertEquals(4, savedFiles().size());   // two movies and their front movies
        // Each movie's log has three fixes, so two movies give 3 × 2 = 6 GPS rows.
        assertEquals(6, rows(GpsLogData.class));
        openPhoneTab();

        click(R.id.select_all_file_button);
        click(R.id.layout_button_delete);
        clickInDialog(R.id.positive_button);
        // The empty-list view shows only after the reload finds no file left.
        runUntil("the list is reloaded", () -> activity.findViewById(R.id.file_not_found).getVisibility() == View.VISIBLE);

        assertEquals(Arrays.asList(), savedFiles());
        assertEquals(0, rows(tVideoManagement.class));
        assertEquals(0, rows(GpsLogData.class));
        assertEquals(0, rows(GpsLogManagementData.class));
    }

    /** The selected files move from the phone's storage to the SD card, their rows with them. */
    @Test
    @Config(shadows = ChangeAppDataDirectoryFragmentTest.SdCard.class)
    public void movesTheSelectedFilesToTheSdCard() throws Exception {
        // The SD card shadow's root must be set before getExternalFilesDirs, whose element 1 is
        // then the card's app folder.
        ChangeAppDataDirectoryFragmentTest.SdCard.root = temporaryFolder.newFolder("sdcard");
        File sdAppFiles = App.getContext().getExternalFilesDirs(null)[1];
        String movie = download("/VIDEO/00000101.MOV");
        String photo = download("/PHOTO/00000106.JPG");
        openPhoneTab();
        String log = movie.replace(".MOV", ".LOG");
        File cardLog = new File(card, "VIDEO/00000101.LOG");
        // The movie's log is placed beside it, named after the saved movie, so the move has a .LOG
        // to carry along as well.
        Files.copy(cardLog.toPath(), new File(phoneFolder("VIDEO"), log).toPath());

        click(R.id.select_all_file_button);
        // On the phone tab this button, once confirmed, moves the selection to the SD card.
        click(R.id.layout_button_download);
        clickInDialog(R.id.positive_button);
        runUntil("the list is reloaded", () -> activity.findViewById(R.id.file_not_found).getVisibility() == View.VISIBLE);

        assertEquals(Arrays.asList(), savedFiles());
        // The front movie's saved name is the movie's with the leading "00" turned into "S0", as
        // 00000101 becomes S0000101 on the card.
        String front = movie.replaceFirst("^00", "S0");
        File sdData = new File(sdAppFiles, Environment.DIRECTORY_DOCUMENTS);
        assertEquals(Arrays.asList("PHOTO/" + photo, "VIDEO/" + log, "VIDEO/" + movie, "VIDEO/" + front), savedFiles(sdData));
        assertArrayEquals(Files.readAllBytes(cardLog.toPath()),
                Files.readAllBytes(new File(sdData, "VIDEO/" + log).toPath()));
        Realm realm = Realm.getDefaultInstance();
        // The two rows are the movie's and the photo's, and both now point away from internal
        // storage.
        assertEquals(2, realm.where(tVideoManagement.class).equalTo("isInternal", false).findAll().size());
        assertEquals(0, realm.where(tVideoManagement.class).equalTo("isInternal", true).findAll().size());
        realm.close();
    }
}
