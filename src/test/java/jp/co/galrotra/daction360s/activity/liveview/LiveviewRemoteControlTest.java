/*
 * Drives the live view through the app's own screens after launchConnected, and checks each result
 * two ways: in the views and in the commands the camera logged through camera.commands(). A test
 * taps a control, waits for its command with awaitCommand, then polls with runUntil until the
 * screen follows the camera's status. files() counts the card's folders, so a test can tell
 * whether recording, shooting or formatting changed what the camera wrote. Camera state is set
 * with cameraRequest, either before start so the app reads it on connecting, or mid-test to act as
 * the camera's own buttons.
 */
package jp.co.galrotra.daction360s.activity.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

/** Remote control of the camera from the live view, from the app's start against the stand-in camera. */
public class LiveviewRemoteControlTest extends CameraAppTestBase {

    /** Connected, and half a second before the user's first tap (the first frame replays a view-mode tap). */
    private void start() {
        launchConnected();
        idle(500);
    }

    /**
     * File.list returns null when the folder doesn't exist, so a missing folder counts as 0 rather
     * than throwing, and a baseline can be taken before the camera has written anything there.
     */
    private int files(String folder) {
        String[] names = new File(card, folder).list();
        return names == null ? 0 : names.length;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Robolectric's shadow records the resource a drawable was loaded from, so the tests compare
     * R.drawable ids instead of images.
     */
    private int recordButtonImage() {
        return Shadows.shadowOf(((ImageView) view(R.id.button_record)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the button of the notice whose button reads text. */
    private void clickNoticeButton(String text) {
        // The search can return several views, hidden ones included, so only a shown label with
        // the notice-button id is accepted.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.text_button && view.isShown()) {
                ((View) view.getParent()).performClick();
                idle(300);
                return;
            }
        }
        // The failure lists what the screen did show, to make a missing or renamed button easy to
        // see.
        throw new AssertionError("no button " + text + " in " + screenTexts());
    }

    private boolean toastShows(int text) {
        // getLatestToast is null before any toast has been shown, which gives false; the text is
        // read from the toast's own text_message view.
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && activity.getString(text)
                .contentEquals(((TextView) toast.getView().findViewById(R.id.text_message)).getText());
    }

    @Test
    public void driveModeRecordButtonOnlyStarts() {
        start();
        click(R.id.layout_button_record);
        awaitCommand("StartRec");
        runUntil("the record button follows status 8", () -> !view(R.id.layout_button_record).isEnabled());
        assertEquals(R.drawable.btn_drive_mood_stop, recordButtonImage());

        // performClick runs the listener even on a disabled view, so this checks that the app
        // itself sends no StopRec, not only that the button is greyed out.
        view(R.id.layout_button_record).performClick();
        // The wait gives the app time to send a command if it were going to.
        idle(1500);
        assertFalse(camera.commands().contains("StopRec"));
    }

    @Test
    public void circuitModeRecordButtonStartsAndStops() throws IOException {
        // Set before start so the app connects in circuit mode.
        cameraRequest("cmd=SetOperationMode&arg=CircuitRec");
        start();
        int movies = files("MANUAL");
        TextView elapsed = (TextView) view(R.id.text_time_length);
        click(R.id.layout_button_record);
        awaitCommand("StartRec");
        // Requiring 00:00:02 while the timer is shown proves that it keeps counting rather than
        // just appearing.
        runUntil("the elapsed time counts", () -> elapsed.isShown() && "00:00:02".contentEquals(elapsed.getText()));
        assertEquals(R.drawable.btn_stop, recordButtonImage());

        click(R.id.layout_button_record);
        awaitCommand("StopRec");
        String finished = activity.getString(R.string.string_info_finish_record);
        runUntil("the finished notice shows", () -> screenTexts().contains(finished));
        // After the stop, the timer hides and the button returns to the record image once the
        // camera's status says recording has ended.
        runUntil("the record button follows the status", () -> !elapsed.isShown() && recordButtonImage() == R.drawable.btn_rec_1);
        runUntil("the camera writes the recording", () -> files("MANUAL") > movies);
    }

    @Test
    public void takesAPhotoAndShowsTheCameraRefusal() throws IOException {
        start();
        int photos = files("PHOTO");
        // In photo mode the record button shoots a still.
        click(R.id.layout_button_photo_mode);
        click(R.id.layout_button_record);
        awaitCommand("S2Control&arg=On");
        String finished = activity.getString(R.string.string_info_finish_record);
        runUntil("the finished notice shows", () -> screenTexts().contains(finished));
        // Exactly one new file in PHOTO for the one shot.
        assertEquals(photos + 1, files("PHOTO"));

        // the camera is put in its setting mode from elsewhere: it refuses to shoot
        cameraRequest("cmd=SetCameraMode&arg=Set");
        // The same tap now gets the failure notice, and the photo count stays as it was.
        click(R.id.layout_button_record);
        String failed = activity.getString(R.string.string_info_failed_record);
        runUntil("the failed notice shows", () -> screenTexts().contains(failed));
        assertEquals(photos + 1, files("PHOTO"));
    }

    @Test
    public void exposureStartsFromTheCameraAndFollowsButtonsAndSeekBar() throws IOException {
        cameraRequest("cmd=SetExpoComp&arg=1");
        start();
        TextView label = (TextView) view(R.id.text_exposure);
        // The label shows the camera's value with a full-width plus sign and a space.
        assertEquals("＋ 1", label.getText().toString());

        click(R.id.layout_button_change_exposure);
        click(R.id.layout_button_exposure_plus);
        awaitCommand("SetExpoComp&arg=1.3");
        // Two minus steps from 1.3 pass through 1 down to 0.7.
        click(R.id.layout_button_exposure_minus);
        click(R.id.layout_button_exposure_minus);
        awaitCommand("SetExpoComp&arg=0.7");

        SeekBar seekBar = (SeekBar) view(R.id.exposure_seekbar);
        // setProgress alone fires no touch callbacks, so onStopTrackingTouch is called by hand
        // through the listener the shadow holds; progress 2 gives −1.3, shown with a minus sign
        // rather than a hyphen.
        seekBar.setProgress(2);
        Shadows.shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        awaitCommand("SetExpoComp&arg=-1.3");
        assertEquals("− 1.3", label.getText().toString());
    }

    @Test
    public void switchesBetweenDriveAndCircuitAfterConfirmation() {
        start();
        click(R.id.layout_button_change_record_mode);
        click(R.id.layout_button_circuit_mode);
        // Each mode change waits for the confirmation dialog.
        clickInDialog(R.id.positive_button);
        awaitCommand("SetOperationMode&arg=CircuitRec");
        String circuit = activity.getString(R.string.string_info_circuit_mode);
        runUntil("the circuit-mode notice shows", () -> screenTexts().contains(circuit));
        List<String> commands = camera.commands();
        // The command right after the mode change is a GetOperationMode, which reads the new mode
        // back.
        assertEquals("GetOperationMode", commands.get(commands.indexOf("SetOperationMode&arg=CircuitRec") + 1));
        assertTrue(view(R.id.layout_button_circuit_mode).isSelected());

        click(R.id.layout_button_drive_mode);
        clickInDialog(R.id.positive_button);
        awaitCommand("SetOperationMode&arg=DriveRec");
        runUntil("the drive-mode button is selected again", () -> view(R.id.layout_button_drive_mode).isSelected()
                && !view(R.id.layout_button_circuit_mode).isSelected());
    }

    @Test
    public void shootingSceneIsSetInCircuitModeAndDisabledInDrive() throws IOException {
        start();
        click(R.id.layout_button_change_record_mode);
        // In drive mode the scene buttons are disabled.
        runUntil("drive mode disables the scenes", () -> !view(R.id.layout_button_shooting_scene_snow).isEnabled());
        // The second tap closes the panel again before the camera changes mode.
        click(R.id.layout_button_change_record_mode);

        // the camera goes to circuit mode by its own buttons: the app follows its status
        cameraRequest("cmd=SetOperationMode&arg=CircuitRec");
        String circuit = activity.getString(R.string.string_info_circuit_mode);
        runUntil("the app follows the camera into circuit mode", () -> screenTexts().contains(circuit));
        click(R.id.layout_button_change_record_mode);
        click(R.id.layout_button_shooting_scene_snow);
        awaitCommand("SetShootingSceneCir&arg=Snow");
        runUntil("the camera's scene is selected", () -> view(R.id.layout_button_shooting_scene_snow).isSelected());
        List<String> commands = camera.commands();
        // The scene is read back right after it is set.
        assertEquals("GetShootingSceneCir", commands.get(commands.indexOf("SetShootingSceneCir&arg=Snow") + 1));
    }

    @Test
    public void formatsTheCardFromTheLiveViewNotice() {
        // Set before start so the status the app reads on connecting asks for a format.
        camera.setStatusByte(93, 1);
        start();
        String button = activity.getString(R.string.string_attention_button_title_memory_card_format_required);
        runUntil("the format notice shows", () -> screenTexts().contains(button));
        clickNoticeButton(button);
        clickInDialog(R.id.positive_button);
        List<String> commands = camera.commands();
        // The contains check matters: before FormatMedia, indexOf is −1, and any earlier
        // SetCameraMode&arg=Rec from connecting would already make lastIndexOf greater.
        runUntil("the camera is back in Rec mode", () -> commands.lastIndexOf("SetCameraMode&arg=Rec") > commands.indexOf("FormatMedia")
                && commands.contains("FormatMedia"));
        int format = commands.indexOf("FormatMedia");
        // The format has to sit between switching the camera to Set mode and back to Rec.
        assertEquals("SetCameraMode&arg=Set", commands.get(format - 1));
        assertEquals("SetCameraMode&arg=Rec", commands.get(format + 1));
        assertEquals(0, files("VIDEO") + files("MANUAL") + files("PHOTO"));
        runUntil("the finished notice shows", () -> toastShows(R.string.string_finish_format_sdcard));
    }

    @Test
    public void formatsTheCardFromSettings() {
        start();
        click(R.id.layout_button_camera_setting);
        // The settings screen opens only after its confirmation, and GetPartitionPattern shows it
        // has loaded.
        clickInDialog(R.id.positive_button);
        awaitCommand("GetPartitionPattern");
        idle(300);
        click(R.id.setting_format_sdcard);
        clickInDialog(R.id.positive_button);
        awaitCommand("FormatMedia");
        runUntil("the finished notice shows", () -> toastShows(R.string.string_finish_format_sdcard));
        assertEquals(0, files("VIDEO") + files("MANUAL") + files("PHOTO"));
    }

    @Test
    public void promptsForTheVoiceLanguage() throws IOException {
        cameraRequest("cmd=SetLang&arg=JPN");
        // Unlike start, there is no wait here, because the test first waits for the prompt.
        launchConnected();
        runUntil("the voice-language prompt shows", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The prompt is recognised by its check_layout, which tells it apart from other
            // dialogs.
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.check_layout) != null;
        });
        clickInDialog(R.id.layout_button_change_language_english);
        clickInDialog(R.id.check_layout);
        clickInDialog(R.id.layout_button);
        List<String> commands = camera.commands();
        // The contains check keeps an earlier Rec from satisfying the wait before SetLang is sent,
        // as in the format test.
        runUntil("the camera is back in Rec mode", () -> commands.lastIndexOf("SetCameraMode&arg=Rec") > commands.indexOf("SetLang&arg=ENG")
                && commands.contains("SetLang&arg=ENG"));
        int lang = commands.indexOf("SetLang&arg=ENG");
        assertEquals("SetCameraMode&arg=Set", commands.get(lang - 1));
        assertEquals("SetCameraMode&arg=Rec", commands.get(lang + 1));
        // Ticking the check box stores the flag that the prompt has been confirmed.
        assertTrue(CMDataSaveUtil.loadBoolean(App.getContext(), "ConfirmChangeVoiceLanguage"));
    }
}
