package life.knowledge4.videotrimmer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lomotif.ydv.editor.R;

import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;

/**
 * Two thumbs over the time line, 0 the start and 1 the end, whose values are percents of the
 * video. They cannot cross, and the time line outside them is shaded. With app:displayMode other
 * than 0 (the split bar) only the start thumb shows and nothing is shaded.
 */
public class RangeSeekBarView extends View {

    private final Paint shadePaint = new Paint();

    private int displayMode = 0;
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    /**
     * -1 while no thumb is dragged; moves and ups are refused then.
     */
    private int selectedThumb = -1;

    private float leftBound, rightBound;
    /**
     * Cleared on the first usable width, so onCreate reaches the listeners only once.
     */
    private boolean needsInit = true;
    private float thumbWidth;
    private int barHeight;
    private int viewWidth;
    private List<Thumb> thumbs;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBarView);
        displayMode = array.getInt(R.styleable.RangeSeekBarView_displayMode, 0);
        array.recycle();

        thumbs = Thumb.initThumbs(getResources(), R.drawable.ic_leftdrag, R.drawable.ic_rightdrag);
        thumbWidth = Thumb.getWidthBitmap(thumbs);
        // The start thumb begins at 0 % and the end thumb at 100 %.
        for (Thumb thumb : thumbs) {
            thumb.setValue(thumb.getIndex() * 100f);
        }
        barHeight = getResources().getDimensionPixelOffset(R.dimen.range_seek_bar_height);
        setFocusable(true);
        setFocusableInTouchMode(true);

        shadePaint.setAntiAlias(true);
        shadePaint.setColor(ContextCompat.getColor(context, R.color.blackColor));
        // 177 of 255 is about 69 % opaque, so the frames still show through the shade.
        shadePaint.setAlpha(177);
    }

    // Converts a pixel position into a 0-100 value, compensating for the thumb width
    private float positionToValue(int index, float position) {
        // Needs rightBound above 0. Example with width 1000 and thumbWidth 50, so rightBound 950:
        // the start thumb at 475 gives percent 50 and value 50 + 2500 / 950 ≈ 52.63, while the end
        // thumb at 950 gives 100.
        float percent = position * 100 / rightBound;
        return index == 0 ?
                percent + thumbWidth * percent / 100 * 100 / rightBound :
                percent - (100 - percent) * thumbWidth / 100 * 100 / rightBound;
    }

    // The inverse of positionToValue
    private float valueToPosition(int index, float value) {
        // With rightBound 950 and thumbWidth 50, the start value 52.63 gives percent 50 and
        // position 475, and the end value 100 gives position 950.
        float percent = index == 0 ?
                value * rightBound / (rightBound + thumbWidth) :
                (value * rightBound + 100 * thumbWidth) / (rightBound + thumbWidth);
        return percent * rightBound / 100;
    }

    private int getThumbIndexAt(float eventX) {
        // Stays -1 when no thumb is under eventX. Outside display mode 0 only the start thumb can
        // be hit. Where both thumbs cover eventX the end thumb wins, since the later match
        // overwrites.
        int index = -1;
        for (Thumb thumb : thumbs) {
            if ((thumb.getIndex() == 0 || displayMode == 0)
                    && eventX >= thumb.getPosition() && eventX <= thumb.getPosition() + thumbWidth) {
                index = thumb.getIndex();
            }
        }
        return index;
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    public List<Thumb> getThumbs() {
        return thumbs;
    }

    /**
     * Sets a thumb's value in percent; refreshThumbs then moves the thumbs to their values.
     */
    public void setThumbValue(int index, float value) {
        // Neither moves the thumb nor tells any listener.
        thumbs.get(index).setValue(value);
    }

    public void refreshThumbs() {
        // Before the first measure rightBound is 0, so positions are left alone; the values are
        // applied by the refresh in onMeasure.
        if (rightBound > 0) {
            for (Thumb thumb : thumbs) {
                thumb.setPosition(valueToPosition(thumb.getIndex(), thumb.getValue()));
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An open spec falls back to padding plus minimum width, and to padding plus the bar
        // height.
        int width = resolveSize(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getPaddingBottom() + getPaddingTop() + barHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);

        viewWidth = width;
        leftBound = 0;
        // A thumb is drawn from its x, so the right limit leaves one thumb width of room.
        rightBound = width - thumbWidth;
        refreshThumbs();
        // Waits for a width larger than one thumb. Each listener then gets one onCreate per thumb,
        // with its starting value.
        if (needsInit && rightBound > 0) {
            needsInit = false;
            for (Thumb thumb : thumbs) {
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onCreate(this, thumb.getIndex(), thumb.getValue());
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Thumb start = thumbs.get(0);
        Thumb end = thumbs.get(1);
        if (displayMode == 0) {
            // The time line runs from thumbWidth to viewWidth - thumbWidth.
            if (start.getPosition() > leftBound) {
                canvas.drawRect(thumbWidth, 0, start.getPosition() + thumbWidth, barHeight, shadePaint);
            }
            if (end.getPosition() < rightBound) {
                canvas.drawRect(end.getPosition(), 0, viewWidth - thumbWidth, barHeight, shadePaint);
            }
            // The end thumb is drawn first, so the start thumb lies on top where they meet.
            canvas.drawBitmap(end.getBitmap(), end.getPosition(), getPaddingTop(), null);
        }
        canvas.drawBitmap(start.getBitmap(), start.getPosition(), getPaddingTop(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectedThumb = getThumbIndexAt(eventX);
                if (selectedThumb == -1) {
                    // Returning false on down means the view gets no further events of this
                    // gesture.
                    return false;
                }
                Thumb touched = thumbs.get(selectedThumb);
                // Moves apply only the distance since the last touch x.
                touched.setLastTouchX(eventX);
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStart(this, selectedThumb, touched.getValue());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == -1) {
                    return false;
                }
                Thumb thumb = thumbs.get(selectedThumb);
                Thumb other = thumbs.get(selectedThumb == 0 ? 1 : 0);
                // The thumbs may not cross: each stops one thumb width from the other, and at
                // leftBound or rightBound.
                float min = selectedThumb == 0 ? leftBound : other.getPosition() + thumbWidth;
                float max = selectedThumb == 0 ? other.getPosition() - thumbWidth : rightBound;
                // Only the distance since lastTouchX counts, not the raw touch position.
                float position = thumb.getPosition() + eventX - thumb.getLastTouchX();
                if (position < min) {
                    position = min;
                } else if (position > max) {
                    position = max;
                } else {
                    // A clamped drag keeps measuring from the last free touch point.
                    thumb.setLastTouchX(eventX);
                }
                thumb.setPosition(position);
                // The value follows the clamped position, and listeners hear onSeek on every move,
                // clamped or not.
                thumb.setValue(positionToValue(selectedThumb, position));
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeek(this, selectedThumb, thumb.getValue());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedThumb == -1) {
                    return false;
                }
                // selectedThumb is cleared before the listeners run, so the index is kept for them
                // here.
                int index = selectedThumb;
                selectedThumb = -1;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStop(this, index, thumbs.get(index).getValue());
                }
                return true;
        }
        return false;
    }
}
