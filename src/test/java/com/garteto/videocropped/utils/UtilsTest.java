/*
 * Checks the app's file-name, duration, date and video-size helpers against fixed inputs under
 * Robolectric. The size test gives the media extractor shadow a rotated AVC track and expects
 * width and height swapped for a quarter turn either way.
 */
package com.garteto.videocropped.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void fileNamesSplitIntoBaseNameAndExtension() {
        assertEquals("mp4", FileUtils.getExtension("/sdcard/VideoCut/a.b.mp4"));
        // A path with no dot gives the whole path back.
        assertEquals("/sdcard/noext", FileUtils.getExtension("/sdcard/noext"));
        assertEquals("mp4", CommonUtils.getExtension("/x/clip.mp4"));
        assertEquals("a.b", FileUtils.getFileBaseName("/sdcard/VideoCut/a.b.mp4"));
        assertEquals("", FileUtils.getFileBaseName("clip.mp4"));
        assertEquals("/x/clip", FileUtils.removeExtension("/x/clip.mp4"));
        assertTrue(FileUtils.isVideoFile("/x/CLIP.MP4"));
        assertFalse(FileUtils.isVideoFile("/x/song.mp3"));
    }

    @Test
    public void videoDirIsCreatedUnderExternalStorage() {
        File dir = FileUtils.getVideoDir(RuntimeEnvironment.getApplication());
        // Robolectric places external storage in a temporary directory, so the expected path is
        // built from it rather than written out.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoCut").getAbsolutePath(), dir.getAbsolutePath());
        assertTrue(dir.isDirectory());
    }

    @Test
    public void durationsAndDatesFormat() {
        assertEquals("00:00", CommonUtils.formatDuration(0));
        // 125000 ms is 2 min 5 s; from one hour on an hours field is added without padding, so
        // 3723000 ms gives 1:02:03.
        assertEquals("02:05", CommonUtils.formatDuration(125000));
        assertEquals("1:02:03", CommonUtils.formatDuration(3723000));
        long stamp = 1700000000000L;
        // The expected strings come from SimpleDateFormat in the default zone, so the checks hold
        // in any time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(stamp)), CommonUtils.formatDay(stamp));
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(stamp)), CommonUtils.formatTime(stamp, "HH:mm"));
        assertEquals("1", FileUtils.formatSize(1572864L));
    }

    @Test
    public void aVideoTurnedAQuarterEitherWayGivesItsSizeAsShown() {
        for (int rotation : new int[]{90, 270}) {
            // A separate path per rotation keeps the two registered tracks apart.
            String path = "/x/turned" + rotation + ".mp4";
            MediaFormat video = MediaFormat.createVideoFormat("video/avc", 320, 240);
            video.setInteger(MediaFormat.KEY_ROTATION, rotation);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
            // The result holds shown width, shown height and rotation: 320x240 turned a quarter
            // gives 240, 320.
            assertArrayEquals(new int[]{240, 320, rotation}, VideoSizeUtils.getVideoSize(path, false));
        }
    }
}
