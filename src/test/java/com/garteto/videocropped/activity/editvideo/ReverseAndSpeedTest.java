/*
 * Robolectric tests for the reverse and speed editors. Each opens its activity on a generated clip
 * through Editors and checks the saved file with TestMedia.probe. The reverse tests run
 * replayVideoAction, wait for the next button to show, then click it so the result is saved; a
 * minute-long clip is refused and nothing is written. The speed test sets the seek bar, checks the
 * label and the parsing of ffmpeg's progress lines, then runs speedVideoAction and checks that the
 * output lasts half as long.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garteto.videocropped.testing.MediaStoreProvider;
import com.garteto.videocropped.testing.TestMedia;
import com.garteto.videocropped.utils.FileUtils;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReverseAndSpeedTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reverseWritesACopyOfTheSameLengthThenNextSavesIt() throws Exception {
        // Type 4 is passed both to open and to Editors.saved below. The clip from Editors.video
        // lasts 2 s, the length the duration check expects.
        VideoReplayActivity reverse = Editors.open(VideoReplayActivity.class, Editors.video(folder.getRoot()), 4);
        final View next = reverse.findViewById(R.id.next_btn);
        reverse.replayVideoAction(null);
        // Reversing ends asynchronously; the next button turning visible is the sign that it has
        // finished, polled for up to 60 s.
        TestMedia.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return next.getVisibility() == View.VISIBLE;
            }
        }, 60000);
        // the reversed clip stays on screen to be reviewed
        assertEquals(View.VISIBLE, reverse.videoTrimmer.getVisibility());
        // The reversed copy is saved only after this click, named after the source with a _replay
        // suffix.
        next.performClick();

        String saved = Editors.saved(reverse, 4);
        assertEquals("clip_replay.mp4", new File(saved).getName());
        TestMedia.Probe probe = TestMedia.probe(saved);
        assertTrue(probe.hasAudio);
        // A reversed copy keeps the source's 2 s length, to within 150 ms.
        assertEquals(2000, probe.durationMs, 150);
    }

    @Test
    public void reverseRefusesAMinuteAndNextWantsAResult() throws Exception {
        MediaStoreProvider.install();
        // A 60 s, 64x48 clip with audio: long enough for the reverse editor to turn it away.
        File minute = TestMedia.makeVideo(new File(folder.getRoot(), "minute.mp4"), "64x48", 60, true);
        VideoReplayActivity reverse = Editors.open(VideoReplayActivity.class, minute, 4);
        // Pressing next before any reverse has run gives the msg_nothing toast instead of a save.
        reverse.goNext(null);
        assertEquals(reverse.getString(R.string.msg_nothing), ShadowToast.getTextOfLatestToast());
        reverse.replayVideoAction(null);
        // The refusal comes as a toast; the activity stays open and the video folder stays empty.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1分钟"));
        assertFalse(reverse.isFinishing());
        assertEquals(0, FileUtils.getVideoDir(reverse).list().length);
    }

    @Test
    public void speed2xHalvesTheLength() throws Exception {
        // Type 7 opens the speed editor on the same 2 s clip.
        VideoSpeedActivity speed = Editors.open(VideoSpeedActivity.class, Editors.video(folder.getRoot()), 7);
        ((SeekBar) speed.findViewById(R.id.speed_seek_bar)).setProgress(70);
        // At progress 70 the label reads 2x, the speed that speedVideoAction then applies.
        assertEquals("2x", ((TextView) speed.findViewById(R.id.speed_txt)).getText().toString());
        // The progress reads ffmpeg's time= field, whose two fraction digits are hundredths.
        assertEquals(65.4f, speed.parseProgressSeconds("frame=9 time=00:01:05.40 bitrate=1kbits/s"), 0.001f);
        // Before the first frame ffmpeg may give no time.
        assertEquals(0f, speed.parseProgressSeconds("frame=0 size=0kB time=N/A bitrate=N/A speed=N/A"), 0f);
        speed.speedVideoAction(null);

        TestMedia.Probe probe = TestMedia.probe(Editors.saved(speed, 7));
        assertTrue(probe.hasAudio);
        // At 2x the 2 s clip comes out at about 1 s, within 150 ms, and keeps its audio.
        assertEquals(1000, probe.durationMs, 150);
    }
}
