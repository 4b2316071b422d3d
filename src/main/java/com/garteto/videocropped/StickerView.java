/*
 * Draws a bitmap sticker through a Matrix and lets a single finger move it, or rotate and scale it
 * from the zoom icon, with close and ok icons for delete and confirm. setSticker must run first:
 * it creates the matrix, the gesture detector and the padded outline points. Each onDraw maps the
 * outline through the matrix into mappedPoints and mappedBounds, and the touch handler reads those
 * for its hit tests and as its pivot, so touch code works from the geometry of the last draw.
 * Every move event adds only the change since lastX and lastY to the matrix.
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

public class StickerView extends EditableOverlayView {
    private Matrix matrix;
    // Four corners clockwise from the top left, then the centre, as x/y pairs.
    private float[] mappedPoints;
    private RectF mappedBounds;
    // 2 idle, 3 moving, 4 rotating and scaling, 5 deleting; 6 keeps the mapped outline unchanged.
    public int mode = 2;
    private float[] originalPoints;
    private RectF originalBounds;
    /**
     * Total scale applied by the zoom handle so far, kept only to check the limits; rotation is
     * not tracked.
     */
    private float scale = 1.0f;
    float stickerHeight;
    float stickerWidth;
    Rect closeSourceRect = new Rect();
    Rect zoomSourceRect = new Rect();
    Rect okSourceRect = new Rect();
    RectF closeRect = new RectF(0.0f, 0.0f, 68.0f, 68.0f);
    RectF zoomRect = new RectF(0.0f, 0.0f, 68.0f, 68.0f);
    RectF okRect = new RectF(0.0f, 0.0f, 68.0f, 68.0f);
    float lastX = 0.0f;
    float lastY = 0.0f;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StickerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Distance from the sticker centre as of the last draw.
     */
    private float distance(float x, float y) {
        float dx = x - this.mappedPoints[8];
        float dy = y - this.mappedPoints[9];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Angle in degrees of a point around the last drawn centre, between -180 and 180, with y
     * growing downward.
     */
    private float getAngle(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - this.mappedPoints[9], x - this.mappedPoints[8]));
    }

    /**
     * Rotation since the previous event; when the finger crosses the ±180 line the difference
     * jumps by 360, which gives the same matrix as the small turn.
     */
    private float getRotationDelta(MotionEvent motionEvent) {
        return getAngle(motionEvent.getX(), motionEvent.getY()) - getAngle(this.lastX, this.lastY);
    }

    public Bitmap getSticker() {
        return this.bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.bitmap != null && this.matrix != null) {
            // Skipping the refresh in mode 6 freezes the outline, icons and hit area while the
            // bitmap itself still draws with the current matrix.
            if (this.mode != 6) {
                this.matrix.mapPoints(this.mappedPoints, this.originalPoints);
                this.matrix.mapRect(this.mappedBounds, this.originalBounds);
            }
            canvas.drawBitmap(this.bitmap, this.matrix, null);
            if (this.editing) {
                canvas.drawLine(this.mappedPoints[0], this.mappedPoints[1], this.mappedPoints[2], this.mappedPoints[3], this.linePaint);
                canvas.drawLine(this.mappedPoints[2], this.mappedPoints[3], this.mappedPoints[4], this.mappedPoints[5], this.linePaint);
                canvas.drawLine(this.mappedPoints[4], this.mappedPoints[5], this.mappedPoints[6], this.mappedPoints[7], this.linePaint);
                canvas.drawLine(this.mappedPoints[6], this.mappedPoints[7], this.mappedPoints[0], this.mappedPoints[1], this.linePaint);
                // Each icon's top-left sits 30 px up and left of its corner, so a 68 px icon
                // covers the corner off centre: a top-left corner at (100, 100) gives a close rect
                // from (70, 70) to (138, 138). Close goes at the top left, ok at the top right,
                // zoom at the bottom right.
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
        // Events with more than one finger are consumed without changing anything.
        if (motionEvent.getPointerCount() <= 1) {
            boolean gestureHandled = this.gestureDetector.onTouchEvent(motionEvent);
            // The unmasked action still matches these single-pointer cases, since events with more
            // pointers never reach this switch.
            int action = motionEvent.getAction();
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            switch (action) {
                // Close, zoom and ok win over the body where they overlap; a touch outside all of them
                // leaves editing and declines the gesture.
                case MotionEvent.ACTION_DOWN:
                    // The icons answer only while they are shown.
                    boolean iconsShown = this.editing;
                    // Editing goes on and the view comes to the front before the hit test, so a
                    // miss below has to switch editing off again.
                    setEditing(true);
                    bringToFront();
                    if (!iconsShown || !this.closeRect.contains(x, y)) {
                        if (!iconsShown || !this.zoomRect.contains(x, y)) {
                            if (!iconsShown || !this.okRect.contains(x, y)) {
                                // mappedBounds is the axis-aligned box around the rotated outline,
                                // so near the corners of a turned sticker the hit area is larger
                                // than the sticker.
                                if (!this.mappedBounds.contains(x, y)) {
                                    setEditing(false);
                                    // Returning false on a down means this view gets no further
                                    // events of the gesture, so a sibling below it in the
                                    // container can take the touch instead.
                                    return false;
                                }
                                Log.e("MyStickerView", "移动 - (" + x + "," + y + ")");
                                this.mode = 3;
                                this.lastX = x;
                                this.lastY = y;
                                // True keeps the rest of the gesture coming to this view, so moves
                                // reach the move case below.
                                return true;
                            } else if (this.stickerListener == null) {
                                return false;
                            } else {
                                this.stickerListener.onConfirm(this);
                                return false;
                            }
                        } else {
                            Log.e("MyStickerView", "旋转缩放 - (" + x + "," + y + ")");
                            this.mode = 4;
                            this.lastX = x;
                            this.lastY = y;
                            return true;
                        }
                    } else {
                        Log.e("MyStickerView", "删除 - (" + x + "," + y + ")");
                        this.mode = 5;
                        // The bitmap is recycled only when a listener exists and only after
                        // onDelete has run; after that getSticker returns null and onDraw draws
                        // nothing.
                        if (this.stickerListener != null) {
                            Log.e("MyStickerView", "ACTION_UP - 删除 -(" + x + "," + y + ")");
                            this.stickerListener.onDelete(this);
                            if (this.bitmap != null) {
                                if (!this.bitmap.isRecycled()) {
                                    this.bitmap.recycle();
                                }
                                this.bitmap = null;
                            }
                        }
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Resetting the mode ends any drag, so later moves without a new down change
                    // nothing.
                    this.mode = 2;
                    this.lastX = 0.0f;
                    this.lastY = 0.0f;
                    return false;
                // Each step applies only the change since the previous event.
                case MotionEvent.ACTION_MOVE:
                    // A finger at (110, 95) after (100, 100) translates the sticker by (10, -5).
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
                        // Rotation and scale both pivot on the centre from the last draw, and the
                        // rotation applies on every step even when the scale step is rejected.
                        this.matrix.postRotate(getRotationDelta(motionEvent), this.mappedPoints[8], this.mappedPoints[9]);
                        float cornerDistance = distance(this.mappedPoints[0], this.mappedPoints[1]);
                        // The ratio of the finger's distance from the centre to a corner's
                        // distance; all four corners lie equally far from the centre, so this
                        // equals the zoom handle's distance. A corner 100 px away and a finger 120
                        // px away give 1.2: from a total of 2.0 that makes 2.4 and is applied,
                        // while from 2.4 it would make 2.88, above 2.6, so that step adds no
                        // scaling.
                        float scaleStep = distance(motionEvent.getX(), motionEvent.getY()) / cornerDistance;
                        float newScale = scaleStep * this.scale;
                        if (newScale >= 0.3f && newScale <= 2.6f) {
                            this.matrix.postScale(scaleStep, scaleStep, this.mappedPoints[8], this.mappedPoints[9]);
                            this.scale = newScale;
                        }
                        invalidate();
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

    public void setSticker(Bitmap bitmap) {
        // A null bitmap is rejected with NullPointerException before any state changes.
        if (bitmap == null) {
            throw new NullPointerException("传入的bitmap为null");
        }
        this.bitmap = bitmap;
        this.gestureDetector = new GestureDetector(this.context, this.gestureListener);
        try {
            this.stickerWidth = this.bitmap.getWidth();
            this.stickerHeight = this.bitmap.getHeight();
            // Outline corners sit 10 px outside the bitmap on every side, followed by its centre:
            // a 100 by 50 bitmap gives corners (-10, -10), (110, -10), (110, 60), (-10, 60) and
            // centre (50, 25).
            this.originalPoints = new float[]{-10.0f, -10.0f, this.stickerWidth + 10.0f, -10.0f, this.stickerWidth + 10.0f, this.stickerHeight + 10.0f, -10.0f, this.stickerHeight + 10.0f, this.stickerWidth / 2.0f, this.stickerHeight / 2.0f};
            this.originalBounds = new RectF(-10.0f, -10.0f, this.stickerWidth + 10.0f, this.stickerHeight + 10.0f);
            this.mappedPoints = new float[10];
            this.mappedBounds = new RectF();
            // Each call starts a fresh matrix 150 px right and down from the view's origin with
            // the scale reset, so a replaced sticker loses its earlier position, rotation and
            // size.
            this.matrix = new Matrix();
            this.matrix.postTranslate(150.0f, 150.0f);
            this.scale = 1.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        postInvalidate();
    }
}
