/*
 * Binds one MediaFolder's items into a grid of square cells and reports taps and checkbox changes
 * to a PhotoSelectListener. Each bind builds a MediaItem from the folder's parallel lists at that
 * position, ranging from 0 to the parsed duration, and hands it to the listener callbacks.
 * selectedPosition marks one highlighted cell, and selectFirst selects position 0 and reports it
 * at once. The listener must be set before selectFirst runs or any cell is tapped or checked.
 */
package com.garteto.videocropped.video_selector;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.FileUtils;
import com.garteto.videocropped.utils.ScreenUtils;

/**
 * Grid of one folder's items. Every position indexes all of the folder's parallel lists, so they
 * must be at least as long as paths.
 */
public class PhotoGridAdapter extends BaseAdapter {

    Context context;
    MediaFolder folder;
    LayoutInflater inflater;
    PhotoSelectListener listener;
    private boolean hideCheckBox;
    /**
     * -1 means no cell is highlighted. The value changes only through setSelectedPosition, which
     * does not refresh the grid, so the highlight moves on the next rebind.
     */
    private int selectedPosition = -1;


    public PhotoGridAdapter(Activity context, MediaFolder folder) {
        this.folder = folder;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public String getItemPath(int position) {
        return folder.getPaths().get(position);
    }

    /**
     * Reads index 0 of every parallel list, so the folder must hold at least one item or this
     * throws IndexOutOfBoundsException.
     */
    public void selectFirst() {
        setSelectedPosition(0);
        // The durations entry is parsed with Long.valueOf, so it must be numeric text or this throws
        // NumberFormatException.
        listener.onPhotoClicked(getItemPath(0), new MediaFolder.MediaItem(getItemPath(0),folder.getTitles().get(0),folder.getModifiedTimes().get(0),folder.getDurations().get(0),folder.getSizes().get(0),folder.getModifiedTimes().get(0),0,Long.valueOf(folder.getDurations().get(0))));
    }

    public void setListener(PhotoSelectListener listener) {
        this.listener = listener;
    }

    public void setHideCheckBox(boolean hideCheckBox) {
        this.hideCheckBox = hideCheckBox;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        // MediaFolder creates paths non-null, but the field is package-visible, so a null list
        // counts as empty here instead of throwing.
        return folder.getPaths() == null ? 0 : folder.getPaths().size();
    }

    @Override
    public Object getItem(int position) {
        return getItemPath(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhotoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_photo, null);
            // Cell size is a third of the screen width less 24 pixels. On a 1080-pixel-wide screen
            // that is (1080 - 24) / 3 = 352, with integer division dropping any remainder. Width
            // and height use the same value, so cells are square.
            int w = (ScreenUtils.getScreenWidth(context) - 24) / 3;
            int h = (ScreenUtils.getScreenWidth(context) - 24) / 3;
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();

            // Inflating with a null parent usually leaves no layout params, so they are created
            // here. A recycled view's existing params are resized in place.
            if (lp == null) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
            } else {
                lp.width = w;
                lp.height = h;
            }
            holder = new PhotoViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.ch_photo_select);
            holder.image = (ImageView) convertView.findViewById(R.id.img_photo);
            holder.infoLayout = (FrameLayout) convertView.findViewById(R.id.ch_photo_info);
            holder.titleView = (TextView) convertView.findViewById(R.id.ch_photo_Title);
            holder.dateView = (TextView) convertView.findViewById(R.id.ch_photo_date);
            holder.timeView = (TextView) convertView.findViewById(R.id.ch_photo_time);
            holder.selectorLayout = (RelativeLayout) convertView.findViewById(R.id.selector_layout);

            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        if (hideCheckBox) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
        }
        holder.image.setBackgroundColor(Color.parseColor("#34305D"));
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The tag lets the listener recover the position from buttonView in onPhotoChecked.
        holder.checkBox.setTag(position);
        String path = getItemPath(position);
        // The old listener is cleared first, so restoring the checked state on a recycled cell
        // does not report a change for the row it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(folder.selectedPaths.contains(path));

        // The same parallel-list mapping as in selectFirst, rebuilt on every bind; the durations entry
        // must parse as a long here too.
        MediaFolder.MediaItem mediaItem = new MediaFolder.MediaItem(getItemPath(position),folder.getTitles().get(position),folder.getModifiedTimes().get(position),folder.getDurations().get(position),folder.getSizes().get(position),folder.getModifiedTimes().get(position),0,Long.valueOf(folder.getDurations().get(position)));
        // The captured mediaItem is the one built for this position at bind time. For a durations
        // entry of "15000" it spans 0 to 15000.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onPhotoChecked(buttonView, isChecked, folder, getItemPath(position), mediaItem );
            }
        });

        // The thumbnail and the title, date and time text are filled only for VEDIO folders. Glide
        // is given the item's own file path, not the folder cover.
        if (folder.getType() == MediaFolder.MediaType.VEDIO) {
            // In video folders the modifiedTimes entry is parsed as a number and shown as a yy-MM-dd
            // date, while the durations entry (0 when null) is shown as a time.
            long modifiedTime = Long.valueOf(folder.getModifiedTimes().get(position));
            String durationText = folder.getDurations().get(position);
            long durationMs = durationText == null ? 0 : Long.valueOf(durationText);
            Glide.with(context).load(getItemPath(position)).into(holder.image);

            String extension = FileUtils.getExtension(mediaItem.getPath());
            // The title text is the titles entry joined to the file extension of the item path.
            holder.titleView.setText(folder.getTitles().get(position) + "." + extension);
            holder.dateView.setText(CommonUtils.formatTime(modifiedTime, "yy-MM-dd"));
            holder.timeView.setText(CommonUtils.formatDuration(durationMs));
        }
        // Both branches set a background, so a recycled cell never keeps the highlight of the
        // position it showed before.
        if (selectedPosition == position) {
            holder.selectorLayout.setBackgroundResource(R.drawable.video_selected);
        } else {
            holder.selectorLayout.setBackgroundResource(R.color.transparent);
        }
        // The listener hears of the tap before the position is stored. The highlight itself
        // changes only when the cell is bound again.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhotoClicked(getItemPath(position), mediaItem);
                setSelectedPosition(position);
            }
        });
        return convertView;
    }


    public static class PhotoViewHolder {
        FrameLayout infoLayout;
        CheckBox checkBox;
        ImageView image;
        TextView titleView;
        TextView dateView;
        TextView timeView;
        RelativeLayout selectorLayout;
    }

    public interface PhotoSelectListener {
        /**
         * Called when a bound checkbox changes state, with the checkbox, its new state, the
         * folder, the item path and the MediaItem built at bind time.
         */
        void onPhotoChecked(CompoundButton buttonView, boolean isChecked, MediaFolder folder, String absolutePath,MediaFolder.MediaItem item);

        /**
         * Called on a tap on a cell's image and from selectFirst, with the item path and its
         * MediaItem.
         */
        void onPhotoClicked(String image, MediaFolder.MediaItem mediaItem);
    }
}
