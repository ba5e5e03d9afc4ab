/*
 * Drives the camera settings screen, opened from the live view, against the base class's camera,
 * whose commands() returns the commands it received in order. Each test first calls openSettings,
 * which returns once every row has loaded, and then works the rows and dialogs. A changed value
 * passes only if its Set command is followed directly by the matching Get, so the row shows what
 * the camera read back rather than what was tapped. Waiting goes through the base class's
 * runUntil, awaitCommand and idle, and tapRow and text read the newest dialog and the activity's
 * views.
 */
package jp.co.galrotra.daction360s.activity.camera_setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.camera_setting.WiFiSettingEditText.WiFiSettingEditText;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;

/** The camera settings screen, and the firmware update from it, opened from the live view. */
public class CameraSettingTest extends CameraAppTestBase {

    @Test
    public void opensLoadsChangesAndClosesTheSettings() {
        openSettings();
        assertTrue(camera.commands().contains("GetParkingWaitTime"));   // the camera reports 1.1.6
        assertTrue(activity.findViewById(R.id.setting_parking_mode_wait_time).isShown());
        assertEquals("1.1.6", text(R.id.value_firmware_version));
        assertEquals(activity.getString(R.string.string_wide_dynamic_range_high), text(R.id.value_drive_mode_wide_dynamic_range));

        // WDR opens a selection dialog, and row 1 is the one that makes the camera answer Low.
        click(R.id.setting_drive_mode_wide_dynamic_range);
        tapRow(1);
        runUntil("the row shows the camera's new value", () -> activity.getString(R.string.string_wide_dynamic_range_low)
                .equals(text(R.id.value_drive_mode_wide_dynamic_range)));
        List<String> commands = camera.commands();
        // The read-back must come directly after the Set, so the row's Low comes from the camera
        // and not from the tapped row.
        assertEquals("GetWdrEnaDrv", commands.get(commands.indexOf("SetWdrEnaDrv&arg=Low") + 1));

        click(R.id.setting_partition_pattern);
        tapRow(1);
        // This is checked right after the tap, before the confirmation dialog's positive button is
        // pressed.
        assertFalse("the pattern waits for the confirmation", camera.commands().contains("SetPartitionPattern&arg=Action"));
        clickInDialog(R.id.positive_button);
        // Waits until GetPartitionPattern is the last command received, after the Set, so the wait
        // ends on the read-back and not on the load in openSettings.
        runUntil("the pattern is set and read back", () -> "GetPartitionPattern".equals(camera.commands()
                .get(camera.commands().size() - 1)) && camera.commands().contains("SetPartitionPattern&arg=Action"));

        // Closing: the screen goes when the camera's status leaves 13. The looper's clock moves
        // 2 ms for each 10 ms of real time here (at most 2 s in all), so the status datagrams come
        // in time while the screen's own 3 s timeout cannot close it instead.
        activity.findViewById(R.id.cancel_button).performClick();
        // The loop ends only once SetCameraMode&arg=Rec was sent and no CameraSettingFragment is
        // left, so the screen must close on the status and not before the mode switch.
        for (int i = 0; !camera.commands().contains("SetCameraMode&arg=Rec") || settingsShown(); i++) {
            // The bound of 1000 rounds of 10 ms sleep gives about 10 s of real time before the
            // test fails.
            assertTrue("the screen closes on the camera's status", i < 1000);
            ShadowLooper.idleMainLooper(2, TimeUnit.MILLISECONDS);
            sleep(10);
        }
    }

    @Test
    public void setsTheWifiNameAndPassword() {
        openSettings();
        assertEquals("STANDIN-CAMERA", text(R.id.value_ssid));
        click(R.id.setting_ssid_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WiFiSettingEditText ssid = dialog.findViewById(R.id.edit_ssid);
        WiFiSettingEditText password = dialog.findViewById(R.id.edit_password);
        assertEquals("STANDIN-CAMERA", ssid.getString());
        // "pass" has 4 characters.
        password.setText("pass");
        assertTrue("a password under 8 characters is out of range", password.isOutOfRange());
        ssid.setText("MY-OWN-CAMERA");
        // "secret-42" has 9 characters, so it is in range.
        password.setText("secret-42");
        assertFalse(password.isOutOfRange());

        clickInDialog(R.id.update_button);
        // The SSID and the password go to the camera as one argument, joined by a comma.
        awaitCommand("SetNetworkInfo&arg=MY-OWN-CAMERA,secret-42");
        String notice = activity.getString(R.string.string_message_attention_ssid_password);
        // The dialog must differ from the edit dialog, so the edit dialog's own message field
        // cannot satisfy the wait.
        runUntil("the reconnect notice shows", () -> ShadowDialog.getLatestDialog() != dialog
                && notice.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()));
        runUntil("the rows show the camera's new values", () -> "MY-OWN-CAMERA".equals(text(R.id.value_ssid)));
        List<String> commands = camera.commands();
        assertEquals("GetNetworkInfo", commands.get(commands.indexOf("SetNetworkInfo&arg=MY-OWN-CAMERA,secret-42") + 1));
    }

    @Test
    public void resetsTheCameraAfterConfirmation() {
        openSettings();
        click(R.id.setting_system_reset);
        // Before the confirmation nothing is sent.
        assertFalse(camera.commands().contains("SetDefault"));
        clickInDialog(R.id.positive_button);
        awaitCommand("SetDefault");
        String notice = activity.getString(R.string.string_finish_system_reset);
        // The notice is a toast with its own layout, so its text is read from the text_message
        // view of the toast's view.
        runUntil("the reset-finished notice shows", () -> ShadowToast.getLatestToast() != null && notice.contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_message)).getText()));
    }

    @Test
    public void updatesTheFirmwareFromTheSettings() throws IOException {
        // The file is 4514 bytes: the 14-character header line plus 300 copies of a 15-character
        // chunk, 300 × 15 = 4500.
        byte[] bytes = ("version=1.1.7\n" + "firmware bytes ".repeat(300)).getBytes(StandardCharsets.US_ASCII);
        File file = new File(CMUtil.getFirmwareFilePath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // With this saved value, the settings screen shows the new-firmware marker checked below.
        CMDataSaveUtil.saveLong(App.getContext(), "NewFirmwareVersion", 10107);
        openSettings();
        assertTrue(activity.findViewById(R.id.new_firmware_version_released).isShown());

        click(R.id.setting_firmware_version);
        clickInDialog(R.id.positive_button);
        // The fragment is fetched only so that its private update window can be read by
        // reflection.
        Object settings = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CameraSettingFragment).findFirst().get();
        runUntil("the updating overlay shows", () -> {
            PopupWindow updating = ReflectionHelpers.getField(settings, "firmwareUpdateWindow");
            return updating != null && updating.isShowing();
        });
        // The whole file, header line included, ends up on the camera's card as firmware.bin, byte
        // for byte.
        assertArrayEquals(bytes, Files.readAllBytes(new File(card, "firmware.bin").toPath()));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True while any CameraSettingFragment is still attached, finished closing or not.
     */
    private boolean settingsShown() {
        return activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CameraSettingFragment);
    }

    private void openSettings() {
        launchConnected();
        // The first live-view frame enabled the controls (and tapped the view-mode button itself).
        idle(300);
        // The settings button asks for a confirmation first, and after it the camera is switched
        // to setting mode.
        click(R.id.layout_button_camera_setting);
        clickInDialog(R.id.positive_button);
        awaitCommand("SetCameraMode&arg=Set");
        // The row's view is null-checked before text() reads it, because text() casts and reads
        // without a check.
        runUntil("every row is loaded", () -> camera.commands().contains("GetPartitionPattern")
                && activity.findViewById(R.id.value_partition_pattern) != null
                && text(R.id.value_partition_pattern).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a row of the newest selection dialog's list. */
    private void tapRow(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // The row view is built anew by the adapter for the position, so the touch reaches
        // whatever handler the adapter set on it, not the list's laid-out child.
        View row = list.getAdapter().getView(position, null, list);
        long now = SystemClock.uptimeMillis();
        // Down and up come at the same instant at (0, 0), which makes a tap and not a long press.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(300);
    }
}
