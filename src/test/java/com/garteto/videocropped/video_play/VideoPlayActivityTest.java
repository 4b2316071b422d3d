/*
 * Plays a generated four-second clip in the player screen, passed as a MediaFolder.MediaItem under
 * the "selectedVideo" extra, and advances the main looper's clock to check the screen. Each step's
 * clock advance sets what the elapsed-time label, the play/pause icon, the seek bar and the
 * controller's visibility must show, so the asserted values depend on the sum of the earlier
 * idles.
 */
package com.garteto.videocropped.video_play;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garteto.videocropped.testing.TestMedia;
import com.garteto.videocropped.video_selector.MediaFolder;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player on an ffmpeg-made video, through the VLC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * Gives the test a fresh directory for the generated clip, removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String text(VideoPlayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the resource id the shown drawable was created from, so the test can tell which mipmap
     * the play/pause button displays.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheLengthTogglesPlayPauseAndHidesTheController() throws Exception {
        File video = TestMedia.makeVideo(new File(folder.getRoot(), "clip.mp4"), "160x120", 4, true);
        // The two string fields and the last long carry the same length, 4000, in milliseconds.
        MediaFolder.MediaItem item = new MediaFolder.MediaItem(video.getPath(), "clip", "0", "4000",
                video.length(), null, 0L, 4000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("selectedVideo", item);
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // After 1500 ms the elapsed label reads 00:01, so the label drops the half second rather
        // than rounding it up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("clip", text(activity, R.id.myMediacontroller_filename));
        assertEquals("00:04", text(activity, R.id.myMediacontroller_time_total));
        assertEquals("00:01", text(activity, R.id.myMediacontroller_time_current));

        ImageView playPause = activity.findViewById(R.id.myMediacontroller_play_pause);
        // The first tap pauses, the icon turns to ic_play, and the two idle seconds that follow
        // leave the clock at 00:01.
        playPause.performClick();
        assertEquals(R.mipmap.ic_play, icon(playPause));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:01", text(activity, R.id.myMediacontroller_time_current));

        // The second tap resumes: 1.5 s played plus one more second is 2.5 s, shown as 00:02.
        playPause.performClick();
        assertEquals(R.mipmap.ic_stop_play, icon(playPause));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:02", text(activity, R.id.myMediacontroller_time_current));
        assertTrue(((SeekBar) activity.findViewById(R.id.myMediacontroller_seekbar)).getProgress() >= 500);

        // Five seconds after the start the controller hides; a tap on the video brings it back.
        View controller = activity.findViewById(R.id.video_player_controller);
        // The clock now stands at 1.5 + 2 + 1 = 4.5 s after start, so the controller is still
        // shown.
        assertEquals(View.VISIBLE, controller.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 5.5 s the five-second hide has fired.
        assertEquals(View.GONE, controller.getVisibility());
        activity.findViewById(R.id.video_play).performClick();
        // Checks only that the controller is no longer GONE, not that it is exactly VISIBLE.
        assertNotEquals(View.GONE, controller.getVisibility());
    }
}
