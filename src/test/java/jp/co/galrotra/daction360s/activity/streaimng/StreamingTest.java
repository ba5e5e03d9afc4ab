/*
 * Plays a recording from the camera in StreamingFragment and checks the streaming commands the app
 * sends: the path and start, pause and resume, a seek, switching between the 360 and front movies,
 * moving to the next and previous movie, and the stop when the player closes. play() opens the
 * gallery's VIDEO tab, taps a recording and waits for the stream to start. commandsFrom(index) and
 * last() read the camera's command log, so a test notes the log's size before an action and checks
 * only what followed it. The player's menu is also used to delete a recording and show its
 * details.
 */
package jp.co.galrotra.daction360s.activity.streaimng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import jp.co.galrotra.daction360s.R;
import jp.co.galrotra.daction360s.activity.DownloadPresenterImp.SearchItem;
import jp.co.galrotra.daction360s.activity.gallery.GalleryTestBase;

/** The player that streams a recording from the camera. */
public class StreamingTest extends GalleryTestBase {

    /**
     * Set by play() once the fragment appears.
     */
    private StreamingFragment player;

    /** Taps one of the two VIDEO recordings, newest first: 102 (no next one), 101 (102 next). */
    private void play(int cell) {
        openGallery();
        showTab(R.id.select_data_video, SearchItem.VIDEO, "/VIDEO/00000102.MOV", "/VIDEO/00000101.MOV");
        touch(cells(SearchItem.VIDEO).get(cell), 50);
        // The assignment inside the condition keeps the found fragment for the test.
        runUntil("the player opens", () -> (player = fragment(StreamingFragment.class)) != null);
        awaitCommand("StartMovieStreaming&arg=0");
        // a stream's start replays the view-mode tap, which holds other taps for 200 ms
        idle(500);
    }

    private List<String> commandsFrom(int index) {
        // The sublist is taken at call time, so it is called again to see later commands.
        return camera.commands().subList(index, camera.commands().size());
    }

    @Test
    public void playsARecordingFromTheCamera() {
        play(1);
        assertEquals(Arrays.asList("StopMovieStreaming", "SetStreamingPath&arg=/VIDEO/00000101.MOV", "StartMovieStreaming&arg=0"),
                commandsFrom(camera.commands().indexOf("StopMovieStreaming")));
        // paused well before the movie's 2 s end: front and 360 each start paused where it was
        int mark = camera.commands().size();
        clickIn(player, R.id.layout_button_play);
        awaitCommand("ControlMovieStreaming&arg=Pause");
        clickIn(player, R.id.layout_button_change_liveview);
        // Switching streams the front movie's S-prefixed file and ends with a seek, which restores
        // the paused position.
        runUntil("the front movie streams, paused", () -> commandsFrom(mark).contains("SetStreamingPath&arg=/VIDEO/S0000101.MOV")
                && last().startsWith("SeekMovieStreaming"));
        idle(500);
        clickIn(player, R.id.layout_button_change_liveview);
        runUntil("the 360 movie streams again, paused", () -> commandsFrom(mark).contains("SetStreamingPath&arg=/VIDEO/00000101.MOV")
                && last().startsWith("SeekMovieStreaming"));
        idle(500);

        // a tap at a quarter of the bar seeks to a quarter of the movie's 2 s
        int seek = camera.commands().size();
        SeekBar bar = player.getView().findViewById(R.id.seekbar_video);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // x is a quarter of the way along the track inside the padding: with a width of 400 and
        // padding of 20 on each side, the track is 360 and x is at[0] + 20 + 90.
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4f;
        float y = at[1] + bar.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Down and up at the same point, 100 ms apart, sent through the decor view so the touch
        // reaches the bar the way a tap would.
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
        runUntil("the seek", () -> commandsFrom(seek).stream().anyMatch(c -> c.startsWith("SeekMovieStreaming")));
        assertEquals("ControlMovieStreaming&arg=Pause", commandsFrom(seek).get(0));
        // A quarter of the 2000 ms movie is 500 ms, with up to 20 ms allowed either way; the pause
        // must come before the seek.
        assertEquals(500, Integer.parseInt(commandsFrom(seek).get(1).replace("SeekMovieStreaming&arg=", "")), 20);

        idle(500);
        clickIn(player, R.id.layout_button_play);
        awaitCommand("ControlMovieStreaming&arg=Resume");
        TextView playTime = player.getView().findViewById(R.id.play_time);
        runUntil("the camera's play position shows", () -> "00:01".contentEquals(playTime.getText()));
        // the end of the movie (displayMovieTime reaches its length) plays the next one
        runUntil("the next movie streams", () -> commandsFrom(seek).contains("SetStreamingPath&arg=/VIDEO/00000102.MOV"));
        idle(1000);
        clickIn(player, R.id.prev_button);
        // Back on 101 means its path was set after 102's, and the stream has started again.
        runUntil("the previous movie streams", () -> last().startsWith("StartMovieStreaming")
                && camera.commands().lastIndexOf("SetStreamingPath&arg=/VIDEO/00000101.MOV")
                > camera.commands().lastIndexOf("SetStreamingPath&arg=/VIDEO/00000102.MOV"));

        int exit = camera.commands().size();
        clickIn(player, R.id.cancel_button);
        runUntil("the player closes", () -> fragment(StreamingFragment.class) == null);
        // Closing sends StopMovieStreaming before anything else.
        assertEquals("StopMovieStreaming", camera.commands().get(exit));
    }

    private String last() {
        return camera.commands().get(camera.commands().size() - 1);
    }

    @Test
    public void deletesTheRecordingFromThePlayer() {
        // Cell 0 is 102, the newest.
        play(0);
        clickIn(player, R.id.menu_button);
        clickIn(player, R.id.file_control_delete);
        clickInDialog(R.id.positive_button);
        runUntil("the player closes", () -> fragment(StreamingFragment.class) == null);
        runUntil("the list reloads", () -> paths(SearchItem.VIDEO).equals(Arrays.asList("/VIDEO/00000101.MOV")));
        String[] left = new File(card, "VIDEO").list();
        Arrays.sort(left);
        // Deleting 102 leaves all three of 101's files: its log, its 360 movie and its front
        // movie.
        assertArrayEquals(new String[]{"00000101.LOG", "00000101.MOV", "S0000101.MOV"}, left);
    }

    @Test
    public void showsTheRecordingsDetails() {
        play(0);
        clickIn(player, R.id.menu_button);
        clickIn(player, R.id.file_control_detail);
        Dialog details = ShadowDialog.getLatestDialog();
        // The name shows the 360 file and the front file together.
        assertEquals("00000102.MOV / S0000102.MOV", text(details, R.id.info_file_name));
        assertEquals(activity.getString(R.string.string_title_video), text(details, R.id.info_record_mode));
        assertEquals(activity.getString(R.string.string_drive_mode), text(details, R.id.info_operation_mode));
        assertEquals("2880 × 1440", text(details, R.id.info_resolution));
        assertEquals(activity.getString(R.string.info_location_enabled), text(details, R.id.info_location));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
