package jp.co.galrotra.daction360s.activity.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daasuu.mp4compose.Resolution;
import com.daasuu.mp4compose.composer.ShadowDactionComposer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.gallery.DownloadData.DownloadItemAdapter;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.GpsLogManagementData;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.renderer.Common.DC5000Constants;
import jp.co.galrotra.daction360s.renderer.VideoPlayer.DC5000VideoPlayer;
import jp.co.galrotra.daction360s.util.CMUtil;
import standin.StandInWeb;

/** The viewer over files that the download saved. */
public class ViewerFragmentTest extends ViewerTestBase {

    /** A downloaded movie and, two days older, a downloaded photo; the phone tab open. */
    private void movieAndPhoto() throws Exception {
        new File(card, "PHOTO/00000106.JPG").setLastModified(Instant.now().minus(2, ChronoUnit.DAYS).toEpochMilli());
        download("/PHOTO/00000106.JPG");
        download("/VIDEO/00000101.MOV");
        openPhoneTab();
    }

    /**
     * The 360 movie plays with the camera's metadata, seeks, changes its view and switches to
     * its front movie; the older item is the 360 photo, shown with its makernote.
     */
    @Test
    public void playsA360MovieAndShowsA360Photo() throws Exception {
        movieAndPhoto();
        ViewerFragment viewer = openViewer(0);
        // the movie's user data, not the default optics (z 50.7 mm)
        assertEquals(50.5f, renderParam().getOpticalInfo().getTranslationVector().z, 0);
        SeekBar seekBar = viewer.getView().findViewById(R.id.seekbar_video);
        assertEquals(2000, seekBar.getMax());

        DC5000VideoPlayer player = ReflectionHelpers.getField(viewer, "mPlayer");
        clickIn(viewer(), R.id.layout_button_play);
        assertTrue(player.isPlaying());
        viewer.onStartTrackingTouch(seekBar);
        viewer.onProgressChanged(seekBar, 1500, true);
        viewer.onStopTrackingTouch(seekBar);
        assertTrue(player.getCurrentPosition() >= 1500);
        runUntil("the movie ends", () -> !player.isPlaying());
        assertEquals(2000, player.getCurrentPosition());

        clickIn(viewer(), R.id.layout_button_change_view_mode);
        clickIn(viewer(), R.id.layout_button_view_mode_little_planet);
        assertEquals(DC5000Constants.DC5000ViewType.LITTLE_PLANET, onGlThread(() -> renderer().getViewType()));

        clickIn(viewer(), R.id.layout_button_change_liveview);
        surfaceUp();
        assertEquals(DC5000Constants.DC5000RecType.CENTER, onGlThread(() -> renderer().getDisplayRecType()));

        clickIn(viewer(), R.id.prev_button);
        surfaceUp();
        assertTrue(viewer.data.fileName.endsWith(".JPG"));
        assertEquals(View.INVISIBLE, viewer.getView().findViewById(R.id.prev_button).getVisibility());
        // the photo's makernote
        assertEquals(50.5f, renderParam().getOpticalInfo().getTranslationVector().z, 0);
        assertEquals(0.98f, renderParam().getOpticalInfo().getLens2ImageHeightCoef(), 0);
    }

    /** The speed over the played movie and its route on the map, from the GPS rows. */
    @Test
    public void showsTheSpeedAndTheRouteOfTheMovie() throws Exception {
        movieAndPhoto();
        ViewerFragment viewer = openViewer(0);
        // the phone is on line: its network has a DNS server (the app checks for one)
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        LinkProperties link = new LinkProperties();
        link.addDnsServer(InetAddress.getByName("192.0.2.1"));
        for (Network network : connectivity.getAllNetworks()) {
            Shadows.shadowOf(connectivity).setLinkProperties(network, link);
        }
        clickIn(viewer(), R.id.menu_button);
        clickIn(viewer(), R.id.file_control_map);

        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle(300);
        // the three fixes of the movie's log, driving east from 35°39.6'N 139°45.3'E
        List<LatLng> route = map[0].polylines.get(0).points;
        assertEquals(3, route.size());
        assertEquals(35.66, route.get(0).latitude, 1e-9);
        assertEquals(139.755, route.get(0).longitude, 1e-9);
        assertEquals(139 + 45.3132 / 60, route.get(2).longitude, 1e-9);

        clickIn(viewer(), R.id.layout_button_play);
        idle(1500);
        // 19.4 knots
        assertEquals(" 36", ((TextView) viewer.getView().findViewById(R.id.speed_text)).getText().toString());
    }

    /** The shown movie is deleted with its front movie and rows; the viewer closes. */
    @Test
    public void deletesTheShownFile() throws Exception {
        movieAndPhoto();
        openViewer(0);
        clickIn(viewer(), R.id.menu_button);
        clickIn(viewer(), R.id.file_control_delete);
        clickInDialog(R.id.positive_button);
        runUntil("the viewer closes", () -> viewer() == null);

        assertEquals(1, savedFiles().size());
        assertTrue(savedFiles().get(0).startsWith("PHOTO/"));
        assertEquals(1, rows(tVideoManagement.class));
        assertEquals(0, rows(GpsLogData.class));
        assertEquals(0, rows(GpsLogManagementData.class));
        List<Object> days = ((DownloadItemAdapter) phoneList().getAdapter()).getItems();
        assertEquals(1, days.size());
        assertEquals(2, ((List<?>) days.get(0)).size());   // the day, and its photo
    }

    /** Without the VR app its store page opens (on the stand-in web); with it, the app opens the file. */
    @Test
    public void opensTheFileInTheVrAppOrItsStorePage() throws Exception {
        movieAndPhoto();
        ViewerFragment viewer = openViewer(0);
        clickIn(viewer(), R.id.layout_button_daction_vr);
        Intent store = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        StandInWeb web = StandInWeb.start(StandInWeb.PORT);
        try {
            HttpURLConnection page = (HttpURLConnection) new URL(store.getDataString()).openConnection();
            assertEquals(200, page.getResponseCode());
            assertTrue(store.getDataString().endsWith("/jp.co.galrotra.dactionvr"));
        } finally {
            web.stop();
        }

        PackageInfo vrApp = new PackageInfo();
        vrApp.packageName = "jp.co.galrotra.dactionvr";
        vrApp.versionCode = 5;
        vrApp.applicationInfo = new ApplicationInfo();
        vrApp.applicationInfo.packageName = vrApp.packageName;
        vrApp.applicationInfo.processName = vrApp.packageName;
        Shadows.shadowOf(activity.getPackageManager()).installPackage(vrApp);
        clickIn(viewer(), R.id.layout_button_daction_vr);
        Intent open = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.co.galrotra.dactionvr.activity.MainActivity", open.getComponent().getClassName());
        Uri file = open.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(CMUtil.getFolderStorageDir(activity), viewer.data.filePath).getPath(), file.getPath());
    }

    /**
     * A movie saved as it is, as a panorama video (its conversion at the panorama size, and
     * the message when no size converts) and as a square video, each to Movies.
     */
    @Test
    @Config(shadows = ShadowDactionComposer.class, instrumentedPackages = "com.daasuu.mp4compose.composer")
    public void savesTheMovieAsItIsAsAPanoramaAndAsASquareVideo() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        movieAndPhoto();
        ViewerFragment viewer = openViewer(0);
        File movie = new File(CMUtil.getFolderStorageDir(activity), viewer.data.filePath);

        share(R.id.share_original_button, "Saved");
        assertEquals(1, saved("Movies").size());
        assertArrayEquals(Files.readAllBytes(movie.toPath()), Files.readAllBytes(saved("Movies").get(0).toPath()));

        share(R.id.share_360_video_button, "Panorama video saved");
        assertEquals(Arrays.asList("2560x1280"), conversions());
        assertEquals(2, saved("Movies").size());
        assertTrue(new String(Files.readAllBytes(saved("Movies").get(1).toPath()), StandardCharsets.ISO_8859_1)
                .contains("<GSpherical:Spherical>true"));

        ShadowDactionComposer.succeeds = false;
        share(R.id.share_360_video_button, activity.getString(R.string.string_error_unsupported_panorama_video));
        assertEquals(Arrays.asList("2560x1280", "2560x1280", "1920x960"), conversions());

        ShadowDactionComposer.succeeds = true;
        clickIn(viewer(), R.id.layout_button_change_view_mode);
        clickIn(viewer(), R.id.layout_button_view_mode_little_planet);
        drawFrame();
        share(R.id.share_square_video_button, "Panorama video saved");
        assertEquals("1440x1440", conversions().get(3));
        assertEquals(3, saved("Movies").size());
    }

    /**
     * Stills saved to Pictures: a 360 photo of the movie's moment (with its photo sphere
     * XMP), then the 360 photo as it is and a screenshot of its view.
     */
    @Test
    public void savesStillsToPictures() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        movieAndPhoto();
        ViewerFragment viewer = openViewer(0);

        share(R.id.share_360_photo_button, "Panorama photo saved");
        assertEquals(1, saved("Pictures").size());
        assertTrue(new String(Files.readAllBytes(saved("Pictures").get(0).toPath()), StandardCharsets.ISO_8859_1)
                .contains("GPano:ProjectionType"));

        clickIn(viewer(), R.id.prev_button);
        surfaceUp();
        File photo = new File(CMUtil.getFolderStorageDir(activity), viewer.data.filePath);
        share(R.id.share_original_button, "Saved");
        assertEquals(2, saved("Pictures").size());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(saved("Pictures").get(1).toPath()));

        share(R.id.share_screenshot_button, "Saved");
        assertEquals(3, saved("Pictures").size());
    }

    /** Taps the viewer's share button and that item of its menu; waits for the new notice with that text. */
    private void share(int item, String notice) {
        clickIn(viewer(), R.id.layout_button_share);
        int shown = ShadowDialog.getShownDialogs().size();
        clickInDialog(item);
        runUntil("the notice " + notice, () -> ShadowDialog.getShownDialogs().size() > shown && dialogTexts().contains(notice));
    }

    /** The files saved to the media store's folder (Movies, Pictures) for the app, oldest first. */
    private static List<File> saved(String folder) {
        File[] files = Environment.getExternalStoragePublicDirectory(folder + "/" + App.getContext().getString(R.string.app_name)).listFiles();
        List<File> saved = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        saved.sort(Comparator.comparing(File::lastModified));
        return saved;
    }

    private static List<String> conversions() {
        List<String> sizes = new ArrayList<>();
        for (Resolution resolution : ShadowDactionComposer.started) {
            sizes.add(resolution.width() + "x" + resolution.height());
        }
        return sizes;
    }

    /** The texts of the newest dialog. */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (View view : CMUtil.getAllChildren(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }
}
