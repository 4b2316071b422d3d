package life.knowledge4.videotrimmer.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A thumb of the range bar: its index (0 start, 1 end), value in percent, x position in pixels,
 * bitmap and the last touch x of a drag.
 */
public class Thumb {

    private int index;
    private float value;
    private float position;
    private Bitmap bitmap;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * The x from which the next drag move is measured. The range bar sets it on down and on every
     * unclamped move.
     */
    private float lastTouchX;

    /**
     * Thumbs are made only through initThumbs.
     */
    private Thumb() {
    }

    /**
     * Makes the two thumbs, index 0 with the left drawable and index 1 with the right one.
     */
    public static List<Thumb> initThumbs(Resources resources, int leftDrawable, int rightDrawable) {
        List<Thumb> thumbs = new ArrayList<>();
        // This order sets the index: 0 for the left drawable, 1 for the right.
        int[] drawables = {leftDrawable, rightDrawable};
        for (int i = 0; i < drawables.length; i++) {
            Thumb thumb = new Thumb();
            thumb.index = i;
            thumb.bitmap = BitmapFactory.decodeResource(resources, drawables[i]);
            thumb.thumbWidth = thumb.bitmap.getWidth();
            thumb.thumbHeight = thumb.bitmap.getHeight();
            thumbs.add(thumb);
        }
        return thumbs;
    }

    /**
     * Width of the thumbs' bitmap.
     */
    public static int getWidthBitmap(List<Thumb> thumbs) {
        // Reads thumb 0 only. The range bar uses this width for both thumbs, so the two drawables
        // are expected to be equally wide.
        return thumbs.get(0).thumbWidth;
    }

    /**
     * Height of the thumbs' bitmap.
     */
    public static int getHeightBitmap(List<Thumb> thumbs) {
        // Likewise read from thumb 0 only.
        return thumbs.get(0).thumbHeight;
    }

    public int getIndex() {
        return index;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getLastTouchX() {
        return lastTouchX;
    }

    public void setLastTouchX(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }
}
