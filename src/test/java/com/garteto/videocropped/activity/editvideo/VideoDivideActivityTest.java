/*
 * Robolectric test for the divide editor (type 6), which splits the video at the trimmer's start
 * thumb into the given name and that name plus _divide. It tries an empty name, then a name whose
 * _divide file already exists, then a valid name. Finally it checks the intent to MyVideoActivity
 * and the lengths of the two parts.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garteto.videocropped.testing.TestMedia;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.video_editer.MyVideoActivity;
import com.lomotif.ydv.editor.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoDivideActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void splitsAtTheBarIntoTwoNamedPartsThenMyVideosMarksThem() throws Exception {
        VideoDivideActivity divide = Editors.open(VideoDivideActivity.class, Editors.video(folder.getRoot()), 6);
        File dir = FileUtils.getVideoDir(divide);
        // Because taken_divide.mp4 already exists, the name taken must be refused with
        // same_file_name, and taken.mp4 must not be written either.
        assertTrue(new File(dir, "taken_divide.mp4").createNewFile());
        // The bar at 65% of the 2 s video puts the split at 1.3 s.
        divide.videoTrimmer.onRangeSeekChanged(0, 65);

        divide.divideVideoAction(null);
        Editors.name("");
        assertEquals(divide.getString(R.string.file_not_empty), ShadowToast.getTextOfLatestToast());
        divide.divideVideoAction(null);
        Editors.name("taken");
        assertEquals(divide.getString(R.string.same_file_name), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "taken.mp4").exists());

        divide.divideVideoAction(null);
        Editors.name("part");
        Intent myVideos = Editors.next(divide);
        assertEquals(MyVideoActivity.class.getName(), myVideos.getComponent().getClassName());
        // The intent to MyVideoActivity carries a SelectedCount of 2, one for each new part.
        assertEquals(2, myVideos.getIntExtra("SelectedCount", 0));
        long first = TestMedia.probe(new File(dir, "part.mp4").getPath()).durationMs;
        long second = TestMedia.probe(new File(dir, "part_divide.mp4").getPath()).durationMs;
        // The first part ends at the 1.3 s split.
        assertEquals(1300, first, 250);
        // Together the parts cover the whole 2 s, within 250 ms.
        assertEquals(2000, first + second, 250);
    }
}
