/*
 * Robolectric tests for the sticker editor (type 8), run with native graphics on a 360x640 dp
 * xhdpi screen so views get real sizes and bitmaps. A sticker is added by tapping a category tab
 * and then an icon; each sticker gets a row with a range bar in the sticker list, and
 * filterVideoAction burns the stickers into clip_sticker.mp4 before starting SaveActionsActivity.
 * The first test checks that after one sticker is deleted the others keep their own ranges, both
 * in their rows and in frames of the saved video compared pixel by pixel through ffmpeg. The
 * second checks that deleting the only sticker leaves nothing to save; the third, that blank text
 * draws nothing and takes no touch.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.ContainerView;
import com.garteto.videocropped.TextStickerView;
import com.garteto.videocropped.activity.View.StickerRangeSeekBarView;
import com.garteto.videocropped.testing.MediaStoreProvider;
import com.garteto.videocropped.testing.TestMedia;
import com.garteto.videocropped.utils.FileUtils;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoFilterActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VideoFilterActivity open(File video) throws Exception {
        // Lets the Robolectric shadows report the file's media data, from which the activity
        // learns the duration.
        TestMedia.registerWithShadows(video.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoFilterActivity.class)
                .putExtra("selectedVideo", video.getPath()).putExtra("type", 8);
        // setup takes the activity through create, start and resume. The duration is filled in
        // only later, so the helper polls until it is positive, for up to 60 s.
        final VideoFilterActivity activity = Robolectric.buildActivity(VideoFilterActivity.class, intent).setup().get();
        TestMedia.idleUntil(() -> activity.duration > 0, 60000);
        return activity;
    }

    /** Taps a category tab, then the icon at the given place of its grid. */
    private static void tapIcon(VideoFilterActivity activity, int category, int icon) {
        RecyclerView categories = activity.findViewById(R.id.sticker_recycler_view);
        // getChildAt counts laid-out children, not adapter positions; the two agree here because
        // the tab list is not scrolled.
        categories.getChildAt(category).findViewById(R.id.img).performClick();
        GridView grid = activity.findViewById(R.id.icon_grid);
        grid.performItemClick(null, icon, icon);
        // Runs the posted work that adds the sticker and its row.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x) {
        // Every touch is at y 10; only x is varied, since the thumbs move along the bar.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The range bar of a sticker row, scrolled into view. */
    private static StickerRangeSeekBarView bar(RecyclerView rows, int row) {
        // Scrolling first makes sure the row is laid out, because findViewHolderForAdapterPosition
        // returns null for rows that are not.
        rows.scrollToPosition(row);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.timeLineBar);
    }

    /** The range a bar shows, in whole seconds of a 6 s video. */
    private static String shownRange(StickerRangeSeekBarView bar) {
        // Thumb values are percentages of the bar, so times 6 / 100 gives seconds: a value of 66.7
        // shows as 4.
        return Math.round(bar.getThumbs().get(0).getValue() * 6 / 100) + "-" + Math.round(bar.getThumbs().get(1).getValue() * 6 / 100);
    }

    /** Drags a range bar's thumb (0 start, 1 end) from its place to the given share of the bar. */
    private static void dragThumb(StickerRangeSeekBarView bar, int thumb, float share) {
        int thumbWidth = 2 * 16; // ic_leftdrag at xhdpi
        // A thumb's position is its left edge; adding half the width presses its middle.
        float from = bar.getThumbs().get(thumb).getPosition() + thumbWidth / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, from);
        // The track is the bar's width less one thumb. For a 632 px bar, a share of 1/3 lands at
        // 1/3 * 600 + 16 = 216.
        touch(bar, MotionEvent.ACTION_MOVE, share * (bar.getWidth() - thumbWidth) + thumbWidth / 2f);
        touch(bar, MotionEvent.ACTION_UP, share * (bar.getWidth() - thumbWidth) + thumbWidth / 2f);
    }

    /** How many pixels of the frame at the given second differ clearly between the two videos. */
    private int changedPixels(File a, File b, String second) throws Exception {
        byte[][] frames = new byte[2][];
        File[] videos = {a, b};
        for (int i = 0; i < 2; i++) {
            File raw = folder.newFile();
            // -ss before -i seeks to the given second. One frame is written as raw 8-bit grey, so
            // each byte is one pixel.
            TestMedia.run("ffmpeg", "-v", "error", "-y", "-ss", second, "-i", videos[i].getPath(), "-frames:v", "1",
                    "-f", "rawvideo", "-pix_fmt", "gray", raw.getPath());
            frames[i] = Files.readAllBytes(raw.toPath());
        }
        int changed = 0;
        for (int i = 0; i < frames[0].length; i++) {
            // & 0xff reads the bytes as unsigned. A pixel counts as changed only when the two
            // values differ by more than 40.
            changed += Math.abs((frames[0][i] & 0xff) - (frames[1][i] & 0xff)) > 40 ? 1 : 0;
        }
        return changed;
    }

    @Test
    public void afterADeleteEachStickerKeepsItsOwnRangeInItsRowAndTheSavedVideo() throws Exception {
        MediaStoreProvider.install();
        // 6 s of 320x240 with audio, so each sixth of a range bar is one second.
        File video = TestMedia.makeVideo(new File(folder.getRoot(), "clip.mp4"), "320x240", 6, true);
        VideoFilterActivity activity = open(video);
        ContainerView container = activity.findViewById(R.id.container_view);
        RecyclerView rows = activity.findViewById(R.id.add_sticker_recycler_view);

        // Picture A in 0-2 s, picture B in 4-6 s, the text in 1-3 s; only A is drawn, so the close
        // icon at its top left corner is A's alone
        tapIcon(activity, 1, 0);
        // A's end thumb goes to 1/3, which is 2 s.
        dragThumb(bar(rows, 0), 1, 1 / 3f);
        container.draw(new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888)));
        tapIcon(activity, 2, 0);
        // B's start thumb goes to 2/3, which is 4 s; its end stays at 6 s.
        dragThumb(bar(rows, 1), 0, 2 / 3f);
        tapIcon(activity, 0, 0);
        // Icon 0 of category 0 asks for the text in a dialog; its positive button adds the text
        // sticker as the third row.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Sticker");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The text's start goes to 1/6 and its end to 1/2, that is 1 s to 3 s.
        dragThumb(bar(rows, 2), 0, 1 / 6f);
        dragThumb(bar(rows, 2), 1, 1 / 2f);

        // A's icons are hidden since B came, so its close icon answers only once A is selected again
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 120, 0));
        // The first press at 120,120 removes nothing, so all three stickers remain.
        assertEquals(3, container.getChildCount());
        // A down and up at 150,150, inside A, selects A again.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0));
        // The same press at 120,120 now hits A's close icon.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 120, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With A gone, B moves up to row 0 and the text to row 1, and each bar still shows its own
        // sticker's range.
        assertEquals(2, container.getChildCount());
        assertEquals("4-6", shownRange(bar(rows, 0)));
        assertEquals("1-3", shownRange(bar(rows, 1)));

        // B now starts at 5 s
        dragThumb(bar(rows, 0), 0, 5 / 6f);
        // Saving runs ffmpeg; the test waits up to 120 s for the activity to finish.
        activity.filterVideoAction(null);
        TestMedia.idleUntil(activity::isFinishing, 120000);

        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActionsActivity.class.getName(), saved.getComponent().getClassName());
        // The editor passes on the type 8 it was opened with.
        assertEquals(8, saved.getIntExtra("type", 0));
        File output = new File(saved.getStringExtra("selectedVideo"));
        assertEquals(new File(FileUtils.getVideoDir(activity), "clip_sticker.mp4"), output);
        // Stickers leave the 6 s length unchanged, within 100 ms.
        assertEquals(6000, TestMedia.probe(output.getPath()).durationMs, 100);
        // At 2 s only the text (1-3 s) shows, and at 5.5 s only B (5-6 s); each frame must differ
        // in more than 100 pixels.
        assertTrue(changedPixels(video, output, "2") > 100);
        assertTrue(changedPixels(video, output, "5.5") > 100);
        // Outside both ranges only the re-encoding's noise is left
        assertTrue(changedPixels(video, output, "0.5") < 20);
        // 0.5 s lies in the deleted A's old range and 4.5 s in B's range from before it was moved
        // to start at 5 s, so neither frame may show a sticker.
        assertTrue(changedPixels(video, output, "4.5") < 20);
    }

    @Test
    public void aDeletedStickerLeavesNothingToSave() throws Exception {
        // A 2 s clip is enough here, since nothing is saved.
        File video = TestMedia.makeVideo(new File(folder.getRoot(), "clip.mp4"), "320x240", 2, true);
        VideoFilterActivity activity = open(video);
        // Category 2, icon 0 adds a picture sticker and its single row.
        tapIcon(activity, 2, 0);
        ContainerView container = activity.findViewById(R.id.container_view);
        RecyclerView rows = activity.findViewById(R.id.add_sticker_recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());

        // The close icon sits at the sticker's top left corner once it is drawn
        container.draw(new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888)));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 120, 0);
        // One down on the close icon removes the sticker and its row, because the only sticker is
        // still the selected one.
        container.dispatchTouchEvent(down);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());
        assertEquals(0, rows.getAdapter().getItemCount());

        // With no stickers left, saving shows msg_nothing, keeps the activity open and writes no
        // clip_sticker.mp4.
        activity.filterVideoAction(null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.msg_nothing), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(new File(FileUtils.getVideoDir(activity), "clip_sticker.mp4").exists());
    }

    @Test
    public void aBlankTextStickerDrawsNothingAndTakesNoTouch() {
        // Built straight on the application context, with no activity.
        TextStickerView text = new TextStickerView(RuntimeEnvironment.getApplication());
        // Text made only of spaces counts as blank.
        text.setText("   ");
        text.layout(0, 0, 400, 400);
        Bitmap shown = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(shown));
        // sameAs against a fresh, fully transparent bitmap of the same size shows that nothing was
        // drawn.
        assertTrue(shown.sameAs(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // A false return on the down event means the view takes no touch, so the touch can go to
        // the views beneath it.
        assertFalse(text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0)));
    }
}
