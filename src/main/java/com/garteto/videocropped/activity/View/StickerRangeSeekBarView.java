/*
 * Draws a two-handle range bar for picking a span as two values on a 0 to 100 scale, with the area
 * outside the span shaded. onMeasure sets leftBound and rightBound. On the first pass with a
 * usable width, it puts the left thumb at 0 and the right thumb at rightBound. A touch picks a
 * thumb by its x position, and ACTION_MOVE drags it with clamping so the thumbs neither cross nor
 * leave the bounds. setThumbPosition turns the pixel position into a value through adjustPosition.
 * Registered listeners hear start, moving and stop during a drag, and onChanged once after the
 * first layout.
 */
package com.garteto.videocropped.activity.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lomotif.ydv.editor.R;

import java.util.ArrayList;
import java.util.List;

import life.knowledge4.videotrimmer.view.Thumb;

public class StickerRangeSeekBarView extends View {

    private static final String TAG = StickerRangeSeekBarView.class.getSimpleName();

    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint();

    private int displayMode = 0;
    private List<RangeSeekBarListener> listeners;
    private int selectedThumb = 0;

    private float leftBound, rightBound;
    private boolean needsInit;
    private float thumbWidth, thumbHeight, maxValue;
    private int barHeight;
    private int viewWidth;
    private List<Thumb> thumbs;

    public StickerRangeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerRangeSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    // Converts a pixel position into a 0-100 value, compensating for the thumb width
    private float adjustPosition(int index, float position) {
        // Example with rightBound 450, thumbWidth 50 and position 225: percent is 50. The left
        // thumb (index 0) gets 50 + 50*50/100*100/450 ≈ 55.6, and the right thumb gets 50 −
        // 50*50/100*100/450 ≈ 44.4. The left thumb at 0 gives 0 and the right thumb at rightBound
        // gives 100.
        float percent = position * 100 / rightBound;
        return index == 0 ?
                percent + thumbWidth * percent / 100 * 100 / rightBound :
                percent - (100 - percent) * thumbWidth / 100 * 100 / rightBound;
    }

    /**
     * Only the x axis is tested. If thumb spans overlap, the last matching thumb wins. The value
     * returned is the thumb's own getIndex(), not the list index.
     */
    private int getThumbIndexAt(float eventX) {
        // -1 means the touch hit no thumb.
        int index = -1;
        if (!thumbs.isEmpty()) {
            for (int i = 0; i < thumbs.size(); i++) {
                float left = thumbs.get(i).getPosition();
                float right = left + thumbWidth;
                if (eventX >= thumbs.get(i).getPosition() && eventX <= right) {
                    index = thumbs.get(i).getIndex();
                }
            }
        }
        return index;
    }

    private void initView() {
        // ACTION_MOVE treats list entry 0 as the left thumb and entry 1 as the right one.
        thumbs = Thumb.initThumbs(getResources(),
                R.drawable.ic_leftdrag,
                R.drawable.ic_rightdrag
        );
        // thumbWidth is the hit width in getThumbIndexAt and is subtracted from the view width to
        // get rightBound.
        thumbWidth = Thumb.getWidthBitmap(thumbs);
        thumbHeight = Thumb.getHeightBitmap(thumbs);
        maxValue = 100;
        barHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.range_seek_bar_height);

        setFocusable(true);
        setFocusableInTouchMode(true);
        // Makes the next onMeasure with a positive rightBound place the thumbs, once.
        needsInit = true;

        int blackGround = ContextCompat.getColor(getContext(), R.color.blackColor);
        shadePaint.setAntiAlias(true);
        shadePaint.setColor(blackGround);
        // Alpha 177 of 255 lets the bar show through the shade.
        shadePaint.setAlpha(177);

        int lineColor = ContextCompat.getColor(getContext(), R.color.line_color);
        linePaint.setAntiAlias(true);
        linePaint.setColor(lineColor);
        linePaint.setAlpha(200);
    }


    public interface RangeSeekBarListener {
        void onStartTracking(StickerRangeSeekBarView rangeSeekBar, int thumbIndex, float value);

        void onStopTracking(StickerRangeSeekBarView rangeSeekBar, int thumbIndex, float value);

        void onChanged(StickerRangeSeekBarView rangeSeekBar, int thumbIndex, float value);

        void onMoving(StickerRangeSeekBarView rangeSeekBar, int thumbIndex, float value);
    }

    /**
     * Recomputes the thumb's value from its position and notifies listeners.
     *
     * @param index index of the thumb
     */
    private void updateThumb(int index) {
        // An index past the end or an empty list leaves everything unchanged.
        if (!(index < thumbs.size()) || thumbs.isEmpty()) {
            return;
        }
        Thumb thumb = thumbs.get(index);
        // Only onMoving is sent here; onChanged comes solely from the first layout.
        thumb.setValue(adjustPosition(index, thumb.getPosition()));
        notifyMoving(this, index, thumb.getValue());
    }

    private void drawShadow(Canvas canvas) {
        if (!thumbs.isEmpty()) {
            for (int i = 0; i < thumbs.size(); i++) {
                Thumb thumb = thumbs.get(i);
                // The left shade runs from x = thumbWidth to the left thumb's right edge, and
                // appears only once the thumb has left position 0. With thumbWidth 50 and the
                // thumb at 100, it covers 50 to 150.
                if (thumb.getIndex() == 0) {
                    float left = thumb.getPosition() + getPaddingLeft();
                    if (left > leftBound) {
                        canvas.drawRect(new Rect((int) thumbWidth, 0, (int) (left + thumbWidth), barHeight), shadePaint);
                    }
                } else {
                    // The right shade runs from the right thumb's position to viewWidth −
                    // thumbWidth, and appears only once the thumb is left of rightBound. At 300 in
                    // a 500-wide view with thumbWidth 50, it covers 300 to 450.
                    float right = (thumb.getPosition() - getPaddingRight());
                    if ((right < rightBound)) {
                        canvas.drawRect(new Rect((int) right, 0, (int) (viewWidth - thumbWidth), barHeight), shadePaint);
                    }
                }
            }
        }
    }

    private void notifyChanged(StickerRangeSeekBarView rangeSeekBar, int thumbIndex, float value) {
        // listeners stays null until the first addListener, so each notify method does nothing
        // before then.
        if (listeners != null) {
            for (RangeSeekBarListener listener : listeners) {
                listener.onChanged(rangeSeekBar, thumbIndex, value);
            }
        }
    }

    private float getThumbValue(int index) {
        return thumbs.get(index).getValue();
    }

    private void setThumbPosition(int index, float position) {
        // The call still matters when the position is unchanged, because updateThumb recomputes
        // the value and sends onMoving.
        thumbs.get(index).setPosition(position);
        updateThumb(index);
        invalidate();
    }

    private void drawThumbs(Canvas canvas) {
        if (!thumbs.isEmpty()) {
            for (int i = 0; i < thumbs.size(); i++) {
                Thumb thumb = thumbs.get(i);
                if (thumb.getIndex() == 0) {
                    // Padding shifts the left thumb right and the right thumb left when drawn; hit
                    // testing and clamping use the raw positions.
                    canvas.drawBitmap(thumb.getBitmap(), (thumb.getPosition() + getPaddingLeft()), getPaddingTop(), null);
                } else if ((displayMode == 0)) {
                    canvas.drawBitmap(thumb.getBitmap(),
                            (thumb.getPosition() - getPaddingRight()),
                            getPaddingTop(), null);
                }
            }
        }
    }

    private void notifyMoving(StickerRangeSeekBarView rangeSeekBar, int thumbIndex, float value) {
        if (listeners != null) {
            for (RangeSeekBarListener listener : listeners) {
                listener.onMoving(rangeSeekBar, thumbIndex, value);
            }
        }
    }

    private void notifyStartTracking(StickerRangeSeekBarView rangeSeekBar, int thumbIndex, float value) {
        if (listeners != null) {
            for (RangeSeekBarListener listener : listeners) {
                listener.onStartTracking(rangeSeekBar, thumbIndex, value);
            }
        }
    }

    private void notifyStopTracking(StickerRangeSeekBarView rangeSeekBar, int thumbIndex, float value) {
        if (listeners != null) {
            for (RangeSeekBarListener listener : listeners) {
                listener.onStopTracking(rangeSeekBar, thumbIndex, value);
            }
        }
    }

    /**
     * Add a listener that will be informed of values changes.
     *
     * @param listener The listener to be added.
     */
    public void addListener(RangeSeekBarListener listener) {
        // The list is created on first use; the same listener added twice is called twice per
        // event.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public List<Thumb> getThumbs() {
        // Returns the live list, so changes to its thumbs change what the view draws and reports.
        return thumbs;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (displayMode == 0) {
            // The shade is drawn first, so the thumbs are painted over it.
            drawShadow(canvas);
        }
        drawThumbs(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = resolveSizeAndState(
                getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        // Kept for drawShadow, which ends the right shade at viewWidth − thumbWidth.
        viewWidth = width;
        final int height = resolveSizeAndState(
                getPaddingBottom() + getPaddingTop() + barHeight, heightMeasureSpec, 1);

        setMeasuredDimension(width, height);

        // make the thumb fully inside bounds
        leftBound = 0;
        // The largest position at which a thumb still fits; with width 500 and thumbWidth 50 it is
        // 450.
        rightBound = width - thumbWidth;

        // we are good to initialize now
        // (only once there is a width: a weighted bar in a list row is first measured without one)
        if (needsInit && rightBound > 0) {
            // init thumbs
            for (int i = 0; i < thumbs.size(); i++) {
                Thumb thumb = thumbs.get(i);
                // i = 0 gives value 0 at position 0, and i = 1 gives value 100 at rightBound.
                thumb.setValue(i * maxValue);
                thumb.setPosition(i * rightBound);
            }
            // Reports the selected thumb, which is still 0 here unless an earlier touch changed
            // it.
            notifyChanged(this, selectedThumb, getThumbValue(selectedThumb));
            needsInit = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        float eventX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selectedThumb = getThumbIndexAt(eventX);
                if (selectedThumb != -1) {
                    handled = true;
                    // we have touched the thumb
                    Thumb thumb = thumbs.get(selectedThumb);
                    // lastTouchX is the anchor that ACTION_MOVE measures the finger's travel from.
                    thumb.setLastTouchX(eventX);
                    notifyStartTracking(this, selectedThumb, thumb.getValue());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedThumb != -1) {
                    Thumb thumb = thumbs.get(selectedThumb);
                    // selectedThumb is not cleared here, so it keeps naming the last touched
                    // thumb.
                    notifyStopTracking(this, selectedThumb, thumb.getValue());
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Thumb thumb = thumbs.get(selectedThumb);
                // The thumbs may not cross. Each is clamped against the other plus getThumbWidth(),
                // and also against leftBound or rightBound.
                Thumb ref = thumbs.get(selectedThumb == 0 ? 1 : 0);
                // newX is the travel since the anchor. A clamped move does not update the anchor,
                // so the next delta still counts from the last free step.
                float newX = eventX - thumb.getLastTouchX();
                float proposedLeft = thumb.getPosition() + newX;
                if (selectedThumb == 0) {
                    // The left thumb's right edge may not reach the right thumb. With the right
                    // thumb at 300 and width 50, a proposed 260 is set to 250.
                    if (thumb.getThumbWidth() + proposedLeft >= ref.getPosition()) {
                        thumb.setPosition(ref.getPosition() - thumb.getThumbWidth());
                    } else if (proposedLeft <= leftBound) {
                        thumb.setPosition(leftBound);
                    } else {
                        thumb.setPosition(thumb.getPosition() + newX);
                        thumb.setLastTouchX(eventX);
                    }
                } else {
                    // The right thumb may not start before the left thumb's right edge. With the
                    // left thumb at 100 and width 50, a proposed 140 is set to 150.
                    if (proposedLeft <= (ref.getPosition() + ref.getThumbWidth())) {
                        thumb.setPosition(ref.getPosition() + thumb.getThumbWidth());
                    } else if (proposedLeft >= rightBound) {
                        thumb.setPosition(rightBound);
                    } else {
                        thumb.setPosition(thumb.getPosition() + newX);
                        thumb.setLastTouchX(eventX);
                    }
                }
                // Recomputes the value from the clamped position and sends onMoving.
                setThumbPosition(selectedThumb, thumb.getPosition());
                invalidate();
                handled = true;
                break;
        }
        // Returning false on ACTION_DOWN, when no thumb was hit, means Android sends no further
        // events of that gesture here.
        return handled;
    }

}
