/*
 * Builds a camera-like photo and a movie with its GPS log on a simulated SD card, using the SdCard
 * shadow of ChangeAppDataDirectoryFragmentTest. It then opens the gallery's import screen with no
 * camera connected, selects both found items and imports them. Afterwards the files must sit in
 * the internal data folders with a tVideoManagement row each and GpsLogData rows for the log, and
 * the phone tab must list the photo's date.
 */
package jp.co.galrotra.daction360s.activity.importview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import io.realm.Realm;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.help.ChangeAppDataDirectoryFragmentTest;
import jp.co.galrotra.daction360s.database.GpsLogData;
import jp.co.galrotra.daction360s.database.tVideoManagement;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

/** The gallery's import finds a 360 photo and a movie with its GPS log on the SD card and takes them into the app. */
@Config(shadows = ChangeAppDataDirectoryFragmentTest.SdCard.class)
public class DataImportFragmentTest extends CameraAppTestBase {

    @Test
    public void importsAPhotoAndAMovieWithItsLogFromTheSdCard() throws Exception {
        // Set here because this class has no @Before; every card path derives from this root.
        ChangeAppDataDirectoryFragmentTest.SdCard.root = temporaryFolder.newFolder("sdcard");
        File dcim = new File(ChangeAppDataDirectoryFragmentTest.SdCard.root, "DCIM");
        dcim.mkdirs();
        // a photo of the camera: 7808x3904, its model in EXIF
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 2:1 grey image at the camera's photo size; only its size and EXIF matter, not its
        // pixels.
        ImageIO.write(new BufferedImage(7808, 3904, BufferedImage.TYPE_BYTE_GRAY), "jpg", jpeg);
        TiffOutputSet exif = new TiffOutputSet();
        TiffOutputDirectory root = exif.getOrCreateRootDirectory();
        // The EXIF model is the app name constant, and the date is the one later checked in the
        // gallery.
        root.add(ascii(TiffConstants.TIFF_TAG_MODEL, CMDataSaveUtil.AppName));
        root.add(ascii(TiffConstants.TIFF_TAG_DATE_TIME, "2019:01:23 12:00:00"));
        try (OutputStream out = new FileOutputStream(new File(dcim, "00000201.JPG"))) {
            // Inserts the EXIF block into the encoded JPEG without re-encoding it.
            new ExifRewriter().updateExifMetadataLossless(jpeg.toByteArray(), out, exif);
        }
        // a movie of the camera (2880x1440) with its GPS log
        File movie = new File(dcim, "00000101.MOV");
        // The movie and its log sit side by side with the same base name, as on the camera.
        Files.copy(new File(card, "VIDEO/00000101.MOV").toPath(), movie.toPath());
        Files.copy(new File(card, "VIDEO/00000101.LOG").toPath(), new File(dcim, "00000101.LOG").toPath());
        // Robolectric's retriever returns nothing for a path unless values are registered, so the
        // 2880x1440 size is registered here.
        ShadowMediaMetadataRetriever.addMetadata(movie.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "2880");
        ShadowMediaMetadataRetriever.addMetadata(movie.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1440");

        // With the camera stopped, the gallery opens on the phone's files.
        camera.stop();  // without the camera, the gallery opens on the phone's files
        launch();
        // Clicks the gallery button on each poll until the import button exists. A handled click
        // returns true, which makes the condition false, so polling continues until the gallery is
        // open.
        runUntil("the gallery opens", () -> activity.findViewById(R.id.import_data_button) != null
                || !activity.findViewById(R.id.layout_button_gallery).performClick());
        click(R.id.import_data_button);
        // The scan results, as rows that each hold a thumbnail list.
        RecyclerView found = activity.findViewById(R.id.import_recycler_view);
        // Waits for one row whose inner list shows both items, the photo and the movie.
        runUntil("the scan finds both", () -> found.getChildCount() == 1
                && ((RecyclerView) found.getChildAt(0).findViewById(R.id.list_thumbnails)).getChildCount() == 2);
        RecyclerView thumbnails = found.getChildAt(0).findViewById(R.id.list_thumbnails);
        // Tapping a thumbnail selects it; both are chosen before importing.
        tap(thumbnails.getChildAt(0));
        tap(thumbnails.getChildAt(1));
        click(R.id.import_button);
        // The import screen closes when the import ends, taking its button with it.
        runUntil("the import ends", () -> activity.findViewById(R.id.import_button) == null);

        // The card was never chosen, so imports land in internal storage.
        String appData = CMDataSaveUtil.getInternalStorageDirectory(App.getContext());
        // The photo goes under PHOTO, and the movie and its log under VIDEO.
        assertTrue(new File(appData, "PHOTO/00000201.JPG").exists());
        assertTrue(new File(appData, "VIDEO/00000101.MOV").exists());
        assertTrue(new File(appData, "VIDEO/00000101.LOG").exists());
        Realm realm = Realm.getDefaultInstance();
        // One row for each imported file.
        assertEquals(2, realm.where(tVideoManagement.class).findAll().size());
        // The log was parsed into GpsLogData rows keyed by folder and log file name.
        assertTrue(realm.where(GpsLogData.class).equalTo("folderName", "VIDEO").equalTo("fileName", "00000101.LOG").count() > 0);
        realm.close();
        // back on the gallery's phone tab, the photo is listed under its EXIF date
        assertTrue(screenTexts().contains("01/23"));
    }

    /** An EXIF text field (Sanselan's TiffOutputField.create counts one character only). */
    private static TiffOutputField ascii(TagInfo tag, String text) {
        // Adds the NUL terminator and counts it: "2019:01:23 12:00:00" has 19 characters, giving
        // 20 bytes.
        byte[] bytes = (text + "\0").getBytes(StandardCharsets.US_ASCII);
        return new TiffOutputField(tag, TiffConstants.FIELD_TYPE_ASCII, bytes.length, bytes);
    }

    /**
     * A down and then an up 50 ms later at (1, 1), inside the view, counts as a tap. The idle lets
     * the selection settle.
     */
    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }
}
