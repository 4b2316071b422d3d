/*
 * Watches the merge list's touches through a GestureDetector and turns taps and long presses into
 * calls with the clip row under the finger. Both touch callbacks feed the detector. onItemClick
 * and onItemLongClick are empty here, so a subclass overrides them to act.
 */
package com.garteto.videocropped.activity.helper;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garteto.videocropped.adapter.VideoMergeAdapter;

/**
 * 合并列表行的点击和长按
 */
public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public RecyclerItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                VideoMergeAdapter.ClipViewHolder holder = findHolder(e);
                if (holder != null) {
                    onItemClick(holder);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                VideoMergeAdapter.ClipViewHolder holder = findHolder(e);
                if (holder != null) {
                    onItemLongClick(holder);
                }
            }
        });
    }

    /**
     * Returns null when the touch is over no row, or over a row whose holder is not a clip holder,
     * so those gestures are dropped.
     */
    private VideoMergeAdapter.ClipViewHolder findHolder(MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return null;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        return holder instanceof VideoMergeAdapter.ClipViewHolder ? (VideoMergeAdapter.ClipViewHolder) holder : null;
    }

    public void onItemClick(VideoMergeAdapter.ClipViewHolder viewHolder) {
    }

    public void onItemLongClick(VideoMergeAdapter.ClipViewHolder viewHolder) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the event to the list, so scrolling and row children keep working
        // while the detector only watches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
