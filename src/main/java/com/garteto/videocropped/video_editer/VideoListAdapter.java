/*
 * Shows a list of MediaFolder.MediaItem entries as RecyclerView rows, each with a Glide-loaded
 * thumbnail, a title, a formatted date and a formatted duration. A selectMode highlights the first
 * one or two rows. In edit mode each row shows a checkbox that is ticked when the item's path is
 * in the shared selectedPaths list. Row taps, more-button taps and checkbox changes go to a
 * VideoItemListener that the caller sets, and in edit mode a row tap only toggles the checkbox,
 * which then reports onCheckChanged. The setters change state without notifying the adapter, so
 * the caller must refresh it afterwards.
 */
package com.garteto.videocropped.video_editer;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.video_selector.MediaFolder;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.MyVideoViewHolder> {
    /**
     * getItemCount reads this list's size, so whatever list the constructor or setVideoList
     * supplies must not be null.
     */
    private ArrayList<MediaFolder.MediaItem> videoList = new ArrayList<>();
    private VideoItemListener listener;
    private Context context;
    private boolean editMode = false;
    /**
     * A null list is treated as nothing selected. Membership is checked by path string, so
     * duplicate paths all show as ticked.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Any value other than 1 or 2, including the default 0, leaves every row transparent.
     */
    private int selectMode;//1：高亮第一项  2：高亮前两项

    public VideoListAdapter(Context context, ArrayList<MediaFolder.MediaItem> videoList, ArrayList<String> selectedPaths) {
        this.context = context;
        this.videoList = videoList;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public MyVideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_my_video_itme_layout, viewGroup, false);
        return new MyVideoViewHolder(view);
    }

    /**
     * Only stores the mode; rows already on screen keep their background until they are rebound.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;

    }

    @Override
    public void onBindViewHolder(MyVideoViewHolder holder, final int position) {
        // The item, the highlight and the checkbox tag all use the bound position argument.
        final MediaFolder.MediaItem item = videoList.get(position);
        if (item != null) {
            if (selectMode == 1) {
                if (position == 0) {
                    holder.itemLayout.setBackgroundResource(R.drawable.video_selected);
                }else {
                    holder.itemLayout.setBackgroundResource(R.color.transparent);
                }

            } else if(selectMode ==2){
                if (position == 0||position ==1) {
                    holder.itemLayout.setBackgroundResource(R.drawable.video_selected);
                }else {
                    holder.itemLayout.setBackgroundResource(R.color.transparent);
                }

            }else {
                holder.itemLayout.setBackgroundResource(R.color.transparent);
            }
            Glide.with(context).load(item.getPath()).into(holder.thumbnail);
            holder.thumbnail.setBackgroundColor(Color.parseColor("#34305D"));

            holder.titleView.setText(item.getTitle());
            // The date is treated as seconds and scaled to milliseconds before formatting; for
            // example, 60 becomes 60000.
            holder.dateView.setText(CommonUtils.formatDay(Long.valueOf(item.getDate()) * 1000));
            holder.durationView.setText(CommonUtils.formatDuration(Long.valueOf(item.getDuration())));

            if (editMode) {
                holder.selectCheckBox.setVisibility(View.VISIBLE);
                holder.selectCheckBox.setTag(position);
                // The old listener is cleared first, so restoring the checked state on a recycled
                // row does not report a change against the item that row showed before.
                holder.selectCheckBox.setOnCheckedChangeListener(null);

                boolean isSelected = selectedPaths != null ? selectedPaths.contains(item.getPath()) : false;
                holder.selectCheckBox.setChecked(isSelected);
            } else {
                holder.selectCheckBox.setVisibility(View.GONE);
            }

            // Listeners are recreated on every bind so that each one captures the item now shown
            // in this holder.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editMode) {
                        boolean checked = holder.selectCheckBox.isChecked();
                        // Flipping the checkbox fires the listener attached below, so edit-mode
                        // row taps reach the caller as onCheckChanged rather than onItemClick.
                        holder.selectCheckBox.setChecked(!checked);
                    } else {
                        if (listener != null) {
                            listener.onItemClick(item);
                        }
                    }
                }
            });

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Reads the holder's position when the tap happens rather than the bound
                        // one, so it follows moves made since binding and can be -1
                        // (RecyclerView.NO_POSITION) if the row was removed.
                        listener.onMoreClick(item, holder.moreButton, holder.getAdapterPosition());
                    }
                }
            });

            // Attached after setChecked above, so restoring the stored state does not report a
            // change; from here on, only real toggles reach the listener.
            holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckChanged(item, isChecked);
                    }
                }
            });
        }
    }

    /**
     * Looks up the row's child views once, so binding reuses them instead of searching the layout
     * again.
     */
    public class MyVideoViewHolder extends RecyclerView.ViewHolder {
        ImageView moreButton, thumbnail;
        TextView dateView, durationView, titleView;
        CheckBox selectCheckBox;
        RelativeLayout itemLayout;

        public MyVideoViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.myVideo_itme);
            selectCheckBox = itemView.findViewById(R.id.myVideo__select);
            thumbnail = itemView.findViewById(R.id.myVideo_itmeImage);
            moreButton = itemView.findViewById(R.id.myVideo_more);
            titleView = itemView.findViewById(R.id.myVideo_Title);
            dateView = itemView.findViewById(R.id.myVideo_date);
            durationView = itemView.findViewById(R.id.myVideo_time);
        }
    }

    public void setListener(VideoItemListener listener) {
        this.listener = listener;
    }

    public void setSelectedPaths(ArrayList<String> selectedPaths) {
        this.selectedPaths = selectedPaths;
    }

    /**
     * The checkbox visibility only changes for rows that are rebound, so the caller must refresh
     * the adapter after switching modes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setVideoList(ArrayList<MediaFolder.MediaItem> videoList) {
        this.videoList = videoList;
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Implemented by the screen that hosts the list. All three callbacks run only while a listener
     * is set.
     */
    public interface VideoItemListener {
        void onItemClick(MediaFolder.MediaItem item);

        void onMoreClick(MediaFolder.MediaItem item, View anchorView, int position);

        void onCheckChanged(MediaFolder.MediaItem item, boolean isSelected);
    }


}
