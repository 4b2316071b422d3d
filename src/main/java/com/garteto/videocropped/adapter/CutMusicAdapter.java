/*
 * Backs a RecyclerView of music choices over a caller-supplied list of MusicItem; each row has an
 * icon, a title, and an optional arrow with a label. The icon and title color depend only on the
 * row's position: the first row gets its own icon, an arrow image and a yellow title, and all
 * later rows get white titles. Arrow visibility and the background highlight come from each item's
 * hasArrow and isChecked flags, so a row's look changes when the caller updates those flags and
 * the adapter rebinds. A tap hands the row's arrow view, title view and position to
 * OnMusicClickListener.
 */
package com.garteto.videocropped.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.model.MusicItem;

import java.util.ArrayList;

public class CutMusicAdapter extends RecyclerView.Adapter<CutMusicAdapter.MusicViewHolder> {
    /**
     * Used both for inflating rows and for resolving colors.
     */
    private Context context;
    /**
     * Held by reference, so the caller's changes to the flags are what later binds read.
     */
    private ArrayList<MusicItem> musicItems;
    private CutMusicAdapter.OnMusicClickListener clickListener;

    public CutMusicAdapter(Context context, ArrayList<MusicItem> musicItems) {
        this.context = context;
        this.musicItems = musicItems;
    }

    @Override
    public CutMusicAdapter.MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cut_music_item, parent, false);
        return new CutMusicAdapter.MusicViewHolder(view);
    }

    public void setClickListener(CutMusicAdapter.OnMusicClickListener l) {
        clickListener = l;
    }

    @Override
    public void onBindViewHolder(final CutMusicAdapter.MusicViewHolder holder, final int position) {
        // Only the first row sets an arrow image here.
        if (position == 0) {
            holder.iconView.setImageResource(R.drawable.ic_yinyueku);
            holder.arrowView.setImageResource(R.drawable.ic_arrow);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.text_yellow));
        } else if (position == 1) {
            holder.iconView.setImageResource(R.drawable.ic_wupeiyue);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.whiteColor));
        } else {
            holder.iconView.setImageResource(R.drawable.ic_yinyue);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.whiteColor));
        }

        holder.titleView.setText(musicItems.get(position).getTitle());
        // Items without an arrow use GONE so the row gives up that space, and the label copies the
        // same state.
        holder.arrowView.setVisibility(musicItems.get(position).hasArrow() ? View.VISIBLE : View.GONE);
        holder.arrowLabel.setVisibility(holder.arrowView.getVisibility());
        // Checked rows get the screen background color; all other rows are transparent.
        holder.itemLayout.setBackgroundColor(context.getResources().getColor(musicItems.get(position).isChecked() ? R.color.screen_background : R.color.transparent));
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are passed so the listener can change them directly. The position is
                // the one captured at bind time.
                clickListener.onMusicClick(holder.arrowView, holder.titleView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return musicItems.size();
    }

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView arrowView;
        public TextView arrowLabel;
        public ImageView iconView;
        public RelativeLayout itemLayout;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_bg_item);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_bg);
            arrowLabel = (TextView) itemView.findViewById(R.id.tv_arrow);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon);
        }
    }

    /**
     * Receives the tapped row's arrow view, title view and position.
     */
    public interface OnMusicClickListener {

        void onMusicClick(View arrowView, TextView titleView, int position);
    }
}
