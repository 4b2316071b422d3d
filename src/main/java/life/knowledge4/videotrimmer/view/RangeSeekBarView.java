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
    private int selectedThumb = -1;

    private float leftBound, rightBound;
    private boolean needsInit = true;
    private float thumbWidth;
    private int barHeight;
    private int viewWidth;
    private List<a_2> thumbs;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBarView);
        displayMode = array.getInt(R.styleable.RangeSeekBarView_displayMode, 0);
        array.recycle();

        thumbs = a_2.a(getResources(), R.drawable.ic_leftdrag, R.drawable.ic_rightdrag);
        thumbWidth = a_2.a(thumbs);
        // The start thumb begins at 0 % and the end thumb at 100 %.
        for (a_2 thumb : thumbs) {
            thumb.a(thumb.a() * 100f);
        }
        barHeight = getResources().getDimensionPixelOffset(R.dimen.range_seek_bar_height);
        setFocusable(true);
        setFocusableInTouchMode(true);

        shadePaint.setAntiAlias(true);
        shadePaint.setColor(ContextCompat.getColor(context, R.color.blackColor));
        shadePaint.setAlpha(177);
    }

    // Converts a pixel position into a 0-100 value, compensating for the thumb width
    private float positionToValue(int index, float position) {
        float percent = position * 100 / rightBound;
        return index == 0 ?
                percent + thumbWidth * percent / 100 * 100 / rightBound :
                percent - (100 - percent) * thumbWidth / 100 * 100 / rightBound;
    }

    // The inverse of positionToValue
    private float valueToPosition(int index, float value) {
        float percent = index == 0 ?
                value * rightBound / (rightBound + thumbWidth) :
                (value * rightBound + 100 * thumbWidth) / (rightBound + thumbWidth);
        return percent * rightBound / 100;
    }

    private int getThumbIndexAt(float eventX) {
        int index = -1;
        for (a_2 thumb : thumbs) {
            if ((thumb.a() == 0 || displayMode == 0)
                    && eventX >= thumb.c() && eventX <= thumb.c() + thumbWidth) {
                index = thumb.a();
            }
        }
        return index;
    }

    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    public List<a_2> getThumbs() {
        return thumbs;
    }

    /**
     * Sets a thumb's value in percent; refreshThumbs then moves the thumbs to their values.
     */
    public void setThumbValue(int index, float value) {
        thumbs.get(index).a(value);
    }

    public void refreshThumbs() {
        if (rightBound > 0) {
            for (a_2 thumb : thumbs) {
                thumb.b(valueToPosition(thumb.a(), thumb.b()));
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getPaddingBottom() + getPaddingTop() + barHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);

        viewWidth = width;
        leftBound = 0;
        // A thumb is drawn from its x, so the right limit leaves one thumb width of room.
        rightBound = width - thumbWidth;
        refreshThumbs();
        if (needsInit && rightBound > 0) {
            needsInit = false;
            for (a_2 thumb : thumbs) {
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onCreate(this, thumb.a(), thumb.b());
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        a_2 start = thumbs.get(0);
        a_2 end = thumbs.get(1);
        if (displayMode == 0) {
            // The time line runs from thumbWidth to viewWidth - thumbWidth.
            if (start.c() > leftBound) {
                canvas.drawRect(thumbWidth, 0, start.c() + thumbWidth, barHeight, shadePaint);
            }
            if (end.c() < rightBound) {
                canvas.drawRect(end.c(), 0, viewWidth - thumbWidth, barHeight, shadePaint);
            }
            canvas.drawBitmap(end.d(), end.c(), getPaddingTop(), null);
        }
        canvas.drawBitmap(start.d(), start.c(), getPaddingTop(), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectedThumb = getThumbIndexAt(eventX);
                if (selectedThumb == -1) {
                    return false;
                }
                a_2 touched = thumbs.get(selectedThumb);
                // Moves apply only the distance since the last touch x.
                touched.c(eventX);
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStart(this, selectedThumb, touched.b());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == -1) {
                    return false;
                }
                a_2 thumb = thumbs.get(selectedThumb);
                a_2 other = thumbs.get(selectedThumb == 0 ? 1 : 0);
                // The thumbs may not cross: each stops one thumb width from the other, and at
                // leftBound or rightBound.
                float min = selectedThumb == 0 ? leftBound : other.c() + thumbWidth;
                float max = selectedThumb == 0 ? other.c() - thumbWidth : rightBound;
                float position = thumb.c() + eventX - thumb.e();
                if (position < min) {
                    position = min;
                } else if (position > max) {
                    position = max;
                } else {
                    // A clamped drag keeps measuring from the last free touch point.
                    thumb.c(eventX);
                }
                thumb.b(position);
                thumb.a(positionToValue(selectedThumb, position));
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeek(this, selectedThumb, thumb.b());
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selectedThumb == -1) {
                    return false;
                }
                int index = selectedThumb;
                selectedThumb = -1;
                for (OnRangeSeekBarListener listener : listeners) {
                    listener.onSeekStop(this, index, thumbs.get(index).b());
                }
                return true;
        }
        return false;
    }
}
