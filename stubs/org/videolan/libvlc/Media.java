// Stand-in for org.videolan.libvlc.Media of libvlc-all, which needs Android's native libraries:
// a media file whose parse() hands on to ffprobe (found on PATH) for its duration and frame size.
package org.videolan.libvlc;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Media {

    public static class VideoTrack {
        /**
         * Holds only three of libvlc's eight orientation values, with the same numbers.
         */
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int LeftBottom = 5;
            public static final int RightTop = 6;
        }

        public int width;
        public int height;
        public int sarNum = 1;
        public int sarDen = 1;
        public int orientation = Orientation.TopLeft;
    }

    private final Uri uri;
    private long duration = -1;
    private VideoTrack videoTrack;

    /**
     * libVLC is ignored, unlike libvlc, where the media is made from the instance's native handle.
     */
    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /**
     * Reads the duration in ms and the first video stream's size, pixel aspect and rotation.
     */
    public boolean parse() {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "format=duration:stream=width,height,sample_aspect_ratio:stream_side_data=rotation",
                    "-of", "default=noprint_wrappers=1", uri.getPath()).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            VideoTrack track = new VideoTrack();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] entry = line.split("=", 2);
                if (entry.length < 2 || entry[1].equals("N/A")) {
                    continue;
                }
                switch (entry[0]) {
                    case "duration":
                        duration = Math.round(Double.parseDouble(entry[1]) * 1000);
                        break;
                    case "width":
                        track.width = Integer.parseInt(entry[1]);
                        break;
                    case "height":
                        track.height = Integer.parseInt(entry[1]);
                        break;
                    case "sample_aspect_ratio":
                        String[] sar = entry[1].split(":");
                        if (Integer.parseInt(sar[0]) > 0 && Integer.parseInt(sar[1]) > 0) {
                            track.sarNum = Integer.parseInt(sar[0]);
                            track.sarDen = Integer.parseInt(sar[1]);
                        }
                        break;
                    case "rotation":
                        // ffprobe gives the display rotation counterclockwise.
                        int clockwise = ((-Integer.parseInt(entry[1])) % 360 + 360) % 360;
                        track.orientation = clockwise == 90 ? VideoTrack.Orientation.LeftBottom
                                : clockwise == 270 ? VideoTrack.Orientation.RightTop : VideoTrack.Orientation.TopLeft;
                        break;
                }
            }
            if (track.width > 0 && track.height > 0) {
                videoTrack = track;
            }
            return process.waitFor() == 0 && duration >= 0;
        } catch (Exception e) {
            Log.e("Media", "ffprobe failed for " + uri, e);
            return false;
        }
    }

    /**
     * The duration in ms, or -1 until a parse found one.
     */
    public long getDuration() {
        return duration;
    }

    VideoTrack getVideoTrack() {
        return videoTrack;
    }

    /**
     * Frees nothing here, unlike libvlc, where release drops the native media.
     */
    public void release() {
    }
}
