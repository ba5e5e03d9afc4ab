package jp.co.galrotra.daction360s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import standin.StandInCamera;

/** J3 and J4: the app connects to the camera from its start and follows its status datagrams. */
public class ConnectionTest extends CameraAppTestBase {

    @Test
    public void connectsFromTheStartAndReadsTheStatus() {
        camera.setStatusByte(16, 0);       // 3725 s of recording left
        camera.setStatusByte(17, 0);
        camera.setStatusByte(18, 0x0E);
        camera.setStatusByte(19, 0x8D);
        launchConnected();

        assertEquals("CheckConnection", camera.commands().get(0));
        // the UDP port that the status datagrams below reach
        assertTrue(camera.commands().get(1).matches("SessionOpen&arg=\\d+"));
        assertTrue(camera.commands().contains("GetCameraInfo"));
        assertEquals("1.1.6", activity.getConnectionPresenter().getFirmwareVersion());
        TextView recordTime = activity.findViewById(R.id.enable_record_time);
        runUntil("a status datagram is shown", () -> "01:02".contentEquals(recordTime.getText()));
    }

    @Test
    public void anotherModelIsRefused() throws Exception {
        camera.stop();
        camera = StandInCamera.start(card, "Another camera");
        CMDataSaveUtil.saveInteger(App.getContext(), CMDataSaveUtil.KeyCameraPort, camera.port());
        launch();

        String notice = activity.getString(R.string.string_attention_camera_incompatible);
        runUntil("the incompatible-camera notice shows", () -> screenTexts().contains(notice));
        assertFalse(activity.getConnectionPresenter().isConnecting());
        assertFalse(camera.commands().contains("StartLiveview"));
    }
}
