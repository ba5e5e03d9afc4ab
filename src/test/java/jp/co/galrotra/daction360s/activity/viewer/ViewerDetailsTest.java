/*
 * Downloads a photo from the gallery's PHOTO tab, opens it in ViewerFragment from the phone tab,
 * and checks the details dialog: photo record mode, circuit operation mode and its 1024 × 512
 * resolution.
 */
package jp.co.galrotra.daction360s.activity.viewer;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp.SearchItem;
import jp.co.galrotra.daction360s.activity.gallery.GalleryTestBase;

/** The viewer's details of a downloaded photo. */
public class ViewerDetailsTest extends GalleryTestBase {

    @Test
    public void showsADownloadedPhotosDetails() {
        openGallery();
        showTab(R.id.select_data_photo, SearchItem.PHOTO, "/PHOTO/00000107.JPG", "/PHOTO/00000106.JPG");
        // Tapping the cell downloads the newest photo, 00000107.JPG.
        touch(cells(SearchItem.PHOTO).get(0), 50);
        // The download is finished when its progress layout hides and the phone tab lists the one
        // photo.
        runUntil("the phone tab lists the photo", () -> !activity.findViewById(R.id.download_layout).isShown() && phoneCells().size() == 1);
        touch(phoneCells().get(0), 50);
        // A one-element array lets the condition's lambda keep the fragment it finds.
        ViewerFragment[] viewer = new ViewerFragment[1];
        runUntil("the viewer opens", () -> (viewer[0] = fragment(ViewerFragment.class)) != null);
        // The wait gives the viewer time to settle before its menu is tapped.
        idle(500);
        clickIn(viewer[0], R.id.menu_button);
        clickIn(viewer[0], R.id.file_control_detail);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.string_title_photo), text(details, R.id.info_record_mode));
        assertEquals(activity.getString(R.string.string_circuit_mode), text(details, R.id.info_operation_mode));
        assertEquals("1024 × 512", text(details, R.id.info_resolution));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
