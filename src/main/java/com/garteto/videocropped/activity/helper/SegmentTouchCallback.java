/*
 * Lets the clip strip's items be dragged left and right to reorder them, with swiping off. The
 * adapter moves each item as the drag passes another and is told when a drag picks one up.
 */
package com.garteto.videocropped.activity.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.garteto.videocropped.adapter.CutClipAdapter;

/**
 * 剪辑片段横向列表的长按拖动排序
 */
public class SegmentTouchCallback extends ItemTouchHelper.Callback {

    private CutClipAdapter adapter;

    public SegmentTouchCallback(CutClipAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // There is no bounds check, so any two positions may swap places.
        adapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The holder is null when the drag ends, so the adapter is told only when an item is
        // picked up.
        if (viewHolder != null) {
            adapter.onSelectedChanged(viewHolder.getAdapterPosition());
        }
    }
}
