package life.knowledge4.videotrimmer.utils;

import java.util.Locale;

public class TimeFormat {

    /**
     * Display label: 125000 ms gives "02:05" and 3723000 ms gives "1:02:03".
     */
    public static String formatTime(long timeMs) {
        // Truncates: 1999 ms shows "00:01".
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Minutes wrap at 60 only when hours are shown.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The form ffmpeg takes for -ss and -t, to the millisecond: 3723045 ms gives "01:02:03.045".
     */
    public static String formatFfmpegTime(long timeMs) {
        long totalSeconds = timeMs / 1000;
        // Hours never wrap; %02d is a minimum width, so 360000000 ms gives "100:00:00.000".
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60, timeMs % 1000);
    }
}
