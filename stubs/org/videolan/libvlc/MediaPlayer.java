// Stand-in for org.videolan.libvlc.MediaPlayer of libvlc-all, which needs Android's native
// libraries and a device to render on. It decodes no picture or sound: it keeps its media, state
// and time (which runs on the main Looper while playing, at the set rate), reports its length from
// the media, and sends Playing, Paused, TimeChanged and EndReached to its listener on the main
// thread.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

public class MediaPlayer {

    public static class Event {
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int EndReached = 0x109;
        public static final int TimeChanged = 0x10b;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final long TIME_CHANGED_INTERVAL_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private Media media;
    private EventListener eventListener;
    private boolean playing = false;
    private float rate = 1.0f;
    /** The time at playStartedAt, or the whole time while not playing. */
    private long time = 0;
    private long playStartedAt;
    private boolean layoutReported = false;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (getTime() >= getLength()) {
                time = getLength();
                playing = false;
                dispatch(Event.EndReached);
            } else {
                // This sends TimeChanged every 250 ms and never sends PositionChanged, which
                // libvlc sends alongside it.
                dispatch(Event.TimeChanged);
                handler.postDelayed(this, TIME_CHANGED_INTERVAL_MS);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    private void dispatch(int type) {
        if (eventListener != null) {
            eventListener.onEvent(new Event(type));
        }
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(type);
            }
        });
    }

    private void stopClock() {
        time = getTime();
        playing = false;
        handler.removeCallbacks(ticker);
    }

    public void setMedia(Media media) {
        stopClock();
        this.media = media;
        time = 0;
        layoutReported = false;
    }

    public Media getMedia() {
        return media;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    /**
     * Parses the media first if nobody has; plays from the start again once the end was reached.
     */
    public void play() {
        if (media == null || playing) {
            return;
        }
        if (media.getDuration() < 0) {
            media.parse();
        }
        if (time >= getLength()) {
            time = 0;
        }
        playing = true;
        playStartedAt = SystemClock.uptimeMillis();
        // Only Playing is sent here, while libvlc also sends Opening and other events on the way
        // to it.
        post(Event.Playing);
        handler.postDelayed(ticker, TIME_CHANGED_INTERVAL_MS);
        final Media.VideoTrack track = media.getVideoTrack();
        if (!layoutReported && track != null && vout.layoutListener != null) {
            layoutReported = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (vout.layoutListener != null) {
                        vout.layoutListener.onNewVideoLayout(vout, track.width, track.height, track.width,
                                track.height, track.sarNum, track.sarDen);
                    }
                }
            });
        }
    }

    public void pause() {
        if (playing) {
            stopClock();
            post(Event.Paused);
        }
    }

    /**
     * This sends no event, while libvlc's stop() sends Stopped.
     */
    public void stop() {
        stopClock();
        time = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        if (!playing) {
            return time;
        }
        long now = time + (long) ((SystemClock.uptimeMillis() - playStartedAt) * rate);
        return Math.min(now, getLength());
    }

    public void setTime(long time) {
        this.time = Math.max(0, Math.min(time, getLength()));
        playStartedAt = SystemClock.uptimeMillis();
    }

    public void setPosition(float position) {
        setTime((long) (position * getLength()));
    }

    /**
     * The media's duration in ms, or -1 without a parsed media.
     */
    public long getLength() {
        return media == null ? -1 : media.getDuration();
    }

    public void setRate(float rate) {
        time = getTime();
        playStartedAt = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return media == null ? null : media.getVideoTrack();
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    // Volume, aspect ratio and scale act on sound and picture, which the stand-in does not make.
    public void setVolume(int volume) {
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public void release() {
        stopClock();
        eventListener = null;
        media = null;
    }

    private static class Vout implements IVLCVout {
        private OnNewVideoLayoutListener layoutListener;

        // The views and window size only matter to a renderer, which the stand-in is not.
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setVideoView(TextureView videoTextureView) {
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            // This attaches even with no video view set, while libvlc throws IllegalStateException
            // then.
            layoutListener = onNewVideoLayoutListener;
        }

        @Override
        public void detachViews() {
            layoutListener = null;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }
    }
}
