package jp.co.galrotra.daction360s.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.galrotra.daction360s.R;

/** A help page as HelpFragment opens it over itself (J39): it shows its title and closes back to the help screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpPageFragmentTest {

    /** Stands for HelpFragment, which needs MainActivity. */
    public static class HelpScreen extends Fragment {
        int resumes;

        @Override
        public void onResume() {
            super.onResume();
            resumes++;
        }
    }

    @Test
    public void showsItsTitleAndClosesBackToTheHelpScreen() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        HelpScreen help = new HelpScreen();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, help).commitNow();
        LicenseFragment page = new LicenseFragment();
        page.setTargetFragment(help, 0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        ArrayList<View> titles = new ArrayList<>();
        page.getView().findViewsWithText(titles, activity.getString(R.string.help_page_license_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, titles.size());

        page.getView().findViewById(R.id.cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(page.isAdded());
        assertEquals(2, help.resumes);
    }
}
