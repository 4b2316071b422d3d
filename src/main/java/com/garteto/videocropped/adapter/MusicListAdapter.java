/*
 * Shows a list of audio items whose names turn pink with a check image when selected and grey
 * otherwise, with a divider above every row but the first. Tapping a row clears the selected flag
 * of every other item, flips the tapped one and reports the new state to OnMusicSelectListener.
 * selectedPosition remembers the last tapped row across clicks. While it is -1, no row has been
 * tapped yet, and a tap only selects. setMusicList replaces the list without sending any
 * notification, so the caller has to refresh the view.
 */
package com.garteto.videocropped.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.filter.model.AudioItem;

import java.util.ArrayList;

public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.MusicItemViewHolder> {
    private ArrayList<AudioItem> musicList;
    private OnMusicSelectListener listener;
    /**
     * Holds the last tapped position, which is not always a selected row. Tapping row 2 twice
     * leaves this at 2 while row 2 is now deselected.
     */
    private int selectedPosition = -1;

    public MusicListAdapter(ArrayList<AudioItem> data) {
        musicList = data;
    }

    @Override
    public MusicListAdapter.MusicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_music, parent, false);
        return new MusicListAdapter.MusicItemViewHolder(view);
    }

    public void setListener(OnMusicSelectListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(MusicItemViewHolder holder, final int position) {
        // The first row has no divider above it.
        if (position == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Both images are reset on every bind; only rightImage's visibility varies with selection.
        holder.leftImage.setImageResource(R.mipmap.ic_music_one);
        holder.rightImage.setImageResource(R.mipmap.ic_selected);

        holder.dubbingText.setText(musicList.get(position).getName());
        if (musicList.get(position).isSelected()) {
            holder.rightImage.setVisibility(View.VISIBLE);
            holder.dubbingText.setTextColor(Color.parseColor("#ff3066"));
        } else {
            holder.rightImage.setVisibility(View.GONE);
            holder.dubbingText.setTextColor(Color.parseColor("#d2d2d2"));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedPosition == -1) {
                    // nothing clicked before: select this item
                    musicList.get(position).setSelected(true);
                    notifyItemChanged(position);
                    listener.onMusicSelected(position, true);
                } else {
                    // The bounds check skips a remembered position that no longer fits the list,
                    // for example after setMusicList with a shorter list.
                    if (position != selectedPosition && selectedPosition < musicList.size()) {
                        musicList.get(selectedPosition).setSelected(false);
                        notifyItemChanged(selectedPosition);
                    }
                    AudioItem item = musicList.get(position);
                    // Every other selected flag is cleared, not just the remembered one, so
                    // selections the remembered position does not cover are cleared too.
                    for (int i = 0; i < musicList.size(); i++) {
                        if (i != position) {
                            AudioItem tmp = musicList.get(i);
                            if (tmp.isSelected()) {
                                tmp.setSelected(false);
                            }
                        }
                    }
                    // clicking the selected item again deselects it
                    if (item.isSelected()) {
                        item.setSelected(false);
                        listener.onMusicSelected(position, false);
                    } else {
                        item.setSelected(true);
                        listener.onMusicSelected(position, true);
                    }
                    // A full refresh, because the loop may have changed rows other than the two it
                    // tracks.
                    notifyDataSetChanged();
                }
                // Set after both branches, so the next tap compares against this row.
                selectedPosition = position;
            }
        });
    }

    public void setMusicList(ArrayList<AudioItem> musicList) {
        this.musicList = musicList;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    public interface OnMusicSelectListener {
        void onMusicSelected(int position, boolean isSelected);
    }

    /**
     * Finds its four views once, so binds reuse them.
     */
    public static class MusicItemViewHolder extends RecyclerView.ViewHolder {

        public TextView dubbingText;
        public ImageView leftImage;
        public ImageView rightImage;
        public View divider;

        public MusicItemViewHolder(View itemView) {
            super(itemView);
            dubbingText = (TextView) itemView.findViewById(R.id.dubbingText);
            leftImage = (ImageView) itemView.findViewById(R.id.leftImage);
            rightImage = (ImageView) itemView.findViewById(R.id.rightImage);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
