/*
 * Robolectric tests for the cut editor (type 1). The trimmer's range is set through
 * onRangeSeekChanged, ranges are added as clips to a list, rows are deleted through a confirm
 * dialog, and cutVideoAction writes the result. One test cuts a single range and checks that
 * ffmpeg refuses a second command while the cut runs. The other checks that the joined output
 * holds only the clips left after deletes, in the list's order.
 */
package com.garteto.videocropped.activity.editvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garteto.videocropped.testing.TestMedia;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Drags the trimmer's end thumb to the given share of the 2 s video and adds the range as a clip. */
    private static void addClip(VideoCutActivity cut, int endPercent) throws Exception {
        // Thumb 1 is the end. On a fresh trimmer the start stays at 0, so an endPercent of 50 of
        // the 2 s video gives a 1 s clip.
        cut.videoTrimmer.onRangeSeekChanged(1, endPercent);
        cut.addCutAction(null);
        // Runs the main-looper work that the add posted, so the new row exists before the next
        // step.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the delete mark of the row at the position and confirms. */
    private static void deleteRow(RecyclerView list, int position) {
        // The row must be laid out for findViewHolderForAdapterPosition to return a holder. The
        // delete tap opens a MaterialDialog, and its positive button confirms.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.delete_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void cutsTheTrimmersRange() throws Exception {
        VideoCutActivity cut = Editors.open(VideoCutActivity.class, Editors.video(folder.getRoot()), 1);
        // A start at 15% and an end at 90% of 2 s select 0.3 s to 1.8 s, the 1.5 s that the
        // duration check expects.
        cut.videoTrimmer.onRangeSeekChanged(0, 15);
        cut.videoTrimmer.onRangeSeekChanged(1, 90);
        cut.cutVideoAction(null);
        // ffmpeg runs one command at a time: another given meanwhile is refused
        try {
            // Any command will do here; only the refusal matters.
            FFmpeg.getInstance(cut).execute(new String[]{"-version"}, new ExecuteBinaryResponseHandler());
            fail();
        } catch (FFmpegCommandAlreadyRunningException expected) {
        }

        String saved = Editors.saved(cut, 1);
        assertEquals("clip_0_1.mp4", new File(saved).getName());
        // The cut should last 1.5 s, within 250 ms.
        assertEquals(1500, TestMedia.probe(saved).durationMs, 250);
    }

    @Test
    public void joinsTheClipsLeftAfterDeletesInTheListsOrder() throws Exception {
        VideoCutActivity cut = Editors.open(VideoCutActivity.class, Editors.video(folder.getRoot()), 1);
        RecyclerView list = cut.findViewById(R.id.recycler_view);
        // With no range picked, adding is refused with the please_pick_time toast and no row
        // appears.
        cut.addCutAction(null);
        assertEquals(cut.getString(R.string.please_pick_time), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        addClip(cut, 50);   // A, 1 s
        addClip(cut, 50);   // B, 1 s
        addClip(cut, 100);  // C, 2 s
        // Row 0 is A, so A goes first, leaving B, C.
        deleteRow(list, 0); // A
        addClip(cut, 70);   // D, 1.4 s, under a name of its own
        // Row 0 is now B, whose holder was bound while it was at position 1.
        deleteRow(list, 0); // B, bound while it was second
        // Only C (2 s) and D (1.4 s) remain, so the joined video should last 2 + 1.4 = 3.4 s.
        assertEquals(2, list.getAdapter().getItemCount());
        cut.cutVideoAction(null);

        assertEquals(3400, TestMedia.probe(Editors.saved(cut, 1)).durationMs, 250);
    }
}
