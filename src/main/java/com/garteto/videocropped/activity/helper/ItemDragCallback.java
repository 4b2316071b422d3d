/*
 * Lets the merge list's clip rows be dragged up and down, with swiping off, and moves the item in
 * the adapter on each step. Rows past the clip list, which is the trailing add row, stay put.
 */
package com.garteto.videocropped.activity.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.garteto.videocropped.adapter.VideoMergeAdapter;

/**
 * 合并列表的拖动排序，拖动由长按手动开始；末尾的添加行不能移动
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private VideoMergeAdapter adapter;

    public ItemDragCallback(VideoMergeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Positions at or past the item count are the add row, which gets no drag or swipe flags.
        if (viewHolder.getAdapterPosition() >= adapter.getItems().size()) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int toPosition = target.getAdapterPosition();
        // Refusing this target keeps clips from being dropped below the add row.
        if (toPosition >= adapter.getItems().size()) {
            return false;
        }
        adapter.moveItem(viewHolder.getAdapterPosition(), toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
