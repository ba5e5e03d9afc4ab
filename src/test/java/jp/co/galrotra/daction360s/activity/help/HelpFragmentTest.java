/*
 * Checks the help menu opened from the live view. Web rows start VIEW intents whose URLs are read
 * back. The product review row appears only under the Japanese qualifier. The tutorial, policy and
 * licence pages show their titles and close back to the menu. The chosen display formats are
 * stored and are then used by the gallery's date header.
 */
package jp.co.galrotra.daction360s.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.enums.FormatSpeed;
import jp.co.galrotra.daction360s.activity.gallery.GalleryListHeaderView;
import jp.co.galrotra.daction360s.util.CMDataSaveUtil;

/** The help menu, opened from the live view: its web pages, the display format, its own pages. */
public class HelpFragmentTest extends CameraAppTestBase {

    /**
     * Clicks a row and returns the URL of the activity it started, failing if the intent is not
     * ACTION_VIEW. getNextStartedActivity consumes the intent, so each call sees only its own
     * row's intent. A row that starts nothing gives null here and the call throws.
     */
    private String openedUrl(int row) {
        click(row);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData().toString();
    }

    @Test
    public void webRowsOpenTheirPagesAndTheVersionShows() {
        launchConnected();
        openHelp();

        // The menu shows the app's version string.
        assertTrue(screenTexts().contains("1.0.0"));
        // Each help URL is a page name under the help base; the review row instead uses the store
        // path followed by the package name.
        assertEquals("http://127.0.0.1:8360/help/quick_guide.html", openedUrl(R.id.help_quick_guide));
        assertEquals("http://127.0.0.1:8360/help/user_manual.html", openedUrl(R.id.help_user_manual));
        assertEquals("http://127.0.0.1:8360/help/app_question.html", openedUrl(R.id.help_app_question));
        assertEquals("http://127.0.0.1:8360/store/" + activity.getPackageName(), openedUrl(R.id.help_app_review));
        // The product review row exists in the default locale but is hidden.
        assertFalse(activity.findViewById(R.id.help_product_review).isShown());
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseRowsShow() {
        launchConnected();
        openHelp();

        assertEquals("http://127.0.0.1:8360/help/product_review.html", openedUrl(R.id.help_product_review));
    }

    @Test
    public void tutorialsPolicyAndLicencesOpenAndCloseBackToTheMenu() {
        launchConnected();
        openHelp();
        // rows and titles are parallel arrays: index i pairs each row with the title of the page
        // it opens.
        int[] rows = {R.id.help_tutorial_1, R.id.help_tutorial_2, R.id.help_tutorial_3, R.id.help_user_policy, R.id.help_license};
        int[] titles = {R.string.help_page_tutorial1_title, R.string.help_page_tutorial2_title,
                R.string.help_page_tutorial3_title, R.string.help_page_user_policy_title, R.string.help_page_license_title};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            // The page just opened is the last fragment added.
            Fragment page = fragments.get(fragments.size() - 1);
            String title = activity.getString(titles[i]);
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches by case-insensitive substring, so the next line requires
            // the exact title text.
            page.getView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            assertTrue(title, found.stream().anyMatch(v -> title.contentEquals(((TextView) v).getText())));

            // Cancel must remove the page and leave the menu underneath.
            page.getView().findViewById(R.id.cancel_button).performClick();
            // Lets the removal transaction run before isAdded is checked.
            idle(300);
            assertFalse(page.isAdded());
            // The menu is visible again for the next row.
            assertTrue(activity.findViewById(R.id.help_license).isShown());
        }
    }

    @Test
    public void theChosenFormatsAreKeptForTheGalleryViewerAndStreaming() {
        launchConnected();
        openHelp();
        click(R.id.help_app_display_format);
        // Picks day-month-year for dates and mph for speed.
        click(R.id.layout_app_display_format_date_day_month_year);
        click(R.id.layout_app_display_format_speed_mph);
        // The arrow marks the selected row: day-month-year is marked and year-month-day is not.
        assertTrue(activity.findViewById(R.id.list_arrow_date_day_month_year).isShown());
        assertFalse(activity.findViewById(R.id.list_arrow_date_year_month_day).isShown());
        assertTrue(activity.findViewById(R.id.list_arrow_speed_mph).isShown());

        // the viewer and streaming read the speed unit under this key; the gallery's date headers the date order
        assertEquals(FormatSpeed.MPH, FormatSpeed.getValue(CMDataSaveUtil.loadInteger(activity, CMDataSaveUtil.KeySelectedFormatSpeed)));
        // A fresh header reads the stored date order. "2019/01/23" becomes "23/01" in label_date
        // and "/2019" in label_year2.
        GalleryListHeaderView header = new GalleryListHeaderView(activity);
        header.setText("2019/01/23");
        assertEquals("23/01", ((TextView) header.findViewById(R.id.label_date)).getText().toString());
        assertEquals("/2019", ((TextView) header.findViewById(R.id.label_year2)).getText().toString());
    }
}
