/*
 * Backs a RecyclerView of clips, each a thumbnail with a time label and a delete control, over a
 * list the caller passes in and can read back with getClips. Rows are added with addClip,
 * reordered with moveItem and removed with removeItem. Each of these changes the shared list first
 * and then sends the matching RecyclerView notification, so rows and data stay in step. Thumbnail
 * clicks, delete clicks and every move are forwarded to the one OnClipActionListener, which must
 * be set before any of them fires. Delete clicks only report a position and leave the removal to
 * whoever calls removeItem.
 */
package com.garteto.videocropped.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.activity.model.ClipItem;

import java.util.Collections;
import java.util.List;

public class CutClipAdapter extends RecyclerView.Adapter<CutClipAdapter.ClipViewHolder> {
    /**
     * Held by reference from the constructor, so the caller's list and this adapter see the same
     * changes.
     */
    private List<ClipItem> clipList;
    private CutClipAdapter.OnClipActionListener listener;

    public CutClipAdapter(List<ClipItem> list) {
        this.clipList = list;
    }

    @Override
    public CutClipAdapter.ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cut_recycler_item, parent, false);
        return new CutClipAdapter.ClipViewHolder(view);
    }

    public List<ClipItem> getClips() {
        return clipList;
    }

    public void onSelectedChanged(int position) {

    }

    /**
     * Moves the item at fromPosition to toPosition by swapping it one step at a time, which shifts
     * every item in between by one place. Moving 0 to 3 in [A,B,C,D] swaps (0,1), (1,2), (2,3) and
     * gives [B,C,D,A]. Equal positions do no swaps but still notify.
     */
    public void moveItem(int fromPosition, int toPosition) {
        Log.d("move", "onMove:fromPosition " + fromPosition);
        Log.d("move", "onMove:toPosition " + toPosition);
        Log.d("move", "onMove:list " + clipList.get(0).getTime());

        if (fromPosition < toPosition) {
            //分别把中间所有的item的位置重新交换
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(clipList, i, i + 1);
            }
        } else {
            // Moving toward the front works the same way: 3 to 1 in [A,B,C,D] swaps (3,2) then
            // (2,1) and gives [A,D,B,C].
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(clipList, i, i - 1);
            }
        }
        // One notifyItemMoved describes the net effect of all the swaps. The listener hears of the
        // move only after the list already holds the new order.
        notifyItemMoved(fromPosition, toPosition);
        listener.onItemMoved(fromPosition, toPosition);

        Log.d("move", "onMove:list " + clipList.get(0).getTime());
    }

    public void addClip(Bitmap bitmap, String time) {
        ClipItem clip = new ClipItem();
        clip.setImage(bitmap);
        clip.setTime(time);
        clipList.add(clip);
        // The clip is appended, so its position is the new last index.
        notifyItemInserted(clipList.size() - 1);
    }

    public void setListener(CutClipAdapter.OnClipActionListener l) {
        listener = l;
    }

    @Override
    public void onBindViewHolder(final CutClipAdapter.ClipViewHolder holder, final int position) {
        ClipItem info = clipList.get(position);
        // the image is either a Bitmap or a drawable resource id
        if (info.getImage() instanceof Bitmap) {
            holder.clipImage.setImageBitmap((Bitmap) info.getImage());
        } else if (info.getImage() != null) {
            holder.clipImage.setImageResource((int) info.getImage());
        }
        holder.timeText.setText(info.getTime());
        // Click listeners are set again on every bind, replacing whatever a recycled row had
        // before.
        holder.clipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current position: the one from bind time is stale after a removal.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is reported; the row stays until removeItem is called.
                listener.onItemDelete(holder.getAdapterPosition());
            }
        });
    }

    /**
     * With 3 items, position 3 removes index 2, and position 4 is ignored.
     */
    public void removeItem(int position) {
        // a position one past the end removes the last item
        if (position == clipList.size()) {
            position = clipList.size() - 1;
        }
        if (position < clipList.size()) {
            clipList.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return clipList.size();
    }

    /**
     * Positions are adapter positions. onItemMoved arrives after both the list and the view have
     * been updated.
     */
    public interface OnClipActionListener {
        void onItemClick(int position);

        void onItemMoved(int fromPosition, int toPosition);

        void onItemDelete(int position);
    }

    /**
     * Finds its three views once, so binds reuse them.
     */
    class ClipViewHolder extends RecyclerView.ViewHolder {
        private ImageView clipImage;
        private TextView deleteButton;
        private TextView timeText;

        public ClipViewHolder(View itemView) {
            super(itemView);
            clipImage = (ImageView) itemView.findViewById(R.id.img);
            deleteButton = (TextView) itemView.findViewById(R.id.delete_btn);
            timeText = (TextView) itemView.findViewById(R.id.time_txt);
        }
    }
}
