/*
 * Finds a video's display size and rotation as [width, height, rotate]. getVideoSize reads the
 * track format through MediaExtractor and swaps width and height for 90 or 270 degree rotation.
 * When no track is found, or anything throws, it falls back to readFrameSize. That method measures
 * a decoded frame and reads the rotation metadata. Both methods start from 720, 720, 0 defaults.
 */
package com.garteto.videocropped.utils;

import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.util.Log;

public class VideoSizeUtils {

	/**
	 * 获取视频长和宽。包含旋转角度
	 *
	 * @param videopath
	 * @return [width,height,rotate]
	 */
	public static int[] getVideoSize(String videopath, boolean frontCamera) {
		int[] sizes = new int[]{720, 720, 0};
		// A null path returns the defaults without creating a data source.
		if (videopath == null) {
			return sizes;
		}

		MediaExtractor videoExt = new MediaExtractor();
		try {
			videoExt.setDataSource(videopath);
			int track = MediaTrackUtils.findVideoTrack(videoExt);
			// -1 means no track matched; a second lookup is tried before falling back to a decoded
			// frame.
			if (track == -1) {
				track = MediaTrackUtils.findFallbackTrack(videoExt);
				if (track == -1) {
					Log.e("VideoUitls -- ", "videoExt ");

					return readFrameSize(videopath);
				}
			}
			MediaFormat format = videoExt.getTrackFormat(track);
			// A key that is absent from the format leaves its entry at 0, not at the 720 default.
			int width = 0;
			int height = 0;
			int rotate = 0;
			if (format.containsKey(MediaFormat.KEY_ROTATION)) {
				rotate = format.getInteger(MediaFormat.KEY_ROTATION);
			}
			if (format.containsKey(MediaFormat.KEY_WIDTH)) {
				width = format.getInteger(MediaFormat.KEY_WIDTH);
			}
			if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
				height = format.getInteger(MediaFormat.KEY_HEIGHT);
			}
			// 对旋转角度做特殊处理；
			if (rotate == 90 || rotate == 270) {
				// XOR swap with no temporary, so 1920x1080 at rotation 90 becomes 1080x1920.
				width = width ^ height;
				height = width ^ height;
				width = width ^ height;
			}
			Log.e("VideoUitls -- ", "getSize " + " width " + width + " height " + height
					+ " rotation " + rotate);
			sizes = new int[]{width, height, rotate};
		} catch (Exception e) {
			Log.e("VideoUitls -- ", "getSize Exception " + e.getMessage());
			// The fallback is evaluated before the finally block releases the extractor.
			return readFrameSize(videopath);
		} finally {
			videoExt.release();
		}
		return sizes;
	}

	/**
	 * 获取视频长和宽。包含旋转角度
	 *
	 * @param videopath
	 * @return [width,height,rotate]
	 */
	public static int[] readFrameSize(String videopath) {
		// Returns 720x720 with rotation 0 if anything below throws; a missing rotation counts as 0.
		int[] sizes = new int[]{720, 720, 0};

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videopath);
			// The time is in microseconds, so this asks for a frame near the start. Width and
			// height come from the bitmap, with no swap for rotation here.
			Bitmap bitmap = retriever.getFrameAtTime(2L);
			String degreeStr = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			int rotate = degreeStr != null ? Integer.parseInt(degreeStr) : 0;
			if (bitmap != null) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				bitmap.recycle();
				Log.e("VideoUitls -- ", "getBitmapSize  width " + width + " height " + height
						+ " rotation " + rotate);
				sizes = new int[]{width, height, rotate};
			} else {
				sizes = new int[]{720, 720, rotate};
			}
		} catch (Exception e) {
			Log.e("VideoUitls -- ", "getBitmapSize Exception " + e.getMessage());
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		return sizes;
	}

}
