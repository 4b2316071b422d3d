package com.garteto.videocropped.activity.editvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.garteto.videocropped.video_selector.MediaFolder;
import com.lomotif.ydv.editor.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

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

    @Test
    public void mergeScreenOpensWithTwoClipsAndAnAddTile() throws Exception {
        ArrayList<MediaFolder.MediaItem> clips = new ArrayList<>();
        clips.add(new MediaFolder.MediaItem(makeVideo("a.mp4"), "a", "", "2000", 1L, "", 0, 2000));
        clips.add(new MediaFolder.MediaItem(makeVideo("b.mp4"), "b", "", "2000", 2L, "", 0, 2000));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMergeActivity.class)
                .putParcelableArrayListExtra("selectVideos", clips);

        VideoMergeActivity activity = Robolectric.buildActivity(VideoMergeActivity.class, intent).setup().get();
        Thread.sleep(500);
        // The first clip's length comes back from the worker thread, then the preview resets at 2 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertFalse(activity.isFinishing());
        RecyclerView list = activity.findViewById(R.id.merge_RecydlerView);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
