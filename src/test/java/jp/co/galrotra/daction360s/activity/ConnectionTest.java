/*
 * Each test sets the StandInCamera's status bytes or replaces the camera, launches MainActivity
 * through CameraAppTestBase, and polls with runUntil. Polling goes on until the screen, an overlay
 * or the connection presenter shows the expected state. Overlays are the window manager's root
 * views other than the activity's own decor view. That way texts in dialogs and PopupWindows can
 * be read and clicked apart from the main screen. The commands the camera received are checked by
 * name and by position.
 */
package jp.co.galrotra.daction360s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import jp.co.galrotra.daction360s.util.CMUtil;
import standin.StandInCamera;

/** The app connects to the camera from its start and follows its status datagrams. */
public class ConnectionTest extends CameraAppTestBase {

    @Test
    public void connectsFromTheStartAndReadsTheStatus() {
        camera.setStatusByte(16, 0);       // 3725 s of recording left
        camera.setStatusByte(17, 0);
        camera.setStatusByte(18, 0x0E);
        camera.setStatusByte(19, 0x8D);
        launchConnected();

        // The connection check is the first request, and the session is opened second.
        assertEquals("CheckConnection", camera.commands().get(0));
        // the UDP port that the status datagrams below reach
        assertTrue(camera.commands().get(1).matches("SessionOpen&arg=\\d+"));
        assertTrue(camera.commands().contains("GetCameraInfo"));
        assertEquals("1.1.6", activity.getConnectionPresenter().getFirmwareVersion());
        TextView recordTime = activity.findViewById(R.id.enable_record_time);
        // Bytes 16 to 19 read big-endian give 0x00000E8D = 3725 s, which is 1 h 2 min 5 s, shown
        // in hours and minutes as 01:02.
        runUntil("a status datagram is shown", () -> "01:02".contentEquals(recordTime.getText()));
    }

    @Test
    public void anotherModelIsRefused() throws Exception {
        // The default camera is replaced by one that reports a different model name. Its new
        // server listens on a new port, which is saved again before launch.
        camera.stop();
        camera = StandInCamera.start(card, "Another camera");
        CMDataSaveUtil.saveInteger(App.getContext(), CMDataSaveUtil.KeyCameraPort, camera.port());
        launch();

        String notice = activity.getString(R.string.string_attention_camera_incompatible);
        runUntil("the incompatible-camera notice shows", () -> screenTexts().contains(notice));
        assertFalse(activity.getConnectionPresenter().isConnecting());
        // The refusal comes before the live view is ever requested.
        assertFalse(camera.commands().contains("StartLiveview"));
    }

    @Test
    public void reloadButtonConnectsOnceTheCameraIsBack() throws Exception {
        // Stopped before launch, so the saved address and port reach no server.
        camera.stop();
        launch();
        View reload = activity.findViewById(R.id.layout_camera_reload_button);
        // Nothing answers at the camera's address: the camera is not found, the live view hidden
        // and the reload button left.
        String notFound = activity.getString(R.string.string_attention_camera_not_found);
        runUntil("the camera-not-found notice shows", () -> screenTexts().contains(notFound));
        assertEquals(View.INVISIBLE, glSurfaceView().getVisibility());
        assertFalse(activity.getConnectionPresenter().isConnecting());
        assertEquals(View.VISIBLE, reload.getVisibility());

        // The new StandInCamera listens on a new port, so the port is saved again before reload is
        // clicked.
        camera = StandInCamera.start(card, CMDataSaveUtil.AppName);
        CMDataSaveUtil.saveInteger(App.getContext(), CMDataSaveUtil.KeyCameraPort, camera.port());
        click(R.id.layout_camera_reload_button);
        // The reload button hides once a frame arrives, and that is what this waits for.
        runUntil("a live view frame is shown", () -> reload.getVisibility() == View.INVISIBLE);
        assertTrue(activity.getConnectionPresenter().isConnecting());
        assertEquals(View.VISIBLE, glSurfaceView().getVisibility());
    }

    @Test
    public void cancelOnTheConnectingOverlayStopsWaitingForTheCamera() throws Exception {
        // A camera on the network that takes requests and never answers: the app keeps connecting.
        List<String> requests = new CopyOnWriteArrayList<>();
        List<Socket> held = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port, with a backlog of 50, bound to the loopback address only.
        try (ServerSocket hung = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread acceptor = new Thread(() -> {
                try {
                    // Each accepted socket is kept open and only its first line is read, so the
                    // app's request is taken but never answered.
                    while (true) {
                        Socket socket = hung.accept();
                        held.add(socket);
                        requests.add(new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine());
                    }
                } catch (IOException e) {
                    // the test is over
                }
            });
            // A daemon thread, so the blocked accept cannot keep the JVM alive. Closing the
            // ServerSocket at the end of the try makes accept throw, which ends the loop.
            acceptor.setDaemon(true);
            acceptor.start();
            CMDataSaveUtil.saveInteger(App.getContext(), CMDataSaveUtil.KeyCameraPort, hung.getLocalPort());
            launch();
            // The request line carries the command as cmd=CheckConnection, so a match means the
            // app is waiting on this server.
            runUntil("the app asks the camera", () -> requests.stream().anyMatch(r -> r.contains("cmd=CheckConnection")));

            // The cancel button sits in an overlay window, not in the activity's own view tree.
            View cancel = overlay(R.id.cancel_connection_button);
            cancel.performClick();
            idle(300);
            assertFalse(cancel.isShown());
            assertFalse(activity.getConnectionPresenter().isConnecting());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_camera_reload_button).getVisibility());
        } finally {
            // Runs after try-with-resources has closed the ServerSocket. Closing the held sockets
            // ends the app's pending requests.
            for (Socket socket : held) {
                socket.close();
            }
        }
    }

    @Test
    public void statusDatagramsShowTheCamerasState() {
        camera.setStatusByte(1, 3);            // battery 3 %
        camera.setStatusByte(56, 0);           // no memory card
        for (int i = 12; i < 20; i++) {        // no recording time left, 3 photos left
            camera.setStatusByte(i, 0);
        }
        // Set after the loop that zeroes bytes 12 to 19, since the other order would wipe the 3.
        // Bytes 12 to 15 then read 00 00 00 03, that is 3 photos.
        camera.setStatusByte(15, 3);
        camera.setStatusByte(11, 2);           // disconnect reason: high temperature
        camera.setStatusByte(94, 1);           // GPS positioned
        launchConnected();

        List<String> notices = Arrays.asList(activity.getString(R.string.string_info_low_battery),
                activity.getString(R.string.string_attention_memory_card_empty),
                activity.getString(R.string.string_attention_manual_storage_empty),
                activity.getString(R.string.string_info_photo_storage_small_capacity),
                activity.getString(R.string.string_attention_high_temperature));
        // containsAll waits until every notice is on screen at the same time, in any order.
        runUntil("the notices show", () -> screenTexts().containsAll(notices));
        idle(300);                             // the screen drops taps for 200 ms after its start-up clicks
        ImageView gps = activity.findViewById(R.id.gps_mark);
        // The GPS mark is checked by the drawable resource it was created from.
        assertEquals(R.drawable.btn_gps_on, shadowOf(gps.getDrawable()).getCreatedFromResId());
        // The memory card mark shows the remaining capacity: 00:00 of recording time and the photo
        // count.
        click(R.id.layout_memory_card_mark);
        assertTrue(screenTexts().contains("00:00"));
        assertTrue(screenTexts().contains("3" + activity.getString(R.string.photo_count)));

        camera.setStatusByte(97, 1);           // the camera is busy
        // The busy overlay follows byte 97 both ways: it appears while the byte is 1 and goes when
        // it returns to 0.
        runUntil("the busy overlay shows", () -> overlayTexts().contains("The camera is working…"));
        camera.setStatusByte(97, 0);
        runUntil("the busy overlay goes", () -> !overlayTexts().contains("The camera is working…"));
    }

    @Test
    public void lostCameraIsReportedByTheWatchdog() throws IOException {
        launchConnected();
        TextView recordTime = activity.findViewById(R.id.enable_record_time);
        runUntil("a status datagram is shown", () -> recordTime.length() > 0);
        // The camera ends the session on its side and falls silent: the status watchdog that the
        // last datagram armed tells of the lost camera 30 s after it.
        cameraRequest("cmd=SessionClose");
        String notFound = activity.getString(R.string.string_attention_camera_not_found);
        // 25 s into the 30 s watchdog the notice must still be absent; runUntil then carries the
        // clock past 30 s.
        idle(25_000);
        assertFalse(screenTexts().contains(notFound));
        runUntil("the camera-not-found notice shows", () -> screenTexts().contains(notFound));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_camera_reload_button).getVisibility());

        // Its button opens the help page for a camera that can't be reached.
        clickText(activity.getString(R.string.string_attention_button_title_cannot_connect_camera));
        // The help page opens as an ACTION_VIEW intent, which Robolectric records instead of
        // starting.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://127.0.0.1:8360/help/cannot_connect.html", help.getDataString());
    }

    @Test
    public void bluetoothOnNoticeCanBeTurnedOffForGood() {
        // Set before launch, so the activity sees Bluetooth on from its start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        launchConnected();
        runUntil("the Bluetooth notice shows", () -> overlayTexts().contains(activity.getString(R.string.string_error_bluetooth_on)));
        Dialog notice = ShadowDialog.getLatestDialog();
        // The check layout is ticked first and the button then closes the notice; the stored flag
        // is checked afterwards.
        notice.findViewById(R.id.check_layout).performClick();
        notice.findViewById(R.id.button).performClick();
        assertFalse(notice.isShowing());
        assertTrue(CMDataSaveUtil.loadBoolean(activity, CMDataSaveUtil.KeyConfirmBluetoothOn));
    }

    /** The windows over the activity's own: its dialogs, and its overlays, which are PopupWindows. */
    private List<View> overlays() {
        // Every root view that Robolectric's window manager holds: the activity's decor view, its
        // dialogs and its PopupWindows.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        // Copied into a new list, so removing the decor view leaves the window manager's own list
        // untouched.
        List<View> overlays = new ArrayList<>(windowManager.getViews());
        overlays.remove(activity.getWindow().getDecorView());
        return overlays;
    }

    private View overlay(int id) {
        for (View overlay : overlays()) {
            if (overlay.findViewById(id) != null) {
                return overlay.findViewById(id);
            }
        }
        // Fails with the id's resource entry name when no overlay holds that id.
        throw new AssertionError("no overlay shows " + activity.getResources().getResourceEntryName(id));
    }

    private List<String> overlayTexts() {
        List<String> texts = new ArrayList<>();
        for (View overlay : overlays()) {
            for (View view : CMUtil.getAllChildren(overlay)) {
                // isShown needs the view and every ancestor to be visible, so texts in hidden
                // parts of an overlay are left out.
                if (view instanceof TextView && view.isShown()) {
                    texts.add(((TextView) view).getText().toString());
                }
            }
        }
        return texts;
    }

    private void clickText(String text) {
        // Searches only the activity's own window, not the overlays.
        for (View view : CMUtil.getAllChildren(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
                ((View) view.getParent()).performClick();
                // The 300 ms idle lets the click's effects run before the caller checks them.
                idle(300);
                return;
            }
        }
        throw new AssertionError("no " + text + " on the screen");
    }
}
