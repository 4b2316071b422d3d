/*
 * Makes test clips by running ffmpeg, reads them back with ffprobe into a Probe, and passes what
 * was read to Robolectric's metadata retriever and media extractor shadows, so app code asking the
 * platform about a file gets values that match the real file. Each external command must exit with
 * 0 or the test fails. idleUntil runs the main looper between short sleeps so that results posted
 * by the app's background threads get delivered while the test waits.
 */
package com.garteto.videocropped.testing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Test media made and read with ffmpeg and ffprobe, and the waiting that the app's worker threads need. */
public final class TestMedia {

    private TestMedia() {
    }

    /** Runs a command to its end and fails the test if it fails. */
    public static void run(String... command) throws Exception {
        // The command's error output is merged into its output, which goes to the test's own log;
        // waitFor blocks with no timeout.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        assertEquals(Arrays.toString(command), 0, process.waitFor());
    }

    /** A test-pattern video of the given size ("320x240") and length, with a sine tone unless silent. */
    public static File makeVideo(File file, String size, double seconds, boolean withAudio) throws Exception {
        file.getParentFile().mkdirs();
        // testsrc draws a moving pattern at 25 frames per second for the given number of seconds.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y",
                "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25:duration=" + seconds));
        if (withAudio) {
            // -shortest ends the file with the shorter input, so picture and tone have the same
            // length.
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-shortest"));
        }
        // The container and codecs follow the extension of the file's name.
        command.addAll(Arrays.asList("-pix_fmt", "yuv420p", file.getPath()));
        run(command.toArray(new String[0]));
        return file;
    }

    /** A sine tone of the given length; the container follows the file's extension. */
    public static File makeAudio(File file, double seconds) throws Exception {
        file.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, file.getPath());
        return file;
    }

    /** What ffprobe says of a file. */
    public static final class Probe {
        /**
         * Rounded from ffprobe's seconds, e.g. 2.002 gives 2002.
         */
        public long durationMs;
        public int width;
        public int height;
        /**
         * From the stream's rotate tag; 0 when the tag is absent.
         */
        public int rotation;
        public boolean hasVideo;
        public boolean hasAudio;
    }

    public static Probe probe(String path) throws Exception {
        // default=nw=1 prints one key=value per line without section wrappers; stream tags come
        // out as TAG:rotate.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=duration:stream=codec_type,width,height:stream_tags=rotate", "-of", "default=nw=1", path)
                .redirectErrorStream(true).start();
        Probe probe = new Probe();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] pair = line.split("=", 2);
                // Lines without = and N/A values are skipped, so a missing field keeps its default
                // of 0 or false.
                if (pair.length < 2 || pair[1].equals("N/A")) {
                    continue;
                }
                switch (pair[0]) {
                    case "duration": probe.durationMs = Math.round(Double.parseDouble(pair[1]) * 1000); break;
                    // OR-ing means one matching stream is enough, whatever the order of the
                    // streams.
                    case "codec_type": probe.hasVideo |= pair[1].equals("video"); probe.hasAudio |= pair[1].equals("audio"); break;
                    // With several video streams, the last one listed sets width and height.
                    case "width": probe.width = Integer.parseInt(pair[1]); break;
                    case "height": probe.height = Integer.parseInt(pair[1]); break;
                    case "TAG:rotate": probe.rotation = Integer.parseInt(pair[1]); break;
                    default: break;
                }
            }
        }
        // The exit code is checked after all output is read, so the process cannot block on a full
        // pipe.
        assertEquals("ffprobe " + path, 0, process.waitFor());
        return probe;
    }

    /**
     * Tells Robolectric's MediaMetadataRetriever and MediaExtractor what the device's would read
     * from the file: its length, size and tracks, and a plain frame at every millisecond.
     */
    public static Probe registerWithShadows(String path) throws Exception {
        Probe probe = probe(path);
        // Values are stored as strings, the form in which the retriever hands them back.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + probe.durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + probe.width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + probe.height);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + probe.rotation);
        if (probe.hasVideo) {
            // Math.max(1, …) keeps createBitmap from receiving a zero size when ffprobe gave no
            // dimensions.
            Bitmap frame = Bitmap.createBitmap(Math.max(1, probe.width), Math.max(1, probe.height), Bitmap.Config.ARGB_8888);
            // One frame per millisecond up to and including the end, e.g. 2001 frames for a 2000
            // ms clip; addFrame takes microseconds, hence ms * 1000.
            for (long ms = 0; ms <= probe.durationMs; ms++) {
                ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
            }
            // Tracks are always registered as AVC video and AAC audio whatever the file holds;
            // only the presence of each track, the size and the rotation come from the probe.
            MediaFormat video = MediaFormat.createVideoFormat("video/avc", probe.width, probe.height);
            video.setInteger(MediaFormat.KEY_ROTATION, probe.rotation);
            // The sample data is empty, so reading samples from these tracks yields nothing.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
        }
        if (probe.hasAudio) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                    MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), new byte[0]);
        }
        return probe;
    }

    /** Runs the main looper until the condition holds, while worker threads and ffmpeg go on; fails after the timeout. */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // A wall-clock deadline; a condition that already holds returns at once without idling.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
            // Runs what is queued on the main looper, delivering results that worker threads
            // posted there.
            shadowOf(getMainLooper()).idle();
        }
    }
}
