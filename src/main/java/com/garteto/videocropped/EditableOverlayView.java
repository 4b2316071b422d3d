/*
 * Base for overlays that the user places and edits inside a ContainerView: it holds the bitmap,
 * text, time range, resource id and listener that subclasses use, plus the paints and icons they
 * draw with. The editing flag decides whether subclasses draw the dashed outline and the close,
 * zoom and ok icons, and setEditing also registers the view as current in its ContainerView
 * parent. A single tap recognised by the gesture detector, which subclasses create, turns editing
 * on and reports onSelect to the listener.
 */
package com.garteto.videocropped;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.filter.OverlayItem;

public class EditableOverlayView extends View {
    protected Bitmap bitmap;
    protected Bitmap closeIcon;
    protected Context context;
    protected boolean editing;
    GestureDetector gestureDetector;
    GestureDetector.SimpleOnGestureListener gestureListener;
    protected int iconSize;
    protected int imageResId;
    protected boolean initialDraw;
    protected Paint linePaint;
    protected Bitmap okIcon;
    protected OverlayItem.EnableBetween time;
    protected String text;
    protected TextPaint textPaint;
    protected StickerListener stickerListener;
    protected Bitmap zoomIcon;

    /**
     * Empty implementations, so a caller can override only the callbacks it needs.
     */
    public static class StickerListenerAdapter implements StickerListener {
        @Override
        public void onConfirm(EditableOverlayView view) {
        }

        @Override
        public void onDelete(EditableOverlayView view) {
        }

        @Override
        public void onSelect(EditableOverlayView view) {
        }
    }

    /**
     * Called from the subclasses' touch handling: onConfirm for the ok icon, onDelete for the
     * close icon, onSelect for a recognised single tap.
     */
    public interface StickerListener {
        void onConfirm(EditableOverlayView editableOverlayView);

        void onDelete(EditableOverlayView editableOverlayView);

        void onSelect(EditableOverlayView editableOverlayView);
    }

    public EditableOverlayView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.editing = false;
        // Starting value only; initPaints replaces it with the zoom icon's width.
        this.iconSize = 68;
        this.initialDraw = true;
        this.gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                // The subclasses use the detector's result only for actions other than down, move,
                // up and cancel, so this value does not decide whether the view keeps a gesture.
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                EditableOverlayView.this.setEditing(true);
                if (EditableOverlayView.this.stickerListener != null) {
                    EditableOverlayView.this.stickerListener.onSelect(EditableOverlayView.this);
                    return super.onDoubleTap(motionEvent);
                }
                return super.onSingleTapUp(motionEvent);
            }
        };
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        // setLayerType only exists from API 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.textPaint = new TextPaint();
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setTextSize(30.0f);
        this.textPaint.setLinearText(true);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setDither(true);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setDither(true);
        this.linePaint.setStrokeWidth(5.0f);
        this.linePaint.setPathEffect(new DashPathEffect(new float[]{5.0f, 5.0f}, 0.0f));
        this.linePaint.setColor(Color.parseColor("#ff0043"));
        this.zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        this.closeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_close_white);
        this.okIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ok);
        // The subclasses draw each icon into a fixed 68 by 68 square, so this width only sets the
        // source area of each icon bitmap, which is then scaled into that square.
        this.iconSize = this.zoomIcon.getWidth();
    }

    public int getImageResId() {
        return this.imageResId;
    }

    public String getText() {
        return this.text;
    }

    public OverlayItem.EnableBetween getTime() {
        return this.time;
    }

    /**
     * The parent lookup runs for both true and false, so even switching editing off makes this
     * view the container's current one; a parent that is not a ContainerView throws
     * ClassCastException, which is swallowed, and only the flag is set.
     */
    public void setEditing(boolean editing) {
        try {
            ContainerView containerView = (ContainerView) getParent();
            if (containerView != null) {
                containerView.setCurrentCommonView(this);
            }
        } catch (Exception e) {
        }
        this.editing = editing;
        postInvalidate();
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setOnStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public void setText(String text) {
    }

    /**
     * Colour changes apply only once text has been set; before that the call does nothing and the
     * paint keeps its black default.
     */
    public void setTextColor(int color) {
        if (this.text != null) {
            this.textPaint.setColor(color);
            postInvalidate();
        }
    }

    public void setTextFont(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        postInvalidate();
    }

    public void setTime(OverlayItem.EnableBetween enableBetween) {
        this.time = enableBetween;
    }

    /**
     * Unlike TextStickerView.setText, this leaves the matrix and scale alone, so the text changes
     * in place.
     */
    public void updateText(String text) {
        this.text = text;
        postInvalidate();
    }
}
