/*
 * Shows a dropdown popup that lists media folders and passes taps on a folder to one shared click
 * listener. showFolders takes a snapshot of the given map into a FolderAdapter and anchors the
 * popup below a view. Each row shows the folder name with its item count, a cover thumbnail loaded
 * by Glide, and a dot when the folder has any selected paths. A tapped row carries its MediaFolder
 * in the view's tag, which is how the listener learns which folder was chosen. The listener must
 * be set before the popup is shown and tapped.
 */
package com.garteto.videocropped.video_selector;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lomotif.ydv.editor.R;

import java.util.HashMap;

public class FolderPopupWindow extends PopupWindow {

    HashMap<String,MediaFolder> folderMap;
    ListView listView;
    LayoutInflater inflater;
    Context context;
    /**
     * Focusable plus outside-touchable lets the popup take key input and close when the user
     * touches outside it. The empty BitmapDrawable gives the window a non-null background
     * alongside these settings.
     */
    public FolderPopupWindow(Context context, int width, int height) {
        inflater = LayoutInflater.from(context);
        setContentView(createContentView());
        setHeight(height);
        setWidth(width);
        //设置可触摸
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        // context is only read when rows bind, and that happens after showFolders, so assigning it
        // last in the constructor is enough.
        this.context = context;
    }

    private View createContentView() {
        // No parent is passed, so the root's XML layout params are not applied. listView is kept
        // here so that showFolders can attach a fresh adapter later.
        View contentView = inflater.inflate(R.layout.popwindow_img_dir, null);
        listView = (ListView) contentView.findViewById(R.id.lv_img_dir);
        return contentView;
    }

    public View.OnClickListener itemClickListener;

    public void setItemClickListener(View.OnClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }
    public void showFolders(HashMap<String,MediaFolder> folderMap,View anchor){
        this.folderMap = folderMap;

        // A new adapter is built on every call, so the rows reflect the map as it is now. Later
        // changes to the map do not show until showFolders is called again.
        listView.setAdapter(new FolderAdapter(folderMap));
        showAsDropDown(anchor);
    }

    class FolderAdapter extends BaseAdapter{

        MediaFolder[] folders;
        public FolderAdapter(HashMap<String,MediaFolder> folderMap){
            // Row order follows the HashMap's value iteration, which is not defined by key or
            // insertion order, so the same folders can appear in a different order for a different
            // map.
            folders = folderMap.values().toArray(new MediaFolder[folderMap.size()]);
        }

        public MediaFolder getFolder(int position){
            return folders[position];
        }

        @Override
        public int getCount() {
            return folders.length;
        }

        @Override
        public Object getItem(int position) {
            return getFolder(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FolderViewHolder holder;
            MediaFolder folder = getFolder(position);
            if (convertView == null){
                convertView = inflater.inflate(R.layout.list_item_dir_pop_window,null);
                holder = new FolderViewHolder();
                holder.headerImage = (ImageView) convertView.findViewById(R.id.img_dir_header);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_dir_title);
                holder.dotImage = (ImageView) convertView.findViewById(R.id.img_dir_dot);
                convertView.setTag(R.id.lv_img_dir, holder);
            }else{
                holder = (FolderViewHolder) convertView.getTag(R.id.lv_img_dir);
            }
            // The count shown is the number of paths, i.e. the length of the parallel item lists.
            holder.titleView.setText(folder.getName() + " (" + folder.getPaths().size() + ")");
            if(folder.type == MediaFolder.MediaType.IMAGE){
                Glide.with(context).load(folder.cover).placeholder(R.mipmap.tupian).into(holder.headerImage);
            }else{
                Glide.with(context).load(folder.cover).placeholder(R.mipmap.tupian).into(holder.headerImage);
            }
            // The dot uses INVISIBLE rather than GONE, so the row keeps the dot's layout space
            // whether or not the folder has selections.
            if (folder.selectedPaths.size() > 0){
                holder.dotImage.setVisibility(View.VISIBLE);
            }else{
                holder.dotImage.setVisibility(View.INVISIBLE);
            }

            // A new listener is attached on every bind, so a recycled row always reports the
            // folder of its current position, not the one it first showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The folder is placed in the view's tag just before the listener runs; the
                    // listener reads it from there. The row's holder is kept under its own key.
                    // itemClickListener must be set before any row is tapped.
                    view.setTag(folder);
                    itemClickListener.onClick(view);
                }
            });
            return convertView;
        }


        public class FolderViewHolder {
            TextView titleView;
            ImageView headerImage;
            ImageView dotImage;
        }
    }
}
