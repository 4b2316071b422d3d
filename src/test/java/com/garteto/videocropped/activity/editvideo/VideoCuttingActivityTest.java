/*
 * Robolectric tests for the crop and rotate editor (type 5). A ratio is picked by a click on a
 * grid cell and the rotation buttons turn the picture. cuttingVideoAction followed by a name
 * writes name.mp4, whose frame size or pixels are then checked. open also keeps the source file in
 * the video field for the pixel comparison. The last test covers an empty name that is refused,
 * and a return button pressed after a rotation, which leaves nothing chosen so nothing is written.
 */
package com.garteto.videocropped.activity.editvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.garteto.videocropped.testing.TestMedia;
import com.garteto.videocropped.utils.FileUtils;
import com.lomotif.ydv.editor.R;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoCuttingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File video;

    private VideoCuttingActivity open() throws Exception {
        // Kept so that the 180° test can compare the result's pixels with the source's.
        video = Editors.video(folder.getRoot());
        return Editors.open(VideoCuttingActivity.class, video, 5);
    }

    /** Picks the ratio cell (1 is 1:1), as a tap on the grid does. */
    private static void ratio(VideoCuttingActivity cutting, int position) {
        GridView grid = cutting.findViewById(R.id.home_grid);
        // performItemClick with a null view calls the grid's item-click listener with the position
        // as both the position and the id.
        grid.performItemClick(null, position, position);
    }

    private static TestMedia.Probe save(VideoCuttingActivity cutting, String name) throws Exception {
        // cuttingVideoAction asks for a name and Editors.name supplies it; the file is written
        // under that name with .mp4 added.
        cutting.cuttingVideoAction(null);
        Editors.name(name);
        String saved = Editors.saved(cutting, 5);
        assertEquals(name + ".mp4", new File(saved).getName());
        return TestMedia.probe(saved);
    }

    @Test
    public void ratioOneToOneGivesASquareFrame() throws Exception {
        VideoCuttingActivity cutting = open();
        ratio(cutting, 1);
        TestMedia.Probe probe = save(cutting, "square");
        // The 1:1 crop comes out at 500 pixels on each side, larger than the 320x240 source.
        assertEquals(500, probe.width);
        assertEquals(500, probe.height);
    }

    @Test
    public void rotation90SwapsWidthAndHeight() throws Exception {
        VideoCuttingActivity cutting = open();
        cutting.findViewById(R.id.rotation_90).performClick();
        TestMedia.Probe probe = save(cutting, "turned");
        // The 320x240 source comes out 240 wide and 320 high.
        assertEquals(240, probe.width);
        assertEquals(320, probe.height);
    }

    @Test
    public void rotation180AndARatioTurnThePictureOverAnEarlierIntermediateFile() throws Exception {
        VideoCuttingActivity cutting = open();
        // An empty rotate.mp4 left in the video folder checks that the rotation writes its
        // intermediate file over the old one instead of reusing it; createNewFile is true only if
        // the file did not exist.
        assertTrue(new File(FileUtils.getVideoDir(cutting), "rotate.mp4").createNewFile());
        cutting.findViewById(R.id.rotation_180).performClick();
        ratio(cutting, 1);
        assertEquals(500, save(cutting, "both").width);

        // Editors.grey gives a frame as an array of grey values. A 180° turn reverses the pixel
        // order, so result value i must match source value length-1-i, to within 16.
        int[] source = Editors.grey(video.getPath());
        int[] result = Editors.grey(new File(FileUtils.getVideoDir(cutting), "both.mp4").getPath());
        for (int i = 0; i < source.length; i++) {
            assertEquals(source[source.length - 1 - i], result[i], 16);
        }
    }

    @Test
    public void anEmptyNameIsRefusedAndNothingChosenWritesNothing() throws Exception {
        VideoCuttingActivity cutting = open();
        cutting.cuttingVideoAction(null);
        Editors.name("");
        // An empty name gets the file_not_empty toast and no save.
        assertEquals(cutting.getString(R.string.file_not_empty), ShadowToast.getTextOfLatestToast());

        cutting.findViewById(R.id.rotation_90).performClick();
        cutting.findViewById(R.id.return_btn).performClick();
        cutting.cuttingVideoAction(null);
        Editors.name("nothing");
        // After return_btn there is nothing to apply, so giving a name just finishes the activity
        // and the video folder stays empty.
        assertTrue(cutting.isFinishing());
        assertEquals(0, FileUtils.getVideoDir(cutting).list().length);
    }
}
