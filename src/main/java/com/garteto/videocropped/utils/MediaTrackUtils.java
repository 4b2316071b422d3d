/*
 * Picks a track index from a MediaExtractor, first by a video/ MIME type or, as a fallback, by any
 * track that states both a width and a height.
 */
package com.garteto.videocropped.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * 查找视频轨道
 */
public class MediaTrackUtils {

    /**
     * 第一条 MIME 为 video/ 的轨道，没有时返回 -1
     */
    public static int findVideoTrack(MediaExtractor extractor) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            // Tracks without a MIME entry are skipped.
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 第一条带宽高的轨道，没有时返回 -1
     */
    public static int findFallbackTrack(MediaExtractor extractor) {
        // Matches tracks whose MIME does not start with video/, as long as both sizes are given.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.containsKey(MediaFormat.KEY_WIDTH) && format.containsKey(MediaFormat.KEY_HEIGHT)) {
                return i;
            }
        }
        return -1;
    }
}
