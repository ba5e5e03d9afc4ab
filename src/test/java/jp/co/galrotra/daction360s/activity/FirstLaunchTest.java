/*
 * Each test removes one saved preference so that MainActivity behaves as on a first launch, then
 * checks what it asks and saves. Choosing a country in its dialog saves the speed and date formats
 * and the data folder. The start-up guide is started once, and its skip and close buttons decide
 * whether a later launch starts it again. Robolectric draws nothing by itself, so the guide's
 * frames are drawn here by hand.
 */
package jp.co.galrotra.daction360s.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.galrotra.daction360s.App;
import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.enums.Country;
import jp.co.galrotra.daction360s.activity.enums.FormatDate;
import jp.co.galrotra.daction360s.activity.enums.FormatSpeed;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

/** What the first launch of MainActivity asks, stores and starts. */
public class FirstLaunchTest extends CameraAppTestBase {

    @Test
    public void firstLaunchStoresTheCountrysFormatsAndTheDataFolder() {
        // Removing SelectedCountry from the AppName preferences makes the launch ask for a
        // country.
        App.getContext().getSharedPreferences(CMDataSaveUtil.AppName, Context.MODE_PRIVATE).edit().remove("SelectedCountry").commit();
        launch();

        Dialog country = shownDialogWith(R.id.layout_button_hkg);
        // Choosing HKG and confirming saves its formats, KMH and DDMMYYYY.
        country.findViewById(R.id.layout_button_hkg).performClick();
        country.findViewById(R.id.layout_button).performClick();
        assertFalse(country.isShowing());
        assertEquals(Country.HKG.getInt(), CMDataSaveUtil.loadInteger(activity, "SelectedCountry"));
        assertEquals(FormatSpeed.KMH.getInt(), CMDataSaveUtil.loadInteger(activity, "SelectedFormatSpeed"));
        assertEquals(FormatDate.DDMMYYYY.getInt(), CMDataSaveUtil.loadInteger(activity, "SelectedFormatDate"));
        // The data folder defaults to the app's external Documents directory.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(),
                CMDataSaveUtil.loadString(activity, "AppDataDirectory", null));
        assertTrue(CMDataSaveUtil.loadBoolean(activity, "ShowSpeed"));

        // GL reports no texture size here, so the phone counts as one that can't play the movies.
        Dialog warning = shownDialogWith(R.id.message);
        assertEquals(activity.getString(R.string.string_error_unsupported_video),
                ((TextView) warning.findViewById(R.id.message)).getText().toString());
        // Torn down here, and the controller cleared, to show that destroying the activity
        // dismisses the warning.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(warning.isShowing());
    }

    @Test
    public void startUpGuideRunsOnceFromTheFirstLaunch() {
        // With DidDisplayStartupGuide removed from the default preferences, the launch starts
        // StartUpGuideActivity.
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().remove("DidDisplayStartupGuide").commit();
        launch();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartUpGuideActivity.class.getName(), intent.getComponent().getClassName());

        // The guide is built from the very intent that MainActivity started.
        ActivityController<StartUpGuideActivity> guide = Robolectric.buildActivity(StartUpGuideActivity.class, intent).setup();
        guide.get().findViewById(R.id.skip_button).performClick();
        // After the skip, the guide is drawn and idled for 4 s before the saved flag and its
        // finishing are checked.
        drawFrames(guide.get(), 4000);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("DidDisplayStartupGuide", false));
        assertTrue(guide.get().isFinishing());

        controller.pause().stop().destroy();
        launch();
        // Once the flag is saved, a relaunch starts no guide.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startUpGuideClosesFromItsCloseButtonAndComesAgain() {
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().remove("DidDisplayStartupGuide").commit();
        launch();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<StartUpGuideActivity> guide = Robolectric.buildActivity(StartUpGuideActivity.class, intent).setup();
        // Closing leaves DidDisplayStartupGuide unset, so the next launch starts the guide again.
        guide.get().findViewById(R.id.cancel_button).performClick();
        assertTrue(guide.get().isFinishing());

        controller.pause().stop().destroy();
        launch();
        assertEquals(StartUpGuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Draws the activity's window frame after frame, as a display does (Robolectric draws nothing itself). */
    private void drawFrames(Activity drawn, long millis) {
        View root = drawn.getWindow().getDecorView();
        // One bitmap canvas is drawn over on each frame. The decor view must already be laid out,
        // because createBitmap rejects a size of 0.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 50 ms: 4000 ms gives 80 draws, and a time that is not a multiple of 50 rounds
        // up, so 4010 gives 81.
        for (long done = 0; done < millis; done += 50) {
            root.draw(canvas);
            idle(50);
        }
    }

    private static Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // isShowing skips dialogs that were shown and then dismissed; the first showing dialog
            // that holds the view is returned.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }
}
