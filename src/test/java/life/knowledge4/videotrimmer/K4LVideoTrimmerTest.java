/*
 * Tests the video trimmer views against generated clips, with Robolectric's main looper driving
 * time. K4LVideoTrimmer_1 is loaded after its length is read through libVLC's Media. Its play
 * state, range reporting, progress line and release are then checked in order within one long
 * test, so each later step depends on the earlier ones. Other tests cover .mpg loading, the sized
 * trimmer's picture and player release, and thumb ordering on a bare RangeSeekBarView.
 * TimeFormat's label and ffmpeg strings are checked last.
 */
package life.knowledge4.videotrimmer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garteto.videocropped.testing.TestMedia;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;
import life.knowledge4.videotrimmer.utils.TimeFormat;
import life.knowledge4.videotrimmer.view.ProgressBarView;
import life.knowledge4.videotrimmer.view.RangeSeekBarView;
import life.knowledge4.videotrimmer.view.SizeK4LVideoTrimmer;
import life.knowledge4.videotrimmer.view.Thumb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

@RunWith(RobolectricTestRunner.class)
public class K4LVideoTrimmerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new test instance per test, so each test gets its own host activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String makeVideo() throws Exception {
        return TestMedia.makeVideo(new File(folder.getRoot(), "clip.mp4"), "320x240", 2, true).getPath();
    }

    /**
     * Sends a down, one move and an up at y = 10, so each drag is a single jump from fromX to toX.
     */
    private static void drag(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void trimmerLoadsPlaysAndReportsTheRangeInMs() throws Exception {
        String path = makeVideo();
        // The hosts read the length through VLC's Media.parse.
        Media media = new Media(new LibVLC(activity, new ArrayList<String>()), Uri.parse("file://" + path));
        media.parse();
        long duration = media.getDuration();
        assertEquals(2000, duration, 100);
        // The device's retriever reads the file; here it answers with the probed length and a frame.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // Frame times are in microseconds, hence ms * 1000; a 2000 ms clip gets 2001 frames, one
        // per millisecond.
        for (long ms = 0; ms <= duration; ms++) {
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
        }

        K4LVideoTrimmer_1 trimmer = new K4LVideoTrimmer_1(activity, null);
        activity.setContentView(trimmer);
        // Holds the last reported start and end; -1 until the first report.
        final long[] range = {-1, -1};
        trimmer.setOnK4LVideoListener(new OnK4LVideoListener() {
            public void onVideoPrepared() {
            }

            public void onVideoEditFinished(long startTime, long endTime) {
                range[0] = startTime;
                range[1] = endTime;
            }

            public void onVideoEditAction(boolean action) {
            }
        });
        // The player is bound before the load, so the load has a player to prepare.
        trimmer.bindPlayer();
        trimmer.loadVideoDuration(path, duration);
        View loader = trimmer.findViewById(R.id.trimmerAVI);
        // Waits up to 300 × 10 ms = 3 s of real time, idling the looper each step so posted
        // results from background work are applied.
        for (int i = 0; i < 300 && loader.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.GONE, loader.getVisibility());
        // No toast means loading raised no error message.
        assertNull(ShadowToast.getLatestToast());

        trimmer.togglePlayPause();
        // 600 ms on the looper clock puts playback at 500 ms or later.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(trimmer.mediaPlayer.isPlaying());
        assertTrue(trimmer.mediaPlayer.getTime() >= 500);
        // Once the video's layout is known, a size mode other than 1 still gives the picture an area.
        trimmer.setVideoSize(0);
        ViewGroup.LayoutParams picture = ((ViewGroup) trimmer.findViewById(R.id.video_surface_frame)).getChildAt(0).getLayoutParams();
        assertTrue(picture.width > 0 && picture.height > 0);
        trimmer.togglePlayPause();
        assertFalse(trimmer.mediaPlayer.isPlaying());

        RangeSeekBarView bar = trimmer.findViewById(R.id.timeLineBar);
        Thumb start = bar.getThumbs().get(0);
        // One quarter of the track, excluding both thumbs: for example, a 1000 px bar with 50 px
        // thumbs gives (1000 − 100) / 4 = 225 px.
        float quarter = (bar.getWidth() - 2 * start.getThumbWidth()) / 4f;
        // Grabbing 1 px inside the thumb, the start moves to about a quarter of the length; for
        // 2000 ms the tolerance is 40 ms, and the end stays at the full duration.
        drag(bar, start.getPosition() + 1, start.getPosition() + 1 + quarter);
        assertEquals(duration / 4, range[0], duration / 50);
        assertEquals(duration, range[1]);
        Thumb end = bar.getThumbs().get(1);
        // Moving the end left by the same quarter puts it near three quarters of the length.
        drag(bar, end.getPosition() + 1, end.getPosition() + 1 - quarter);
        assertEquals(duration / 4, range[0], duration / 50);
        assertEquals(duration * 3 / 4, range[1], duration / 50);
        // Letting go of the end thumb resumes play, which stops at the range end.
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(trimmer.mediaPlayer.getTime() <= range[1]);
        }
        assertFalse(trimmer.mediaPlayer.isPlaying());

        // While playing, the progress line draws the played part.
        trimmer.togglePlayPause();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // Reads the private progressPercent field by reflection, since the progress line has no
        // getter for it.
        Field played = ProgressBarView.class.getDeclaredField("progressPercent");
        played.setAccessible(true);
        float percent = played.getFloat(trimmer.findViewById(R.id.topTimeVideoView));
        assertEquals(trimmer.mediaPlayer.getTime() * 100f / duration, percent, 10);
        // Above 25 because playback runs from the range start, itself about a quarter in.
        assertTrue(percent > 25);

        // Released while the playing time's tick is pending: the tick does not run.
        trimmer.release();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void mpgLoadLeavesNoLoaderSpinning() throws Exception {
        String path = TestMedia.makeVideo(new File(folder.getRoot(), "clip.mpg"), "320x240", 2, true).getPath();
        K4LVideoTrimmer_1 trimmer = new K4LVideoTrimmer_1(activity, null);
        activity.setContentView(trimmer);
        // After a single idle, neither spinner is left visible for the .mpg clip.
        trimmer.loadVideoDuration(path, 2000L);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, trimmer.findViewById(R.id.trimmerAVI).getVisibility());
        assertEquals(View.GONE, trimmer.findViewById(R.id.videoLoadeAVI).getVisibility());

        // The sized trimmer is checked the same way, through setVideo.
        SizeK4LVideoTrimmer sized = new SizeK4LVideoTrimmer(activity, null);
        activity.setContentView(sized);
        sized.setVideo(path, 2000L);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, sized.findViewById(R.id.trimmerAVI).getVisibility());
        assertEquals(View.GONE, sized.findViewById(R.id.videoLoadeAVI).getVisibility());
    }

    @Test
    public void sizedTrimmerShowsThePictureInOtherModesAndReleasesItsPlayerWithItsScreen() throws Exception {
        // The controller is kept so the screen can later be stopped and destroyed.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SizeK4LVideoTrimmer trimmer = new SizeK4LVideoTrimmer(screen.get(), null);
        screen.get().setContentView(trimmer);
        trimmer.setVideo(makeVideo(), 2000L);
        trimmer.attachPlayer();
        trimmer.togglePlayback();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        trimmer.setVideoSize(0);
        // In this trimmer the picture is the frame's second child, index 1, unlike index 0 in
        // K4LVideoTrimmer_1.
        ViewGroup.LayoutParams picture = ((ViewGroup) trimmer.findViewById(R.id.video_surface_frame)).getChildAt(1).getLayoutParams();
        assertTrue(picture.width > 0 && picture.height > 0);

        // The library is taken out by reflection before teardown, so its state can be checked
        // afterwards.
        Field library = SizeK4LVideoTrimmer.class.getDeclaredField("libVlc");
        library.setAccessible(true);
        LibVLC libVlc = (LibVLC) library.get(trimmer);
        trimmer.detachPlayer();
        // Detaching the player and then stopping and destroying the screen must leave the libVLC
        // instance released.
        screen.stop().destroy();
        assertTrue(libVlc.isReleased());
    }

    @Test
    public void rangeBarThumbsKeepTheirOrderAndEveryListenerHearsASeek() {
        RangeSeekBarView bar = new RangeSeekBarView(activity, null);
        activity.setContentView(bar);
        // Idled once so the bar is laid out and its thumbs have positions.
        shadowOf(getMainLooper()).idle();
        final List<String> heard = new ArrayList<>();
        // Two listeners each record "listener:thumb" on every seek.
        for (int i = 0; i < 2; i++) {
            final int listener = i;
            bar.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
                public void onCreate(RangeSeekBarView view, int index, float value) {
                }

                public void onSeek(RangeSeekBarView view, int index, float value) {
                    heard.add(listener + ":" + index);
                }

                public void onSeekStart(RangeSeekBarView view, int index, float value) {
                }

                public void onSeekStop(RangeSeekBarView view, int index, float value) {
                }
            });
        }
        Thumb start = bar.getThumbs().get(0);
        Thumb end = bar.getThumbs().get(1);
        // Drags the start thumb to the bar's far right; it must stay left of the end thumb without
        // overlap, and keep a smaller value.
        drag(bar, start.getPosition() + 1, bar.getWidth());
        assertTrue(start.getPosition() + start.getThumbWidth() <= end.getPosition());
        assertTrue(start.getValue() < end.getValue());
        // Drags the end thumb to 0, with the same ordering rules.
        drag(bar, end.getPosition() + 1, 0);
        assertTrue(start.getPosition() + start.getThumbWidth() <= end.getPosition());
        assertTrue(start.getValue() < end.getValue());
        // Both listeners heard seeks for both thumbs.
        assertTrue(heard.containsAll(java.util.Arrays.asList("0:0", "1:0", "0:1", "1:1")));
    }

    @Test
    public void timesFormatForLabelsAndForFfmpeg() {
        // Labels use mm:ss and cut off the milliseconds (59999 gives 00:59); from an hour up they
        // take an unpadded hour, so 3601000 gives 1:00:01.
        assertEquals("00:59", TimeFormat.formatTime(59999));
        assertEquals("01:00", TimeFormat.formatTime(60000));
        assertEquals("1:00:01", TimeFormat.formatTime(3601000));
        // The ffmpeg form always has hours and three-digit milliseconds: 3723045 ms is 1 h 2 min 3
        // s 45 ms, giving 01:02:03.045.
        assertEquals("00:00:59.999", TimeFormat.formatFfmpegTime(59999));
        assertEquals("01:02:03.045", TimeFormat.formatFfmpegTime(3723045));
    }
}
