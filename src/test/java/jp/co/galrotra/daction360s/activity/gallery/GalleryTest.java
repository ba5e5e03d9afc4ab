/*
 * Drives the gallery's camera tab against the base class's camera and its card folder. Each test
 * opens the gallery with openGallery and shows a tab with showTab, which waits until the tab lists
 * exactly the given paths, each with a thumbnail. Cells are then worked with touch: a short tap on
 * a photo downloads it at once, and a 1000 ms press selects a cell for the download and delete
 * buttons. Results are checked against the camera's command list, the files under phoneFolder, the
 * external cache folder and the Realm rows.
 */
package jp.co.galrotra.daction360s.activity.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;
import io.realm.Sort;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp.SearchItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItem;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMUtil;

/** The camera tab of the gallery: browsing, downloading, cancelling, deleting, and the download's size rule. */
public class GalleryTest extends GalleryTestBase {

    @Test
    public void browsesTheCameraByTab() throws Exception {
        openGallery();
        // Paths are listed newest number first.
        showTab(R.id.select_data_video, SearchItem.VIDEO, "/VIDEO/00000102.MOV", "/VIDEO/00000101.MOV");
        showTab(R.id.select_data_event, SearchItem.EVENT, "/EVENT/00000103.MOV");
        // the card's VIDEO movies are drive recordings (CameraCard): none is a parking video
        showTab(R.id.select_data_parking_video, SearchItem.PARKING_VIDEO);
        // The parking-video tab reads the same folder as the video tab, so /VIDEO is requested
        // twice.
        assertEquals(2, camera.commands().stream().filter("GetFileList&arg=/VIDEO,All"::equals).count());
        showTab(R.id.select_data_parking, SearchItem.PARKING_EVENT, "/PARKING/00000104.MOV");
        showTab(R.id.select_data_photo, SearchItem.PHOTO, "/PHOTO/00000107.JPG", "/PHOTO/00000106.JPG");
        assertEquals("the camera's thumbnail", 320, items(SearchItem.PHOTO).get(1).thumbnailBitmap.getWidth());

        SwipeRefreshLayout pull = activity.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A pull-down gesture: the finger goes down at y = 10 and moves in 50 px steps to y = 400,
        // a drag of 390 px.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 50; y <= 400; y += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(pull.isRefreshing());
        // Robolectric runs the spinner's animation but not the View.onAnimationEnd that ends it
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is an ImageView child of the layout, so each ImageView child has its
        // animation end called.
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof ImageView) {
                end.invoke(pull.getChildAt(i));
            }
        }
        runUntil("the refresh ends", () -> !pull.isRefreshing());
        assertEquals(Arrays.asList("/PHOTO/00000107.JPG", "/PHOTO/00000106.JPG"), paths(SearchItem.PHOTO));

        click(R.id.cancel_button);
        runUntil("the gallery closes", () -> gallery() == null);
        // Closing the gallery returns the camera to recording right after its last file-info
        // request.
        assertEquals("SetCameraMode&arg=Rec", camera.commands().get(camera.commands().indexOf("GetFileInfo&arg=/PHOTO/00000106.JPG") + 1));
    }

    @Test
    public void downloadsAPhotoByTapAndMoviesBySelection() throws Exception {
        openGallery();
        showTab(R.id.select_data_photo, SearchItem.PHOTO, "/PHOTO/00000107.JPG", "/PHOTO/00000106.JPG");
        // A short tap on the first cell, 00000107.JPG, downloads it without any selection.
        touch(cells(SearchItem.PHOTO).get(0), 50);
        // The top bar is hidden while the phone tab shows, so this marks the download's end.
        runUntil("the phone tab opens", () -> !activity.findViewById(R.id.top_group_bar).isShown());
        File[] photos = phoneFolder("PHOTO").listFiles();
        assertEquals(1, photos.length);
        assertArrayEquals(Files.readAllBytes(new File(card, "PHOTO/00000107.JPG").toPath()), Files.readAllBytes(photos[0].toPath()));

        click(R.id.select_data_camera);
        idle(1000);
        showTab(R.id.select_data_video, SearchItem.VIDEO, "/VIDEO/00000102.MOV", "/VIDEO/00000101.MOV");
        // The 1000 ms press, above the 500 ms long-press threshold, selects 00000102, and the
        // following short tap adds 00000101 to the selection.
        touch(cells(SearchItem.VIDEO).get(0), 1000);
        touch(cells(SearchItem.VIDEO).get(1), 50);
        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        List<Integer> shown = new ArrayList<>();
        click(R.id.layout_button_download);
        runUntil("the phone tab opens", () -> {
            // Progress is sampled on every round of the wait, so a value strictly between 0 and
            // 100 proves that progress was reported mid-download.
            shown.add(progress.getProgress());
            return !activity.findViewById(R.id.top_group_bar).isShown();
        });
        assertTrue(shown.stream().anyMatch(p -> p > 0 && p < 100));
        // Two movies plus their two front movies.
        assertEquals(4, phoneFolder("VIDEO").list().length);

        Realm realm = Realm.getDefaultInstance();
        List<String> rows = new ArrayList<>();
        // Sorted by original path, the rows are the photo and the two movies; front movies get no
        // row, and each row's file must exist.
        for (tVideoManagement row : realm.where(tVideoManagement.class).sort("originalFilePath", Sort.ASCENDING).findAll()) {
            rows.add(row.realmGet$originalFilePath());
            assertTrue(new File(phoneFolder(row.realmGet$folderName()), row.realmGet$fileName()).isFile());
        }
        assertEquals(Arrays.asList("/PHOTO/00000107.JPG", "/VIDEO/00000101.MOV", "/VIDEO/00000102.MOV"), rows);
        // each movie's log: its three fixes, one a second, driving east
        tVideoManagement movie = realm.where(tVideoManagement.class).equalTo("originalFilePath", "/VIDEO/00000101.MOV").findFirst();
        // GPS rows are keyed by the saved movie's name with .MOV turned into .LOG.
        List<GpsLogData> fixes = realm.where(GpsLogData.class).equalTo("fileName", movie.realmGet$fileName().replace(".MOV", ".LOG"))
                .findAll().sort("gpsReceptionTime", Sort.ASCENDING);
        assertEquals(3, fixes.size());
        assertEquals(35.66, fixes.get(0).realmGet$latitude(), 1e-9);
        assertEquals(139.755, fixes.get(0).realmGet$longitude(), 1e-9);
        assertTrue(fixes.get(2).realmGet$longitude() > fixes.get(0).realmGet$longitude());
        // Three fixes for each of the two movies: 3 × 2 = 6.
        assertEquals(6, realm.where(GpsLogData.class).count());
        realm.close();
    }

    @Test
    public void downloadsAPhotoWhoseThumbnailFailed() throws Exception {
        openGallery();
        showTab(R.id.select_data_photo, SearchItem.PHOTO, "/PHOTO/00000107.JPG", "/PHOTO/00000106.JPG");
        // as when the camera's thumbnail could not be loaded
        items(SearchItem.PHOTO).get(0).thumbnailBitmap = null;
        touch(cells(SearchItem.PHOTO).get(0), 50);
        // The photo still downloads and is listed even without a camera thumbnail.
        runUntil("the phone tab lists the photo", () -> !activity.findViewById(R.id.top_group_bar).isShown() && phoneCells().size() == 1);
        assertEquals(1, phoneFolder("PHOTO").listFiles().length);
    }

    @Test
    public void cancelsARunningDownload() throws Exception {
        // a long front movie: its download still runs when the cancel reaches the camera
        try (FileOutputStream out = new FileOutputStream(new File(card, "VIDEO/S0000101.MOV"), true)) {
            // 16 << 20 appends 16 MiB of zeros, so the front movie's transfer lasts long enough
            // for the cancel to reach it.
            out.write(new byte[16 << 20]);
        }
        openGallery();
        showTab(R.id.select_data_video, SearchItem.VIDEO, "/VIDEO/00000102.MOV", "/VIDEO/00000101.MOV");
        touch(cells(SearchItem.VIDEO).get(1), 1000);
        click(R.id.layout_button_download);
        // list() is null until the folder exists, and one file means the movie is saved while its
        // front movie is still coming.
        runUntil("the movie is saved, its front movie on the way", () -> phoneFolder("VIDEO").list() != null
                && phoneFolder("VIDEO").list().length == 1);

        click(R.id.cancel_download_iv);
        clickInDialog(R.id.positive_button);
        awaitCommand("AbortDownload");
        // The cancel also removes the movie that had already finished saving.
        runUntil("the saved movie is removed", () -> phoneFolder("VIDEO").list().length == 0);
        // the notice for a cancelled download (the camera answers before it ends the transfer)
        runUntil("the download ends", () -> !message().isEmpty() && !activity.findViewById(R.id.download_layout).isShown());
        // The notice is the two message halves with the count 1 between them.
        assertEquals(activity.getString(R.string.string_message_failed_download_first) + 1
                + activity.getString(R.string.string_message_failed_download_second), message());
        // No partial download may stay in the external cache folder.
        assertEquals(0, activity.getExternalCacheDir().list().length);
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(tVideoManagement.class).count());
        assertEquals(0, realm.where(GpsLogData.class).count());
        realm.close();
    }

    @Test
    public void refusesAFileWhoseSizeIsNotTheContentLength() throws Exception {
        File photo = new File(card, "PHOTO/00000107.JPG");
        try (FileOutputStream out = new FileOutputStream(photo, true)) {
            // 6 << 20 appends 6 MiB, so the download is still running when the file is cut.
            out.write(new byte[6 << 20]);
        }
        openGallery();
        showTab(R.id.select_data_photo, SearchItem.PHOTO, "/PHOTO/00000107.JPG", "/PHOTO/00000106.JPG");
        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        touch(cells(SearchItem.PHOTO).get(0), 50);
        // A progress above 0 means the transfer has started, so the cut below lands mid-transfer.
        runUntil("the download runs", () -> progress.getProgress() > 0);
        // the card file shrinks while the camera sends it: fewer bytes come than Content-Length said
        try (RandomAccessFile file = new RandomAccessFile(photo, "rw")) {
            // The card file is cut to 1000 bytes.
            file.setLength(1000);
        }
        String error = activity.getString(R.string.string_finish_download_gallary_error_alert_title);
        runUntil("the error shows", () -> message().equals(error));
        // Either the folder was never made or it holds nothing.
        assertFalse(phoneFolder("PHOTO").exists() && phoneFolder("PHOTO").list().length > 0);
        assertEquals(0, activity.getExternalCacheDir().list().length);
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(tVideoManagement.class).count());
        realm.close();
    }

    @Test
    public void deletesSelectedFilesOnTheCamera() {
        openGallery();
        showTab(R.id.select_data_video, SearchItem.VIDEO, "/VIDEO/00000102.MOV", "/VIDEO/00000101.MOV");
        touch(cells(SearchItem.VIDEO).get(1), 1000);
        click(R.id.layout_button_delete);
        clickInDialog(R.id.positive_button);
        runUntil("the list reloads", () -> paths(SearchItem.VIDEO).equals(Arrays.asList("/VIDEO/00000102.MOV")));
        // Deleting a movie also deletes its front movie and its .LOG on the camera.
        assertTrue(camera.commands().containsAll(Arrays.asList("DeleteFile&arg=/VIDEO/00000101.MOV",
                "DeleteFile&arg=/VIDEO/S0000101.MOV", "DeleteFile&arg=/VIDEO/00000101.LOG")));
        String[] left = new File(card, "VIDEO").list();
        Arrays.sort(left);
        // Only 00000102's three files remain.
        assertArrayEquals(new String[]{"00000102.LOG", "00000102.MOV", "S0000102.MOV"}, left);
    }

    @Test
    public void gpsLogsGoWithTheirFile() {
        openGallery();
        showTab(R.id.select_data_video, SearchItem.VIDEO, "/VIDEO/00000102.MOV", "/VIDEO/00000101.MOV");
        touch(cells(SearchItem.VIDEO).get(1), 1000);
        click(R.id.layout_button_download);
        runUntil("the phone tab lists the movie", () -> !activity.findViewById(R.id.download_layout).isShown() && phoneCells().size() == 1);
        ViewGroup pager = activity.findViewById(R.id.view_pager);
        // Days are flattened and the date strings skipped, which leaves the first saved
        // DownloadItem.
        DownloadItem movie = (DownloadItem) ((DownloadItemAdapter) ((RecyclerView) pager.getChildAt(0)).getAdapter()).getItems().stream()
                .flatMap(day -> ((List<?>) day).stream()).filter(DownloadItem.class::isInstance).findFirst().get();
        assertEquals(3, viewersFixes(movie.filePath));

        touch(phoneCells().get(0), 1000);
        click(R.id.layout_button_delete);
        clickInDialog(R.id.positive_button);
        runUntil("the phone tab is empty", () -> phoneCells().isEmpty());
        // Deleting the file on the phone also removes its GPS rows.
        assertEquals(0, viewersFixes(movie.filePath));
        assertEquals(0, phoneFolder("VIDEO").list().length);
    }

    /** The message of the dialog on top ("" when none shows). */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that is no longer showing counts as none.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : "";
    }

    /** The GPS rows and recording time that the viewer reads for a file (ViewerFragment.readVideoFileInformation). */
    private int viewersFixes(String filePath) {
        Realm realm = Realm.getDefaultInstance();
        String folder = CMUtil.getFolderName(filePath);
        String log = CMUtil.convertLogFilePath(CMUtil.getFileName(filePath));
        int fixes = realm.where(GpsLogData.class).contains("folderName", folder).equalTo("fileName", log).findAll().size();
        GpsLogManagementData header = realm.where(GpsLogManagementData.class).contains("gpsLogfolderName", folder)
                .equalTo("gpsLogfileName", log).findFirst();
        // A log header with a UTC time must exist exactly when fixes exist, so both are present or
        // both are gone.
        assertEquals(fixes > 0, header != null && header.realmGet$UTC() != null);
        realm.close();
        return fixes;
    }
}
