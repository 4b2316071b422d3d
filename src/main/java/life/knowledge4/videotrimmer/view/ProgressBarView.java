/*
 * Draws a bar over the selected range, with a filled part for playback within it. It listens to
 * the range bar, where every event sets the moved thumb's percent. It also listens to playback
 * progress, which sets the played percent, and each change redraws the view.
 */
package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lomotif.ydv.editor.R;

import life.knowledge4.videotrimmer.interfaces.OnProgressVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;

/**
 * The line along the time line that covers the selected range, with the played part of it
 * filled. Its ends follow the range thumbs, in percent of the video.
 */
public class ProgressBarView extends View implements OnRangeSeekBarListener, OnProgressVideoListener {

    private final Paint rangePaint = new Paint();
    private final Paint progressPaint = new Paint();
    /**
     * By default the whole video is selected and nothing has been played.
     */
    private float startPercent = 0;
    private float endPercent = 100;
    private float progressPercent = 0;

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.line_color));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float left = width * startPercent / 100;
        canvas.drawRect(left, 0, width * endPercent / 100, getHeight(), rangePaint);
        // The played part shows only past the start thumb and stops at the end thumb. With width
        // 400, a range of 25 to 75 and progress 50, it fills 100 to 200; progress 90 fills to 300.
        if (progressPercent > startPercent) {
            canvas.drawRect(left, 0, width * Math.min(progressPercent, endPercent) / 100, getHeight(), progressPaint);
        }
    }

    private void setThumbPercent(int index, float value) {
        // Index 0 moves the start; any other index moves the end.
        if (index == 0) {
            startPercent = value;
        } else {
            endPercent = value;
        }
        invalidate();
    }

    @Override
    public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setThumbPercent(index, value);
    }

    @Override
    public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setThumbPercent(index, value);
    }

    @Override
    public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setThumbPercent(index, value);
    }

    @Override
    public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
        setThumbPercent(index, value);
    }

    @Override
    public void updateProgress(int time, long max, float scale) {
        // Only the percent is used; time and max are ignored.
        progressPercent = scale;
        invalidate();
    }
}
