/*
 * Fills the view with a row of square video frames, each as wide as the view is high, and redraws
 * once they are loaded. setVideo and a width change both call loadFrames, which copies the size
 * and uri, reads frames on a new thread with MediaMetadataRetriever, and posts the list back to
 * the main thread. loadGeneration is shared by both threads: each load takes a new number and
 * release raises it too. A worker stops reading, and its result is dropped, once that number has
 * moved on.
 */
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of the video's frames across the view's width, one square frame per view height.
 * Frames are read off the main thread; the load finish listener is called on the main thread.
 */
public class TimeLineView extends View {

    private static final String TAG = TimeLineView.class.getSimpleName();

    public interface OnLoadFinishListener {
        void onLoadFinish(Context context, boolean success);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri videoUri;
    private OnLoadFinishListener loadFinishListener;
    private List<Bitmap> frames = new ArrayList<>();
    /**
     * Raised on every new load and on release, so an older load's result is dropped.
     */
    private volatile int loadGeneration = 0;

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideo(Uri uri) {
        videoUri = uri;
        loadFrames();
    }

    public void setmOnTimeLineViewLoadFinishListener(OnLoadFinishListener listener) {
        loadFinishListener = listener;
    }

    /**
     * Stops loading and frees the frames.
     */
    public void release() {
        loadGeneration++;
        // A new list is assigned rather than cleared, and a load still running cannot refill it,
        // because its generation no longer matches.
        frames = new ArrayList<>();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change reloads, since the frame count depends on the width; the first
        // layout counts as a change from 0.
        if (w != oldw) {
            loadFrames();
        }
    }

    // Waits for a size: a view not laid out yet loads in onSizeChanged.
    private void loadFrames() {
        // The generation is raised before the size check, so even a call that loads nothing makes
        // any load still running drop its result.
        final int generation = ++loadGeneration;
        final int frameSize = getHeight();
        final int width = getWidth();
        final Uri uri = videoUri;
        if (uri == null || frameSize == 0 || width == 0) {
            return;
        }
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> loaded = new ArrayList<>();
                boolean success = false;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    // Rounds up so the frames cover the whole width: 1000 px wide and 120 px high
                    // gives (1000 + 119) / 120 = 9 frames, the last one running past the edge.
                    int count = (width + frameSize - 1) / frameSize;
                    for (int i = 0; i < count && generation == loadGeneration; i++) {
                        // Frame i sits at i/count of the duration in ms, then is multiplied into
                        // the microseconds getFrameAtTime takes. With 9000 ms and 9 frames that
                        // gives 0, 1000000 up to 8000000 µs, so the very end is never shown, and
                        // the nearest sync frame is returned rather than an exact one.
                        Bitmap frame = retriever.getFrameAtTime(duration * i / count * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            throw new IllegalStateException("no frame " + i);
                        }
                        loaded.add(Bitmap.createScaledBitmap(frame, frameSize, frameSize, false));
                    }
                    success = true;
                } catch (Exception e) {
                    Log.e(TAG, "loading frames failed", e);
                }
                // The retriever is released on success and failure alike, and this has its own
                // catch so that a failed release still posts the result.
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.e(TAG, "release failed", e);
                }
                final boolean finished = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        // On failure the frames read before the error are still shown, and the
                        // listener gets false.
                        frames = loaded;
                        invalidate();
                        if (loadFinishListener != null) {
                            loadFinishListener.onLoadFinish(context, finished);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = 0;
        for (Bitmap frame : frames) {
            canvas.drawBitmap(frame, x, 0, null);
            x += frame.getWidth();
        }
    }
}
