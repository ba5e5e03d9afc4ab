package jp.co.galrotra.daction360s;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.galrotra.daction360s.activity.MainActivity;
import jp.co.galrotra.daction360s.activity.enums.Country;
import jp.co.galrotra.daction360s.renderer.GLRenderer.DC5000GLSurfaceView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;
import standin.SampleCard;
import standin.StandInCamera;

/**
 * Test helper: the app as the manifest starts it (App, then MainActivity) against the stand-in
 * camera, which runs on a copy of a sample card made once per run under target/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraAppTestBase {
    private static final File TEMPLATE = new File("target/sample-card");

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    protected File card;
    protected StandInCamera camera;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startCamera() throws IOException {
        synchronized (TEMPLATE) {
            SampleCard.makeIfEmpty(TEMPLATE);
        }
        card = temporaryFolder.newFolder("card");
        Path from = TEMPLATE.toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = card.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        camera = StandInCamera.start(card, CMDataSaveUtil.AppName);
        CMDataSaveUtil.saveString(App.getContext(), CMDataSaveUtil.KeyCameraAddress, "127.0.0.1");
        CMDataSaveUtil.saveInteger(App.getContext(), CMDataSaveUtil.KeyCameraPort, camera.port());
        // Past the first launch: the country is chosen and the start-up guide seen (the first launch's
        // tests go through them).
        CMDataSaveUtil.saveInteger(App.getContext(), "SelectedCountry", Country.USA.getInt());
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean("DidDisplayStartupGuide", true).commit();
    }

    @After
    public void stopCamera() {
        if (controller != null) {
            controller.pause().stop().destroy();
            idle(500);
        }
        camera.stop();
    }

    /**
     * Starts MainActivity and waits until it is connected and the live view shows its first frame, which
     * hides the reload button and replays a view-mode tap (that tap closes open menus and drops taps for 200 ms).
     */
    protected MainActivity launchConnected() {
        launch();
        runUntil("connected and the first live frame shown", () -> activity.getConnectionPresenter().isConnecting()
                && camera.commands().contains("StartLiveview")
                && activity.findViewById(R.id.layout_camera_reload_button).getVisibility() == View.INVISIBLE);
        return activity;
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Runs the main looper, its clock moving with real time, until condition holds (at most 20 s). */
    protected void runUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting until " + what + "; the camera received " + camera.commands());
            }
            step();
        }
    }

    /** Runs the main looper for millis of its clock, with real time passing alongside. */
    protected void idle(long millis) {
        for (long done = 0; done < millis; done += 50) {
            step();
        }
    }

    private static void step() {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Waits until the camera has received a command that starts with prefix. */
    protected void awaitCommand(String prefix) {
        runUntil("the camera receives " + prefix, () -> camera.commands().stream().anyMatch(c -> c.startsWith(prefix)));
    }

    /** Taps the live view's help button until the help menu opens. */
    protected void openHelp() {
        // the live view drops a tap within 200 ms of its last one, its own replayed ones included
        runUntil("the help menu opens", () -> activity.findViewById(R.id.help_license) != null
                || !activity.findViewById(R.id.layout_button_help).performClick());
    }

    /** Sends the camera a request of its protocol ("cmd=…" or "data=…") as the test's input; its reply's bytes. */
    protected byte[] cameraRequest(String query) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + camera.port() + "/xaccma.cgi?" + query).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The live view's GL surface view, which the fragment makes anew on each resume. */
    protected View glSurfaceView() {
        ViewGroup layout = activity.findViewById(R.id.glSurfaceViewLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof DC5000GLSurfaceView) {
                return layout.getChildAt(i);
            }
        }
        throw new AssertionError("no GL surface view");
    }

    /** Clicks the view with that id in the activity's window and lets the click's work run. */
    protected void click(int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            fail("no view " + activity.getResources().getResourceEntryName(id));
        }
        view.performClick();
        idle(300);
    }

    /** The texts of the visible TextViews in the activity's window, in layout order. */
    protected List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks the view with that id in the newest dialog. */
    protected void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            fail("no dialog is showing");
        }
        dialog.findViewById(id).performClick();
        idle(300);
    }
}
