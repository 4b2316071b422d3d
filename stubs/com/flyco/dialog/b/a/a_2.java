// Stand-in for the dialog base class of an outside dialog library that no registry serves, under
// the name its callers use: a Dialog whose content view comes from a(), whose views are set up in
// b() before it shows, and whose window takes the given shares of the screen's width and height.
package com.flyco.dialog.b.a;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class a_2<T extends a_2<T>> extends Dialog {
    private float widthScale = 1f;
    private float heightScale = 0f;

    public a_2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** The dialog's content view. */
    public abstract View a();

    /** Sets the views up; called before the dialog shows. */
    public abstract void b();

    /** The window's width as a share of the screen's. */
    @SuppressWarnings("unchecked")
    public T a(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    /** The window's height as a share of the screen's; 0 leaves it to its content. */
    @SuppressWarnings("unchecked")
    public T b(float heightScale) {
        this.heightScale = heightScale;
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(a());
        b();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (metrics.widthPixels * widthScale);
        params.height = heightScale > 0 ? (int) (metrics.heightPixels * heightScale)
                : WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
