// Stand-in for the popup base class of an outside popup library that no registry serves, under the
// names its callers use: a PopupWindow holding the view from d(), shown at an anchor with x and y
// offsets, animating the view from c() in with a() and out with b().
package b.a;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;

public abstract class b_2 {
    private final Activity activity;
    private final View popupView;
    private final PopupWindow popupWindow;
    private int offsetX;
    private int offsetY;
    private boolean dismissing;

    public b_2(Activity activity, int width, int height) {
        this.activity = activity;
        this.popupView = d();
        this.popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    /** The view the show and exit animations run on. */
    public abstract View c();

    /** The popup's content view. */
    public abstract View d();

    /** The view whose taps close the popup. */
    public abstract View e();

    /** The show animation. */
    protected abstract Animation a();

    /** The exit animation. */
    protected abstract Animation b();

    /** Inflates a layout for the popup. */
    public View b(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    /** A view of the popup by its id. */
    public View c(int id) {
        return popupView.findViewById(id);
    }

    /** The popup's root view. */
    public View k() {
        return popupView;
    }

    /** The x offset from the anchor. */
    public void d(int offsetX) {
        this.offsetX = offsetX;
    }

    /** The y offset from the anchor. */
    public void e(int offsetY) {
        this.offsetY = offsetY;
    }

    /** The popup's measured height. */
    public int l() {
        return popupView.getMeasuredHeight();
    }

    /** The screen's height. */
    public int r() {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public Animation a(float fromX, float toX, float fromY, float toY, int pivotXType, float pivotX,
                       int pivotYType, float pivotY) {
        ScaleAnimation scale = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotX, pivotYType, pivotY);
        scale.setDuration(300);
        return scale;
    }

    /** The default fade that goes with the show and exit animations. */
    public Animation q() {
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(300);
        return alpha;
    }

    /** Shows the popup below the anchor, moved by the offsets. */
    public void a(View anchor) {
        dismissing = false;
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        Animation show = a();
        if (show != null && c() != null) {
            c().startAnimation(show);
        }
    }

    /** Dismisses the popup after its exit animation. */
    public void p() {
        Animation exit = b();
        if (exit == null || c() == null || dismissing) {
            popupWindow.dismiss();
            return;
        }
        dismissing = true;
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                popupWindow.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        c().startAnimation(exit);
    }
}
