/*
 * Robolectric tests for the merge editor. It is opened with generated clips passed as MediaItem
 * parcelables under selectVideos, each clip registered with the shadows. The helpers drive the
 * list with real touch events: dragging a row's end thumb, tapping a row, and a long-press drag to
 * reorder. merge presses the merge button and waits for ffmpeg to cut every clip into the external
 * cache folder. It then registers those cuts and waits for SaveActionsActivity to be started with
 * type 2. The tests check the joined length and size, scaling to 720x720 for mixed formats, a
 * numbered name when the output already exists, the preview's still frame, reordering, refusal of
 * a single clip, and a row keeping its range when bound again.
 */
package com.garteto.videocropped.activity.editvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.adapter.VideoMergeAdapter;
import com.garteto.videocropped.testing.MediaStoreProvider;
import com.garteto.videocropped.testing.TestMedia;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.video_selector.MediaFolder;
import com.garteto.videocropped.video_selector.PhotoSelectorActivity;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class VideoMergeActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Installed before every test.
        MediaStoreProvider.install();
    }

    /** A clip as the picker hands it on: its whole length selected. */
    private MediaFolder.MediaItem clip(String name, String size, int seconds) throws Exception {
        String path = TestMedia.makeVideo(new File(folder.getRoot(), name), size, seconds, true).getPath();
        TestMedia.registerWithShadows(path);
        // The path, the name up to its first dot, and the length in ms as a string. The last two
        // arguments, 0 and seconds * 1000, give the whole clip as the selected range: 0 and 3000
        // for a 3 s clip.
        return new MediaFolder.MediaItem(path, name.substring(0, name.indexOf('.')), "", "" + seconds * 1000, 1L, "", 0, seconds * 1000);
    }

    private VideoMergeActivity open(MediaFolder.MediaItem... clips) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMergeActivity.class)
                .putParcelableArrayListExtra("selectVideos", new ArrayList<>(Arrays.asList(clips)));
        VideoMergeActivity activity = Robolectric.buildActivity(VideoMergeActivity.class, intent).setup().get();
        // Idling lets the list bind its rows before the tests read them.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(VideoMergeActivity activity) {
        return activity.findViewById(R.id.merge_RecydlerView);
    }

    private static List<MediaFolder.MediaItem> items(VideoMergeActivity activity) {
        return ((VideoMergeAdapter) list(activity).getAdapter()).getItems();
    }

    private static void dragEndThumbToTheMiddle(View row) {
        View bar = row.findViewById(R.id.merge_itmeTrimmerBar);
        // A press 5 px inside the bar's right edge grabs the end thumb, and the move to half the
        // width drags it there; for the 3 s clip that puts the end near 1.5 s.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 5, 10);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, 10);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, 10);
    }

    /** A finger's tap in the middle of a row of the list. */
    private static void tap(RecyclerView list, View row) {
        float x = row.getWidth() / 2f;
        // The touches go to the list, so y is measured from the row's top within the list.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // After each event the looper advances 20 ms, so long-press and drag timers can run
        // between events.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Presses merge; once ffmpeg has cut the clips (one after another, each cut's success starting
     * the next), tells the shadows what the cut files hold (as the device's extractor would read
     * them) before the screen picks its way to join them; returns what the save screen is started with.
     */
    private static Intent merge(VideoMergeActivity activity) throws Exception {
        // As many cut files must appear in the cache folder as there are clips before the cuts
        // count as done.
        int clips = items(activity).size();
        clickMerge(activity);
        FFmpeg ffmpeg = FFmpeg.getInstance(activity);
        long end = System.currentTimeMillis() + 60000;
        // The loop runs while a command is running or there are fewer cuts than clips, giving up
        // after 60 s. Between commands the main looper is idled, so a finished cut's success
        // callback can start the next cut.
        while ((ffmpeg.isFFmpegCommandRunning() || activity.getExternalCacheDir().listFiles().length < clips)
                && System.currentTimeMillis() < end) {
            if (!ffmpeg.isFFmpegCommandRunning()) {
                shadowOf(getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
        // Registers every file in the cache folder, the new cuts among them.
        for (File cut : activity.getExternalCacheDir().listFiles()) {
            TestMedia.registerWithShadows(cut.getPath());
        }
        // The join follows; the start of the save screen is the sign that it has ended, polled for
        // up to 120 s.
        TestMedia.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 120000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActionsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        return next;
    }

    private static void clickMerge(VideoMergeActivity activity) {
        ArrayList<View> found = new ArrayList<>();
        // The button is found by its merge text, and the first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.merge), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void sameSizeClipsMergeByCopyIntoTheSumOfTheirRanges() throws Exception {
        VideoMergeActivity activity = open(clip("a.mp4", "320x240", 3), clip("b.mp4", "320x240", 2));
        dragEndThumbToTheMiddle(list(activity).getChildAt(0));
        // Read back from the adapter's item, which the drag updates.
        long endMs = items(activity).get(0).getEndMs();
        // For a 3 s clip the end lands near the middle, so its remainder in ms lies between 300
        // and 700, e.g. 1512.
        assertTrue("" + endMs, endMs % 1000 >= 300 && endMs % 1000 <= 700);

        Intent next = merge(activity);

        String output = next.getStringExtra("selectedVideo");
        // The output goes to the VideoCut folder and is named after the first clip.
        assertTrue(output, output.endsWith("/VideoCut/a_merge.mp4"));
        // ffmpeg_concat.txt is left in EpVideos under the app's files folder after a join by copy.
        assertTrue(new File(activity.getFilesDir(), "EpVideos/ffmpeg_concat.txt").exists());
        TestMedia.Probe probe = TestMedia.probe(output);
        // The trimmed first clip plus all 2 s of the second: for example 1512 + 2000 = 3512 ms.
        assertEquals(endMs + 2000, probe.durationMs, 250);
        assertEquals(320, probe.width);
        // the join's progress ran against the length of the cut clips
        assertEquals(100, ((MaterialDialog) ShadowDialog.getLatestDialog()).getCurrentProgress());
    }

    @Test
    public void clipsOfOtherFormatsAndSizesAreScaledAndPaddedTo720Square() throws Exception {
        // A different container and size, 1 s each: both are scaled and padded to 720x720.
        VideoMergeActivity activity = open(clip("a.mp4", "320x240", 1), clip("b.mkv", "160x160", 1));

        String output = merge(activity).getStringExtra("selectedVideo");

        assertTrue(output, output.endsWith("/VideoCut/a_merge.mp4"));
        TestMedia.Probe probe = TestMedia.probe(output);
        assertEquals(720, probe.width);
        assertEquals(720, probe.height);
        assertEquals(2000, probe.durationMs, 300);
    }

    @Test
    public void aMergeNamedAfterAnEarlierOneDoesNotOverwriteIt() throws Exception {
        VideoMergeActivity activity = open(clip("a.mkv", "320x240", 1), clip("b.mp4", "160x160", 1));
        // An earlier a_merge.mp4 with known text already holds the name the merge would use.
        File earlier = new File(Environment.getExternalStorageDirectory(), "VideoCut/a_merge.mp4");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), "earlier".getBytes());

        String output = merge(activity).getStringExtra("selectedVideo");

        // The new output gets (1) added to its name, and the earlier file keeps its bytes.
        assertTrue(output, output.endsWith("/VideoCut/a_merge(1).mp4"));
        assertEquals("earlier", new String(Files.readAllBytes(earlier.toPath())));
    }

    @Test
    public void aTappedClipsThumbTakesThePreviewsStillFrameAway() throws Exception {
        VideoMergeActivity activity = open(clip("a.mp4", "320x240", 1), clip("b.mp4", "320x240", 2));
        RecyclerView list = list(activity);
        // Tapping the second row shows the preview's still frame.
        tap(list, list.getChildAt(1));
        View still = activity.findViewById(R.id.firstFrame);
        assertEquals(View.VISIBLE, still.getVisibility());

        View bar = list.getChildAt(1).findViewById(R.id.merge_itmeTrimmerBar);
        // A touch on that row's trimmer bar hides the still frame again.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 5, 10);

        assertEquals(View.GONE, still.getVisibility());
    }

    @Test
    public void aReorderChangesWhichClipComesFirst() throws Exception {
        VideoMergeActivity activity = open(clip("a.mp4", "320x240", 1), clip("b.mp4", "160x160", 1));
        RecyclerView list = list(activity);
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getHeight() / 2f;
        // a long press starts the drag; moving down past the second row swaps them
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Holding the press for a second lets the long press fire and start the drag.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Thirteen moves of a tenth of a row each carry the finger 1.3 rows down, past the middle
        // of the second row.
        for (int i = 1; i <= 13; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() / 10f);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + 1.3f * first.getHeight());

        // one format, two shapes: joined through MPEG-TS, and the result starts with the first clip's frames
        String output = merge(activity).getStringExtra("selectedVideo");

        // b is now first, so the output is named after it and takes its width of 160.
        assertTrue(output, output.endsWith("/VideoCut/b_merge.mp4"));
        // test1.ts lies beside the output when the join goes through MPEG-TS.
        assertTrue(new File(new File(output).getParent(), "test1.ts").exists());
        TestMedia.Probe probe = TestMedia.probe(output);
        assertEquals(160, probe.width);
        assertEquals(2000, probe.durationMs, 300);
    }

    @Test
    public void oneClipIsRefusedAndTheAddTileKeepsItForThePicker() throws Exception {
        MediaFolder.MediaItem only = clip("a.mp4", "320x240", 1);
        VideoMergeActivity activity = open(only);

        // With one clip, merging shows msg_add_two_videos, starts no screen and runs no ffmpeg
        // command.
        clickMerge(activity);

        assertEquals(activity.getString(R.string.msg_add_two_videos), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(FFmpeg.getInstance(activity).isFFmpegCommandRunning());

        // The row after the only clip is the add tile. Tapping it starts the picker with the paths
        // chosen so far and finishes this activity.
        tap(list(activity), list(activity).getChildAt(1));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Arrays.asList(only.getPath()), picker.getStringArrayListExtra("selectedPaths"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void aRowBoundAgainKeepsItsClipsRange() throws Exception {
        MediaFolder.MediaItem a = clip("a.mp4", "160x120", 2);
        // The same item five times; only the first row's range is dragged.
        VideoMergeActivity activity = open(a, a, a, a, a);
        RecyclerView list = list(activity);
        dragEndThumbToTheMiddle(list.getChildAt(0));
        long endMs = items(activity).get(0).getEndMs();
        assertTrue("" + endMs, endMs < 2000);

        // scrolled off and back, the first row is bound again from the recycled rows
        list.scrollBy(0, 10000);
        shadowOf(getMainLooper()).idle();
        list.scrollBy(0, -10000);
        shadowOf(getMainLooper()).idle();

        // The item keeps the dragged end, and the row's end label shows it formatted by
        // CommonUtils.formatDuration.
        assertEquals(endMs, items(activity).get(0).getEndMs());
        TextView end = list.getChildAt(0).findViewById(R.id.merge_itmeEndTime);
        assertEquals(CommonUtils.formatDuration(endMs), end.getText().toString());
    }
}
