/*
 * Groups the app's resource ids under the names the trimmer code uses, by kind: layouts, view ids
 * and icons. Each constant is just the matching R value, so renaming a resource means updating it
 * here too.
 */
package life.knowledge4.videotrimmer;

import com.lomotif.ydv.editor.R;

/**
 * The trimmer's resources, as aliases of the app's R values.
 */
public final class AppResources {

    public static final class LayoutRes {
        public static final int view_time_line_1 = R.layout.view_time_line_1;
    }

    public static final class IdRes {
        public static final int bottomTimeVideoView = R.id.bottomTimeVideoView;
        public static final int divide_timeLineBar = R.id.divide_timeLineBar;
        public static final int firstFrame = R.id.firstFrame;
        public static final int handlerTop = R.id.handlerTop;
        public static final int icon_video_play = R.id.icon_video_play;
        public static final int layout = R.id.layout;
        /**
         * The preview surface area; the sticker editor finds it inside the trimmer and maps its
         * size and position onto video pixels.
         */
        public static final int layout_surface_view = R.id.layout_surface_view;
        public static final int rl_jindu = R.id.rl_jindu;
        public static final int surface_stub = R.id.surface_stub;
        public static final int textEndTime = R.id.textEndTime;
        public static final int textLastTime = R.id.textLastTime;
        public static final int textStateTime = R.id.textStateTime;
        public static final int textTime = R.id.textTime;
        public static final int texture_stub = R.id.texture_stub;
        public static final int timeLineBar = R.id.timeLineBar;
        public static final int timeLineView = R.id.timeLineView;
        public static final int topTimeVideoView = R.id.topTimeVideoView;
        public static final int trimmerAVI = R.id.trimmerAVI;
        public static final int trimmerView = R.id.trimmerView;
        public static final int videoAllTime = R.id.videoAllTime;
        public static final int videoLoadeAVI = R.id.videoLoadeAVI;
        public static final int video_surface_frame = R.id.video_surface_frame;
        public static final int video_touch = R.id.video_touch;
    }

    /**
     * Both icons are mipmap resources despite the group's name.
     */
    public static final class DrawableRes {
        public static final int ic_play = R.mipmap.ic_play;
        public static final int ic_stop_play = R.mipmap.ic_stop_play;
    }
}
