/*
 * Shows the sticker categories as icon-and-label rows over a caller-supplied list of maps, each
 * holding an "img" drawable id and a "pick" flag. A row shows the filled icon when "pick" is true
 * and the outline icon otherwise, both taken by position from two parallel arrays. The label comes
 * from a string array resource at the same position, so the list must not be longer than those
 * arrays. Taps report the position to OnStickerClickListener. The adapter never changes "pick"
 * itself, so the caller updates the maps and refreshes.
 */
package com.garteto.videocropped.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;

import java.util.List;
import java.util.Map;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {
    /**
     * Held by reference from the constructor, so the caller's updates to "pick" are what later
     * binds read.
     */
    List<Map<String, Object>> stickerItems;

    private OnStickerClickListener listener;
    /**
     * Outline icons by position. selectedIconResIds holds each filled variant at the same index,
     * so both arrays must keep the same order.
     */
    private int[] qipaoIconResIds = {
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

    public StickerListAdapter(List<Map<String, Object>> stickerItems) {
        this.stickerItems = stickerItems;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_recycler_item, parent, false);
        return new StickerViewHolder(view);
    }

    public List<Map<String, Object>> getStickers() {
        return stickerItems;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        Map<String, Object> listItem = stickerItems.get(position);
        // Unboxing means each map needs a non-null Integer under "img" and a non-null Boolean
        // under "pick", or binding throws.
        int imgId = (int) listItem.get("img");
        holder.iconImage.setImageResource(imgId);
        // The category's word, in the order of qipaoIconResIds.
        holder.label.setText(holder.itemView.getResources().getStringArray(R.array.sticker_categories)[position]);
        holder.iconImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                listener.onStickerClick(position);
            }
        });
        // This replaces the "img" icon set above with the filled or outline icon for this
        // position.
        if ((boolean) listItem.get("pick")) {
            holder.iconImage.setImageResource(selectedIconResIds[position]);
        } else {
            holder.iconImage.setImageResource(qipaoIconResIds[position]);
        }
    }

    public void setListener(OnStickerClickListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return stickerItems.size();
    }

    public interface OnStickerClickListener {
        public void onStickerClick(int position);
    }

    /**
     * Finds the icon and label views once, so binds reuse them.
     */
    class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView label;

        public StickerViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(R.id.img);
            label = (TextView) itemView.findViewById(R.id.txt);
        }
    }
}
