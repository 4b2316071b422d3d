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
public class a_2 {

    private int index;
    private float value;
    private float position;
    private Bitmap bitmap;
    private int thumbWidth;
    private int thumbHeight;
    private float lastTouchX;

    private a_2() {
    }

    /**
     * Makes the two thumbs, index 0 with the left drawable and index 1 with the right one.
     */
    public static List<a_2> a(Resources resources, int leftDrawable, int rightDrawable) {
        List<a_2> thumbs = new ArrayList<>();
        int[] drawables = {leftDrawable, rightDrawable};
        for (int i = 0; i < drawables.length; i++) {
            a_2 thumb = new a_2();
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
    public static int a(List<a_2> thumbs) {
        return thumbs.get(0).thumbWidth;
    }

    /**
     * Height of the thumbs' bitmap.
     */
    public static int b(List<a_2> thumbs) {
        return thumbs.get(0).thumbHeight;
    }

    public int a() {
        return index;
    }

    public float b() {
        return value;
    }

    public void a(float value) {
        this.value = value;
    }

    public float c() {
        return position;
    }

    public void b(float position) {
        this.position = position;
    }

    public Bitmap d() {
        return bitmap;
    }

    public float e() {
        return lastTouchX;
    }

    public void c(float lastTouchX) {
        this.lastTouchX = lastTouchX;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }
}
