package com.garteto.videocropped.activity.editvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.garteto.videocropped.constans.BackgroundMusic;
import com.garteto.videocropped.utils.FileUtils;
import com.lomotif.ydv.editor.R;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer_1;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MergeAndMusicScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String makeVideo(String name) throws Exception {
        File video = new File(folder.getRoot(), name);
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-shortest", video.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return video.getPath();
    }

    /** Runs the main looper until the screen's worker thread has posted back, at most 10 s. */
    private static void idleUntil(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void musicScreenOpensWithThePresetTracksCopiedOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMusicActivity.class)
                .putExtra("selectedVideo", makeVideo("v.mp4"));

        VideoMusicActivity activity = Robolectric.buildActivity(VideoMusicActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.musicRecycler);
        idleUntil(list);

        assertFalse(activity.isFinishing());
        K4LVideoTrimmer_1 trimmer = activity.findViewById(R.id.videomerge_timeLine_1);
        assertEquals(2000, trimmer.getVideoDuration(), 100);
        // local, no music, original sound and the five presets
        assertEquals(8, list.getAdapter().getItemCount());
        File musicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        for (String name : BackgroundMusic.musicFiles) {
            assertTrue(name, new File(musicDir, FileUtils.removeExtension(name) + ".m4a").length() > 0);
        }
    }
}
