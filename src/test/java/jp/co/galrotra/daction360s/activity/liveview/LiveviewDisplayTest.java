package jp.co.galrotra.daction360s.activity.liveview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;

/** The live view, how it is displayed, and the front camera's view. */
public class LiveviewDisplayTest extends CameraAppTestBase {

    @Test
    public void liveViewFramesReachTheScreen() {
        launchConnected();
        View reload = activity.findViewById(R.id.layout_camera_reload_button);
        // Until a frame is drawn the screen shows the reload button and its controls are disabled.
        runUntil("a live view frame is drawn", () -> reload.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, glSurfaceView().getVisibility());
        assertTrue(activity.findViewById(R.id.layout_button_change_view_mode).isEnabled());
        assertTrue(activity.findViewById(R.id.layout_button_change_liveview).isEnabled());
    }

    @Test
    public void viewModesAngleSliderAndBars() {
        launchShowing();
        click(R.id.layout_button_change_view_mode);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_change_view_mode).getVisibility());
        click(R.id.layout_button_view_mode_circle_in);
        assertTrue(activity.findViewById(R.id.layout_button_view_mode_circle_in).isSelected());
        assertFalse(activity.findViewById(R.id.layout_button_view_mode_twin_cut).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_change_view_mode).getVisibility());
        ImageView modeButton = activity.findViewById(R.id.button_change_view_mode);
        assertEquals(R.drawable.btn_bottom_circle_in, shadowOf(modeButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.anglecut_seekbar).getVisibility());

        click(R.id.layout_button_change_view_mode);
        click(R.id.layout_button_view_mode_angle_cut);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anglecut_seekbar).getVisibility());

        // A single tap on the live view hides the bars, the next one brings them back. The
        // gestures are read relative to the surface's size, which the display reports.
        View top = activity.findViewById(R.id.top_bar);
        View gl = glSurfaceView();
        ((ShadowSurfaceView) Shadow.extract(gl)).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, gl.getWidth(), gl.getHeight());
        tap(gl);
        assertEquals(0f, top.getAlpha(), 0f);
        tap(gl);
        assertEquals(1f, top.getAlpha(), 0f);
        assertEquals(0f, top.getTranslationY(), 0f);
    }

    @Test
    public void frontCameraViewAndBack() {
        launchShowing();
        View gallery = activity.findViewById(R.id.layout_button_gallery);
        View changeLiveview = activity.findViewById(R.id.layout_button_change_liveview);
        assertTrue(changeLiveview.isShown());
        click(R.id.layout_button_change_liveview);
        clickInDialog(R.id.positive_button);
        awaitCommand("SetCameraMode&arg=CenterRec");
        runUntil("the front camera's view", () -> gallery.getVisibility() == View.INVISIBLE);
        idle(2000);                            // the camera's status (14) keeps it
        assertEquals(View.INVISIBLE, gallery.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_record_control).getVisibility());
        ImageView change = activity.findViewById(R.id.button_change_liveview);
        assertEquals(R.drawable.btn_360, shadowOf(change.getDrawable()).getCreatedFromResId());

        // Back to the 360 view: no confirmation.
        assertTrue(changeLiveview.isShown());
        click(R.id.layout_button_change_liveview);
        runUntil("the 360 view", () -> gallery.getVisibility() == View.VISIBLE);
        List<String> commands = camera.commands();
        assertTrue(commands.lastIndexOf("SetCameraMode&arg=Rec") > commands.indexOf("SetCameraMode&arg=CenterRec"));
        assertEquals(R.drawable.btn_front, shadowOf(change.getDrawable()).getCreatedFromResId());

        // Leaving the screen in the front view sets the camera back too.
        assertTrue(changeLiveview.isShown());
        click(R.id.layout_button_change_liveview);
        clickInDialog(R.id.positive_button);
        runUntil("the front camera's view", () -> gallery.getVisibility() == View.INVISIBLE);
        int front = commands.lastIndexOf("SetCameraMode&arg=CenterRec");
        controller.pause();
        runUntil("the camera is set back", () -> commands.lastIndexOf("SetCameraMode&arg=Rec") > front);
        controller.stop().destroy();
        controller = null;
    }

    /**
     * Connects and waits until a frame and a status are shown (the first status sets the record
     * controls); the screen drops taps for 200 ms after its own start-up clicks.
     */
    private void launchShowing() {
        launchConnected();
        TextView recordTime = activity.findViewById(R.id.enable_record_time);
        runUntil("a status is shown", () -> recordTime.length() > 0);
        idle(300);
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        idle(1000);
    }
}
