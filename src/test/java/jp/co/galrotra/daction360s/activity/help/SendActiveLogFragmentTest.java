/*
 * Checks the Japanese-locale help row that fetches the camera's log files, zips them and hands the
 * zip to a mail chooser. Sending is refused while the phone number is too short, with an attention
 * dialog and no started activity. With a ten-digit number it goes through, and the zip holds
 * exactly the two camera logs.
 */
package jp.co.galrotra.daction360s.activity.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import jp.co.galrotra.daction360s.CameraAppTestBase;
import jp.co.galrotra.daction360s.R;

/** The camera's activity logs are fetched, zipped and handed to a mail app (a Japanese-locale help row). */
@Config(qualifiers = "ja")
public class SendActiveLogFragmentTest extends CameraAppTestBase {

    /**
     * One pass through steps 1 to 3: fetch, enter details, send.
     */
    @Test
    public void theCamerasLogsAreZippedAndMailedOnceNameAndPhoneAreGiven() throws Exception {
        launchConnected();
        openHelp();
        click(R.id.help_send_active_log);
        // Dismisses the dialog shown on opening, so that step 1 can be clicked.
        clickInDialog(R.id.button);

        click(R.id.button_step1);
        // Step 2 appears only once the fetch has finished.
        runUntil("the logs are fetched", () -> activity.findViewById(R.id.layout_step2).isShown());
        // The fetch lists every file in the camera's /LOGDATA folder.
        assertTrue(camera.commands().contains("GetFileList&arg=/LOGDATA,All"));

        click(R.id.button_step2);
        ((EditText) activity.findViewById(R.id.text_name)).setText("Ann Example");
        ((EditText) activity.findViewById(R.id.text_phone_number)).setText("0123");
        // Four digits, "0123", are not accepted as a phone number.
        click(R.id.button_step3);
        clickInDialog(R.id.button);
        ArrayList<View> refusal = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(refusal,
                activity.getString(R.string.string_attention_input_information), View.FIND_VIEWS_WITH_TEXT);
        // The latest dialog holds the attention text exactly once.
        assertEquals(1, refusal.size());
        // No mail intent was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Closes the refusal dialog.
        clickInDialog(R.id.button);

        ((EditText) activity.findViewById(R.id.text_phone_number)).setText("0123456789");
        // Ten digits pass, and the chooser opens.
        click(R.id.button_step3);
        clickInDialog(R.id.button);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a mailto SENDTO intent carrying the support address and the zip.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {"support@localhost"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The stream extra is a file Uri, so its path opens the zip directly.
        File zip = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        // Sorted because the order of entries in the zip is not part of the check.
        names.sort(null);
        // Exactly the two logs that the fake camera lists.
        assertEquals(Arrays.asList("OP000001.LOG", "OP000002.LOG"), names);
    }
}
