/*
 * Static helpers for the UI layer: duration and date formatting, file extensions, status-bar
 * styling by API level, starting activities with or without a result, showing and hiding the soft
 * keyboard, one-button message dialogs, and hit-testing a touch against an EditText. The methods
 * share no state, so each can be called on its own.
 */
package com.garteto.videocropped.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;

/**
 * 基本工具类
 */
public class CommonUtils {

    /**
     * 时间格式化
     */
    public static String formatDuration(long duration) {
        // duration is in milliseconds; zero returns early, and any value under 1000 also gives
        // "00:00" through the division below.
        if (duration == 0) {
            return "00:00";
        }
        // Example: 3725000 ms becomes 3725 s, then seconds 5, minutes 2, hours 1, giving
        // "1:02:05"; 65000 ms gives "01:05", because hours are left out when zero.
        duration /= 1000;
        int seconds = (int) (duration % 60);
        int minutes = (int) ((duration / 60) % 60);
        int hours = (int) (duration / 3600);
        Formatter formatter = new Formatter();
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public static String formatTime(long timestamp, String timeMask) {
        SimpleDateFormat formatter = new SimpleDateFormat(timeMask);
        // A timestamp of 0 or less formats the current time instead; timeMask is a
        // SimpleDateFormat pattern.
        return formatter.format(timestamp > 0 ? new Date(timestamp) : new Date(System.currentTimeMillis()));
    }

    public static String formatDay(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(timestamp > 0 ? new Date(timestamp) : new Date(System.currentTimeMillis()));
    }

    public static String getExtension(String str) {
        if (str != null && str.length() > 0) {
            int i = str.lastIndexOf('.');
            // Only a dot that is present and not last counts: "clip.mp4" gives "mp4", while "clip"
            // and "clip." come back unchanged and null stays null.
            if (i > -1 && i < str.length() - 1) {
                str = str.substring(i + 1);
            }
        }
        return str;
    }

    /**
     * 用于沉浸式状态栏的切换
     */
    public static void setTransparentStatusBar(Activity activity) {
        // Lollipop and later draw content under a transparent status bar; KitKat only gets the
        // translucent flag; older versions are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //将下拉的状态栏设置为透明的
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | layoutParams.flags);
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * code为1004时直接跳转，否则等待返回结果
     */
    public static void startActivityMaybeForResult(Activity context, Intent intent, int code) {
        if (intent != null) {
            // 1004 marks a plain start, so no result comes back for it; every other code goes
            // through startActivityForResult.
            if(code != 1004) {
                context.startActivityForResult(intent, code);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same rule as startActivityMaybeForResult, with an explicit Intent for target and no extras.
     */
    public static void startActivityForCode(Activity context, Class<?> target, int code){
        Intent intent = new Intent(context, target);
        if(code != 1004) {
            context.startActivityForResult(intent, code);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        // A null token does nothing; HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED on
        // screen.
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showMessageDialog(Context context, String content){
        new MaterialDialog
            .Builder(context)
                .content(content)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        // Dismisses explicitly; cancelable(true) also lets Back or an outside tap
                        // close the dialog.
                        materialDialog.dismiss();
                    }
                })
                .cancelable(true)
                .show();
    }

    public static void showTitledMessageDialog(Context context, String title, String content){
        new MaterialDialog
                .Builder(context)
                .title(title)
                .content(content)
                .positiveText(android.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction which) {
                        materialDialog.dismiss();
                    }
                })
                .cancelable(true)
                .show();
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(EditText mEt, Context context) {
        // The keyboard is requested only when the field actually took focus; SHOW_IMPLICIT marks
        // the request as not made directly by the user.
        if (mEt.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * color is a color resource id, not an ARGB value. Returns true only when the KitKat branch
     * runs, and false on Lollipop and later, on older versions, or when the Lollipop branch
     * throws.
     */
    public static  boolean setStatusBarColor(Activity act, int color) {
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = act.getWindow();
                // This flag must be set for setStatusBarColor to take effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(act.getResources().getColor(color));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = true;
                WindowManager.LayoutParams layoutParams = act.getWindow().getAttributes();
                layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                act.getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断点击位置在不在EditText
     */
    public static boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean isOutside = false;
        // A null or non-EditText view gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Edges count as outside because the comparisons are strict: a view at left 10 with
            // width 100 accepts x only between 10 and 110. The event coordinates are compared
            // directly with the view's position in the window.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                isOutside = false;
            } else {
                isOutside = true;
            }
        }
        return isOutside;
    }

}
