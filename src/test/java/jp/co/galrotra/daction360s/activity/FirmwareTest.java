/*
 * Each test runs with a StandInWeb server, started before it and stopped after it, beside the
 * camera of CameraAppTestBase. One test stops the camera and waits for the web check to download
 * the new firmware and offer it in a dialog. The other puts a newer firmware file in place before
 * launch and follows the live view notice through to the camera's update mode. Both read the saved
 * versions through CMDataSaveUtil, where the downloaded version=1.1.7 goes with the number 10107.
 */
package jp.co.galrotra.daction360s.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.liveview.LiveviewFragment;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import jp.co.galrotra.daction360s.view.NotificationAttention2Layout;
import standin.StandInWeb;

/** The new firmware from the web service, and the camera's firmware update. */
public class FirmwareTest extends CameraAppTestBase {
    private StandInWeb web;

    @Before
    public void startWeb() throws IOException {
        web = StandInWeb.start(StandInWeb.PORT);
    }

    @After
    public void stopWeb() {
        web.stop();
    }

    @Test
    public void checksOnlineAndDownloadsTheNewFirmwareWhenTheCameraIsNotFound() throws Exception {
        // With no camera found, the app checks the web service for new firmware.
        camera.stop();
        launch();

        String message = "Firmware 1.1.7 of the stand-in web service.\nIt changes the version that the camera reports.";
        runUntil("the new-firmware dialog shows", () -> ShadowDialog.getLatestDialog() != null && message.contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()));
        File firmware = new File(CMUtil.getFirmwareFilePath());
        assertTrue(Files.readString(firmware.toPath()).startsWith("version=1.1.7\n"));
        // Only the firmware file itself is left; no firmware.zip remains beside it.
        assertFalse(new File(firmware.getParentFile(), "firmware.zip").exists());
        assertEquals(10107, CMDataSaveUtil.loadLong(App.getContext(), "NewFirmwareVersion"));

        clickInDialog(R.id.ok_button);
        // Confirming the dialog saves 10107 as the checked version as well as the new version the
        // download saved.
        assertEquals(10107, CMDataSaveUtil.loadLong(App.getContext(), "CheckedFirmwareVersion"));
    }

    @Test
    public void updatesTheCameraFromTheLiveViewNotice() throws Exception {
        // Written before launch, so the live view finds firmware newer than the camera's 1.1.6
        // from its start.
        byte[] bytes = newerFirmware();
        launchConnected();
        String button = activity.getString(R.string.string_attention_button_title_found_last_firmware_file);
        runUntil("the firmware notice shows", () -> notice(button) != null);
        notice(button).findViewById(R.id.layout_text_button).performClick();
        idle(300);
        clickInDialog(R.id.positive_button);

        // The live view fragment is looked up once, and its private firmwareUpdateWindow field is
        // read by reflection on each poll.
        Object liveview = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LiveviewFragment).findFirst().get();
        runUntil("the updating overlay shows", () -> {
            PopupWindow updating = ReflectionHelpers.getField(liveview, "firmwareUpdateWindow");
            return updating != null && updating.isShowing();
        });
        assertTrue(camera.commands().contains("SetCameraMode&arg=Set"));
        // The firmware file must reach the camera's card as firmware.bin, byte for byte.
        assertArrayEquals(bytes, Files.readAllBytes(new File(card, "firmware.bin").toPath()));
    }

    /** Puts a firmware file newer than the camera's where a download leaves it. */
    private static byte[] newerFirmware() throws IOException {
        // 14 header bytes plus 300 copies of a 15-byte filler make 4514 bytes in US-ASCII.
        byte[] bytes = ("version=1.1.7\n" + "firmware bytes ".repeat(300)).getBytes(StandardCharsets.US_ASCII);
        File file = new File(CMUtil.getFirmwareFilePath());
        // Creates the folder first, since Files.write does not create parent directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        CMDataSaveUtil.saveLong(App.getContext(), "NewFirmwareVersion", 10107);
        return bytes;
    }

    /** The attention notice in the live view whose button reads title. */
    private NotificationAttention2Layout notice(String title) {
        ViewGroup notices = activity.findViewById(R.id.notification_layout);
        // The null check in the loop condition returns null while the notification layout is not
        // there, so runUntil keeps polling.
        for (int i = 0; notices != null && i < notices.getChildCount(); i++) {
            View notice = notices.getChildAt(i);
            if (notice instanceof NotificationAttention2Layout
                    && title.equals(((NotificationAttention2Layout) notice).getTextButtonTitle())) {
                return (NotificationAttention2Layout) notice;
            }
        }
        return null;
    }
}
