/*
 * Shows one row per sticker the user has added, each with the sticker's icon and a range seek bar
 * for the span of time it covers. selectedIcons holds the added drawable ids in row order. ranges
 * keeps each sticker's last thumb state under its drawable id, so a recycled row restores the
 * thumbs of the sticker it is now bound to rather than keeping the previous ones. Seek-bar events
 * become OnStickerRangeListener calls carrying the row's current adapter position. The listener
 * must be set before rows are created, because a holder built without it never gets a seek-bar
 * listener. addIcon ignores duplicates, removeIcon also forgets the removed sticker's range, and
 * both refresh the whole list.
 */
package com.garteto.videocropped.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.View.StickerRangeSeekBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.knowledge4.videotrimmer.view.Thumb;

public class StickerIconAdapter extends RecyclerView.Adapter<StickerIconAdapter.IconViewHolder> {


    /**
     * Drawable ids in row order; addIcon adds an id only when it is absent.
     */
    List<Integer> selectedIcons = new ArrayList<>();
    private OnStickerRangeListener listener;
    // Each moved sticker's thumbs as {start value, start x, end value, end x}, by drawable id
    private Map<Integer, float[]> ranges = new HashMap<>();
    private int[] iconResIds = {
            R.drawable.ic_qipao,
            R.drawable.ic_mine,
            R.drawable.ic_hot,
            R.drawable.ic_cool,
            R.drawable.ic_xiaoqingxin,
            R.drawable.ic_animal,
            R.drawable.ic_food
    };

    private int[] selectedIconResIds = {
            R.drawable.ic_qipao_filled,
            R.drawable.ic_mine_filled,
            R.drawable.ic_hot_filled,
            R.drawable.ic_cool_filled,
            R.drawable.ic_xiaoqingxin_filled,
            R.drawable.ic_animal_filled,
            R.drawable.ic_food_filled
    };

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_sticker_recycler_item, parent, false);
        final IconViewHolder holder = new IconViewHolder(view);
        if (listener != null) {
            // One listener per row, reporting the position the row is bound to when it fires.
            holder.rangeSeekBar.addListener(new StickerIconAdapter.SeekBarListenerAdapter() {

                @Override
                public void onMoving(StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {
                    super.onMoving(stickerRangeSeekBarView, touchIndex, timelineProgress);
                    List<Thumb> thumbs = stickerRangeSeekBarView.getThumbs();
                    // The row's current position looks up its sticker id, so the saved range
                    // follows the sticker even after a removal shifts the rows.
                    ranges.put(selectedIcons.get(holder.getAdapterPosition()),
                            new float[]{thumbs.get(0).getValue(), thumbs.get(0).getPosition(), thumbs.get(1).getValue(), thumbs.get(1).getPosition()});
                    listener.onRangeChanged(holder.getAdapterPosition(), stickerRangeSeekBarView, touchIndex, timelineProgress);
                }

                @Override
                public void onStartTracking(StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {
                    super.onStartTracking(stickerRangeSeekBarView, touchIndex, timelineProgress);
                    // A tracking start is reported as onLeftThumbChanged whichever thumb
                    // touchIndex names; the index is passed on so the listener can tell the thumbs
                    // apart.
                    listener.onLeftThumbChanged(holder.getAdapterPosition(), stickerRangeSeekBarView, touchIndex, timelineProgress);
                }

                @Override
                public void onStopTracking(StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {
                    super.onStopTracking(stickerRangeSeekBarView, touchIndex, timelineProgress);
                    // Nothing is saved on release; the range stored by the last onMoving stands.
                    listener.onRangeEnded(holder.getAdapterPosition(), stickerRangeSeekBarView, touchIndex, timelineProgress);
                }

            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        Integer resId = selectedIcons.get(position);
        holder.iconImage.setImageResource(resId);
        // A rebound bar takes its sticker's thumbs, or the whole video for a sticker not yet moved.
        float[] range = ranges.get(resId);
        List<Thumb> thumbs = holder.rangeSeekBar.getThumbs();
        // With no saved range, thumb i gets value i * 100 and x = i * (bar width - thumb width).
        // So thumb 0 sits at value 0 and x 0, and thumb 1 sits at value 100 and, for a 600-wide
        // bar with 40-wide thumbs, at x 560.
        for (int i = 0; i < thumbs.size(); i++) {
            thumbs.get(i).setValue(range != null ? range[2 * i] : i * 100);
            thumbs.get(i).setPosition(range != null ? range[2 * i + 1] : i * (holder.rangeSeekBar.getWidth() - thumbs.get(i).getThumbWidth()));
        }
        // Redraws the bar with the thumbs just set.
        holder.rangeSeekBar.invalidate();
    }

    public void setListener(OnStickerRangeListener l) {
        listener = l;
    }

    public void addIcon(Integer resId) {
        if (!selectedIcons.contains(resId)) {
            selectedIcons.add(resId);
            notifyDataSetChanged();
        }
    }

    /**
     * remove(Object) removes by value here because resId is an Integer, not an index. Dropping the
     * range means a re-added sticker starts again from the full default span.
     */
    public void removeIcon(Integer resId) {
        if (selectedIcons.contains(resId)) {
            selectedIcons.remove(resId);
            ranges.remove(resId);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return selectedIcons.size();
    }

    /**
     * Empty callbacks, so the anonymous listener overrides only what it needs; onChanged is never
     * forwarded.
     */
    public static class SeekBarListenerAdapter implements StickerRangeSeekBarView.RangeSeekBarListener {

        @Override
        public void onMoving(StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {
        }


        @Override
        public void onStartTracking(StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {

        }

        @Override
        public void onStopTracking(StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {

        }

        @Override
        public void onChanged(StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress) {

        }

    }

    class IconViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconImage;
        private StickerRangeSeekBarView rangeSeekBar;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.img);
            rangeSeekBar = (StickerRangeSeekBarView) itemView.findViewById(R.id.timeLineBar);
        }
    }

    /**
     * Each call carries the row's adapter position, which is the index into selectedIcons,
     * followed by the seek bar's own arguments.
     */
    public interface OnStickerRangeListener {

        void onLeftThumbChanged(int position,StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress);

        void onRangeChanged(int position,StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress);

        void onRangeEnded(int position, StickerRangeSeekBarView stickerRangeSeekBarView, int touchIndex, float timelineProgress);
    }
}
