/*
 * A popup menu of six actions for one video row, built on b.a.b_2. The constructor looks up each
 * action view by id through c(int) and routes its clicks to onClick. onClick forwards each click
 * to the matching PopupActionListener method when a listener is set, then calls p(). The listener
 * is read at click time, so whoever set it last receives the action.
 */
package com.garteto.videocropped.video_editer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.LogUtils;

public class VideoItemPopup extends b.a.b_2 implements View.OnClickListener {
    private static final String TAG = VideoItemPopup.class.getCanonicalName();
    FrameLayout renameButton;
    /**
     * Every action view is looked up here and routed to onClick; the rename view is also kept in
     * renameButton.
     */
    public VideoItemPopup(Activity context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        renameButton = (FrameLayout) c(R.id.myVideo_reName);
        renameButton.setOnClickListener(this);
        c(R.id.myVideo_reCut).setOnClickListener(this);
        c(R.id.myVideo_reMerge).setOnClickListener(this);
        c(R.id.myVideo_share).setOnClickListener(this);
        c(R.id.myVideo_path).setOnClickListener(this);
        c(R.id.myVideo_deleat).setOnClickListener(this);

    }

    /**
     * c() and e() both return the popup_anima view found in the result of k(). MyVideoActivity
     * sets that view's background before showing the popup.
     */
    @Override
    public View c() {
        return k().findViewById(R.id.popup_anima);
    }

    /**
     * Returns the result of b for the popup_menu layout.
     */
    @Override
    public View d() {
        return b(R.layout.popup_menu);
    }

    @Override
    public View e() {
        return k().findViewById(R.id.popup_anima);
    }

    /**
     * AnimationSet(true) makes its children share the DecelerateInterpolator set on the set. The
     * a(...) call goes from 0 to 1.0 with pivot arguments 1.0 and 0 relative to self, and q() is
     * added alongside it.
     */
    @Override
    protected Animation a() {
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(a(0, 1.0f, 0, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(q());
        return set;
    }

    /**
     * Same structure as a(), with the 0 and 1.0 values reversed.
     */
    @Override
    protected Animation b() {

        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(a(1.0f, 0, 1.0f, 0, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(q());
        return set;
    }

    /**
     * Each known id forwards to one listener method when a listener is set. Every click, whether
     * its id is known or not, ends with p().
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myVideo_reName:
                LogUtils.logDebug(TAG, "click 重命名");
                if (listener != null) {
                    listener.onRename();
                }
                break;
            case R.id.myVideo_reCut:
                LogUtils.logDebug(TAG, "click 剪辑");
                if (listener != null) {
                    listener.onCut();
                }
                break;
            case R.id.myVideo_reMerge:
                LogUtils.logDebug(TAG, "click 合并");
                if (listener != null) {
                    listener.onMerge();
                }
                break;
            case R.id.myVideo_share:
                LogUtils.logDebug(TAG, "click 分享");
                if (listener != null) {
                    listener.onShare();
                }
                break;
            case R.id.myVideo_path:
                LogUtils.logDebug(TAG, "click 显示路径");
                if (listener != null) {
                    listener.onShowPath();
                }
                break;
            case R.id.myVideo_deleat:
                LogUtils.logDebug(TAG, "click 删除");
                if (listener != null) {
                    listener.onDelete();
                }
                break;

            default:
                break;
        }
        p();
    }


    /**
     * Implemented by MyVideoActivity on each More click to act on that row's item.
     */
    public interface PopupActionListener {
        public void onRename();

        public void onCut();

        public void onMerge();

        public void onShare();

        public void onShowPath();

        public void onDelete();
    }

    /**
     * Replaced by setListener; it is null until first set, and onClick checks for that.
     */
    private PopupActionListener listener;

    public void setListener(PopupActionListener listener) {
        this.listener = listener;
    }
}
