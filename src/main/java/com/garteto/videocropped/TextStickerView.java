/*
 * Renders a line of text through a Matrix as a movable sticker, with the same outline, icons and
 * touch handling as StickerView: drag the body to move it, rotate and scale it from the zoom icon,
 * and delete or confirm through the listener. setText rejects null, lays the text out, and resets
 * the gesture detector and the matrix to a 150 px offset at scale 1. onDraw lays the text out
 * again on every draw, so its size follows later changes to the text or the paint, then maps the
 * outline and draws the text with the canvas set to the matrix.
 */
package com.garteto.videocropped;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

public class TextStickerView extends EditableOverlayView {
    private Matrix matrix;
    // Four corners clockwise from the top left, then the centre, as x/y pairs.
    private float[] mappedPoints;
    private RectF mappedBounds;
    // 2 idle, 3 moving, 4 rotating and scaling, 5 deleting; 6 keeps the mapped outline unchanged.
    public int mode = 2;
    float offsetX;
    float offsetY;
    private float[] originalPoints;
    private RectF originalBounds;
    /**
     * Taken off the text height before halving it to place the baseline.
     */
    float padding = 5.0f;
    private float scale = 1.0f;
    int textHeight;
    int textWidth;
    Rect closeSourceRect = new Rect();
    Rect zoomSourceRect = new Rect();
    Rect okSourceRect = new Rect();
    RectF closeRect = new RectF(0.0f, 0.0f, 68.0f, 68.0f);
    RectF zoomRect = new RectF(0.0f, 0.0f, 68.0f, 68.0f);
    RectF okRect = new RectF(0.0f, 0.0f, 68.0f, 68.0f);
    float lastX = 0.0f;
    float lastY = 0.0f;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public TextStickerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private float distance(float x, float y) {
        float dx = x - this.mappedPoints[8];
        float dy = y - this.mappedPoints[9];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float getAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - this.mappedPoints[9], x - this.mappedPoints[8]));
    }

    private float getRotationDelta(MotionEvent motionEvent) {
        return getAngle(motionEvent.getX(), motionEvent.getY()) - getAngle(this.lastX, this.lastY);
    }

    /**
     * Measures the text with the current paint and rebuilds the blank bitmap, the offsets and the
     * outline to fit it. Blank text shows a toast and returns before any field changes, so a blank
     * first text leaves originalPoints null and the view neither draws nor takes touches.
     */
    private void layoutText(String text) {
        if (text != null) {
            if (text.trim().length() <= 0) {
                Toast.makeText(getContext(), "输入的文字不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            Rect rect = new Rect();
            this.textPaint.getTextBounds(text, 0, text.length(), rect);
            this.textWidth = rect.width();
            this.textHeight = rect.height();
            // Integer division: a width of 101 gives offsetX 50.
            this.offsetX = this.textWidth / 2;
            // For a 100 by 30 text box the centre is (50, 15), offsetX is 50 and offsetY is (30 -
            // 5) / 2 = 12.5, so onDraw puts the text's left edge at 0 and its baseline at 27.5 in
            // the untransformed frame.
            this.offsetY = this.textHeight - this.padding;
            this.offsetY /= 2.0f;
            this.bitmap = Bitmap.createBitmap(this.textWidth, this.textHeight, Bitmap.Config.ARGB_8888);
            Log.e("MyTextView", "px : " + this.textWidth + "py : " + this.textHeight);
            // The drawn outline lies 15 px outside the text box, while originalBounds below, which
            // becomes the hit area, is the bare text box, so touches between the outline and the
            // text miss the body.
            this.originalPoints = new float[]{-15.0f, -15.0f, this.textWidth + 15, -15.0f, this.textWidth + 15, this.textHeight + 15, -15.0f, this.textHeight + 15, this.textWidth / 2, this.textHeight / 2};
            this.originalBounds = new RectF(0.0f, 0.0f, this.textWidth, this.textHeight);
            this.mappedPoints = new float[10];
            this.mappedBounds = new RectF();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a text that is not blank has been laid out.
        if (this.text != null && this.matrix != null && this.originalPoints != null) {
            // Relayout replaces mappedPoints and mappedBounds with new objects, which the mapping
            // just after fills again.
            layoutText(this.text);
            if (this.mode != 6) {
                this.matrix.mapPoints(this.mappedPoints, this.originalPoints);
                this.matrix.mapRect(this.mappedBounds, this.originalBounds);
            }
            // The measured bitmap is drawn only on the first frame; the text itself is drawn below
            // on every frame.
            if (this.initialDraw) {
                canvas.drawBitmap(this.bitmap, this.matrix, null);
                canvas.drawARGB(0, 0, 0, 0);
                this.initialDraw = false;
            }
            canvas.save();
            // drawText works in the untransformed text box; the canvas matrix moves, turns and
            // scales it into place, and restore drops that matrix before the outline, which is
            // drawn in view coordinates.
            canvas.setMatrix(this.matrix);
            canvas.drawText(this.text, this.originalBounds.centerX() - this.offsetX, this.originalBounds.centerY() + this.offsetY, this.textPaint);
            canvas.restore();
            if (this.editing) {
                canvas.drawLine(this.mappedPoints[0], this.mappedPoints[1], this.mappedPoints[2], this.mappedPoints[3], this.linePaint);
                canvas.drawLine(this.mappedPoints[2], this.mappedPoints[3], this.mappedPoints[4], this.mappedPoints[5], this.linePaint);
                canvas.drawLine(this.mappedPoints[4], this.mappedPoints[5], this.mappedPoints[6], this.mappedPoints[7], this.linePaint);
                canvas.drawLine(this.mappedPoints[6], this.mappedPoints[7], this.mappedPoints[0], this.mappedPoints[1], this.linePaint);
                this.closeRect.offsetTo(this.mappedPoints[0] - 30.0f, this.mappedPoints[1] - 30.0f);
                this.zoomRect.offsetTo(this.mappedPoints[4] - 30.0f, this.mappedPoints[5] - 30.0f);
                this.okRect.offsetTo(this.mappedPoints[2] - 30.0f, this.mappedPoints[3] - 30.0f);
                this.closeSourceRect.set(0, 0, this.iconSize, this.iconSize);
                this.zoomSourceRect.set(0, 0, this.iconSize, this.iconSize);
                this.okSourceRect.set(0, 0, this.iconSize, this.iconSize);
                canvas.drawBitmap(this.closeIcon, this.closeSourceRect, this.closeRect, null);
                canvas.drawBitmap(this.zoomIcon, this.zoomSourceRect, this.zoomRect, null);
                canvas.drawBitmap(this.okIcon, this.okSourceRect, this.okRect, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Until a non-blank text has been laid out there is no outline to hit, so every touch is
        // declined.
        if (this.originalPoints == null) {
            return false;
        }
        if (motionEvent.getPointerCount() <= 1) {
            boolean gestureHandled = this.gestureDetector.onTouchEvent(motionEvent);
            int action = motionEvent.getAction();
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            switch (action) {
                // Same hit order as StickerView: close, zoom, ok, then the text box.
                case MotionEvent.ACTION_DOWN:
                    // The icons answer only while they are shown.
                    boolean iconsShown = this.editing;
                    setEditing(true);
                    bringToFront();
                    if (!iconsShown || !this.closeRect.contains(x, y)) {
                        if (!iconsShown || !this.zoomRect.contains(x, y)) {
                            if (!iconsShown || !this.okRect.contains(x, y)) {
                                // As in StickerView, this is the axis-aligned box around the
                                // rotated text box, and a false return lets views below take the
                                // touch.
                                if (!this.mappedBounds.contains(x, y)) {
                                    setEditing(false);
                                    return false;
                                }
                                Log.e("MyTextView", "移动 - (" + x + "," + y + ")");
                                this.mode = 3;
                                this.lastX = x;
                                this.lastY = y;
                                return true;
                            } else if (this.stickerListener != null) {
                                this.stickerListener.onConfirm(this);
                                return false;
                            } else {
                                return false;
                            }
                        } else {
                            Log.e("MyTextView", "旋转缩放 - (" + x + "," + y + ")");
                            this.mode = 4;
                            this.lastX = x;
                            this.lastY = y;
                            return true;
                        }
                    } else {
                        Log.e("MyTextView", "删除 - (" + x + "," + y + ")");
                        this.mode = 5;
                        // Unlike StickerView, the bitmap is kept after onDelete.
                        if (this.stickerListener != null) {
                            Log.e("MyTextView", "ACTION_UP - 删除 -(" + x + "," + y + ")");
                            this.stickerListener.onDelete(this);
                            return false;
                        }
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.mode = 2;
                    this.lastX = 0.0f;
                    this.lastY = 0.0f;
                    return false;
                // Each step applies the change since the previous event.
                case MotionEvent.ACTION_MOVE:
                    if (this.mode == 3) {
                        this.mode = 3;
                        this.matrix.postTranslate(x - this.lastX, y - this.lastY);
                        postInvalidate();
                        this.lastX = x;
                        this.lastY = y;
                        return true;
                    } else if (this.mode != 4) {
                        return true;
                    } else {
                        this.mode = 4;
                        // Pivot is the centre from the last draw; the rotation applies on every
                        // step.
                        this.matrix.postRotate(getRotationDelta(motionEvent), this.mappedPoints[8], this.mappedPoints[9]);
                        float cornerDistance = distance(this.mappedPoints[0], this.mappedPoints[1]);
                        // Same ratio as in StickerView, with a higher ceiling: a step of 1.2 from
                        // a total of 5.0 would give 6.0, above 5.6, so it is dropped while the
                        // rotation stays.
                        float scaleStep = distance(motionEvent.getX(), motionEvent.getY()) / cornerDistance;
                        float newScale = scaleStep * this.scale;
                        if (newScale >= 0.3f && newScale <= 5.6f) {
                            this.matrix.postScale(scaleStep, scaleStep, this.mappedPoints[8], this.mappedPoints[9]);
                            this.scale = newScale;
                        }
                        postInvalidate();
                        this.lastX = x;
                        this.lastY = y;
                        return true;
                    }
                default:
                    return gestureHandled;
            }
        } else {
            return true;
        }
    }

    @Override
    public void setText(String text) {
        // Null is rejected before any state changes; blank text is stored, but layoutText then
        // keeps the previous layout, or none.
        if (text == null) {
            throw new NullPointerException("传入的text为null");
        }
        this.text = text;
        layoutText(this.text);
        // Each call replaces the detector and restarts the matrix 150 px right and down at scale
        // 1, so earlier moves, turns and zoom are lost.
        this.gestureDetector = new GestureDetector(this.context, this.gestureListener);
        this.matrix = new Matrix();
        this.matrix.postTranslate(150.0f, 150.0f);
        this.scale = 1.0f;
        postInvalidate();
    }
}
