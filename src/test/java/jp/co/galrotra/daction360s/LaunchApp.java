/*
 * Starts the StandInWeb and StandInCamera servers on a sample card, saves the camera's loopback
 * address and port, and builds MainActivity through Robolectric. The main looper then runs against
 * the wall clock until the connection presenter reports a connection. After that the root view is
 * drawn into a PNG under target/screenshots. The shown texts, any open dialog and the commands the
 * camera received are printed. The servers are stopped in a finally block, so a failed run does
 * not leave them listening.
 */
package jp.co.galrotra.daction360s;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import standin.SampleCard;
import standin.StandInCamera;
import standin.StandInWeb;

/**
 * Not a test: starts the app under Robolectric against the stand-in camera, lets it connect and
 * reach the live view, saves a screenshot and prints what the screen shows.
 * mvn test -Dtest=LaunchApp [-Dcamera.folder=DIR]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        File card = new File(System.getProperty("camera.folder", "target/camera-card"));
        SampleCard.makeIfEmpty(card);
        StandInWeb web = StandInWeb.start(StandInWeb.PORT);
        StandInCamera camera = StandInCamera.start(card, CMDataSaveUtil.AppName);
        try {
            // Saved before the activity is built, so its start-up connection goes to the
            // StandInCamera at this host and port.
            CMDataSaveUtil.saveString(App.getContext(), CMDataSaveUtil.KeyCameraAddress, "127.0.0.1");
            CMDataSaveUtil.saveInteger(App.getContext(), CMDataSaveUtil.KeyCameraPort, camera.port());

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // Runs the main looper with real time until connected (at most 20 s), then 3 s more for frames.
            long end = System.nanoTime() + 20_000_000_000L;
            while (System.nanoTime() < end) {
                // The deadline can shrink only once, because afterwards no more than 3 s remain.
                // Connected at 2 s, the run ends at 5 s; connected at 18 s, only 2 s are left, so
                // it still ends at 20 s.
                if (activity.getConnectionPresenter().isConnecting() && end - System.nanoTime() > 3_000_000_000L) {
                    end = System.nanoTime() + 3_000_000_000L;
                }
                // idleMainLooper moves Robolectric's clock on by 50 ms, and the sleep gives the
                // real-time server and network threads the same 50 ms.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView().getRootView();
            // The decor view must already be laid out, because createBitmap rejects a width or
            // height of 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screenshots/main.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("### screenshot " + out.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
            System.out.println("### connected: " + activity.getConnectionPresenter().isConnecting());
            printTexts(root, "");
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("### dialog:");
                printTexts(dialog.getWindow().getDecorView(), "");
            }
            System.out.println("### the camera received: " + camera.commands());
            // The activity is torn down before the finally block stops the servers it talks to.
            controller.pause().stop().destroy();
        } finally {
            camera.stop();
            web.stop();
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("### " + indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each level of depth adds two spaces of indent to the printed text.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
