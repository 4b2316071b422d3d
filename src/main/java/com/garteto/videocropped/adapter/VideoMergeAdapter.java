/*
 * Lists video clips for trimming before a merge, one row per MediaFolder.MediaItem plus one
 * trailing end row. Each clip row shows a timeline of the video and a two-thumb range bar whose
 * values are percentages of the clip's duration; dragging converts them to milliseconds, writes
 * them back into the item, then a partial rebind refreshes only the time labels. selectedPosition
 * and seekThumbIndex are shared by all rows: the first marks the clip being edited and is kept on
 * that clip by removeItem and moveItem, the second picks which label a partial bind updates.
 * Clicks and seek events reach the host through OnMergeActionListener, and are dropped until
 * setListener is called.
 */
package com.garteto.videocropped.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lomotif.ydv.editor.R;
import com.garteto.videocropped.utils.CommonUtils;
import com.garteto.videocropped.utils.LogUtils;
import com.garteto.videocropped.video_selector.MediaFolder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import life.knowledge4.videotrimmer.interfaces.OnRangeSeekBarListener;
import life.knowledge4.videotrimmer.view.ProgressBarView;
import life.knowledge4.videotrimmer.view.RangeSeekBarView;
import life.knowledge4.videotrimmer.view.TimeLineView;

public class VideoMergeAdapter extends RecyclerView.Adapter {
    private static final String TAG = VideoMergeAdapter.class.getCanonicalName();

    private Context context;
    private ArrayList<MediaFolder.MediaItem> items=new ArrayList<>();
    /**
     * Scratch values shared by all rows, overwritten on each full bind and read only within that
     * bind.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long duration = 0;
    /**
     * Starts at 0, so the first clip counts as selected before any click; clicking the already
     * selected row sends nothing.
     */
    private int selectedPosition=0;//正在编辑的视频片段索引
    /**
     * Stays -1 until the first drag; one value for all rows, set in onSeek just before the partial
     * rebind that reads it.
     */
    private int seekThumbIndex = -1;//最近拖动的滑块索引

    private OnMergeActionListener listener;

    /**
     * onClipSelected carries either one clip's path and millisecond range with null items and
     * bMerge false, or the whole list with a null path, -1 bounds and bMerge true. The seek
     * methods relay the range bar's events, with thumb values as percentages.
     */
    public interface OnMergeActionListener {
        public void onClipSelected(ArrayList<MediaFolder.MediaItem> items, String path, long start, long end, boolean bMerge);

        public void onSeekStart2(RangeSeekBarView view, int position, float value);

        public void onSeek2(RangeSeekBarView view, int position, float value);

        public void onSeekStop2(RangeSeekBarView view, int position, float value, String path, long start, long end);
    }

    /**
     * Every row holds both the clip info layout and the end layout; binding shows one and hides
     * the other.
     */
    public class ClipViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        RelativeLayout infoLayout;
        FrameLayout endLayout;
        private TimeLineView timeLineView;
        private RangeSeekBarView trimmerBar;
        private ProgressBarView topProgressBar;
        private ProgressBarView bottomProgressBar;
        private TextView stateTimeView;
        private TextView endTimeView;
        private AVLoadingIndicatorView loadingView;
        public ClipViewHolder(View itemView) {
            super(itemView);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.merge_itme);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.merge_itmeInfro);
            endLayout = (FrameLayout) itemView.findViewById(R.id.merge_itmeEnd);
            timeLineView = (TimeLineView) itemView.findViewById(R.id.merge_itmeTrimmerView);
            trimmerBar = (RangeSeekBarView) itemView.findViewById(R.id.merge_itmeTrimmerBar);
            topProgressBar = (ProgressBarView) itemView.findViewById(R.id.merge_itmeTrimmerBarTop);
            bottomProgressBar = (ProgressBarView) itemView.findViewById(R.id.merge_itmeTrimmerBarBottom);
            stateTimeView = (TextView) itemView.findViewById(R.id.merge_itmeStateTime);
            endTimeView = (TextView) itemView.findViewById(R.id.merge_itmeEndTime);
            loadingView = (AVLoadingIndicatorView) itemView.findViewById(R.id.merge_itmeTrimmerAVI);
        }
    }
    /**
     * Keeps the given list itself, so removals, moves and trimmed times land in the caller's list.
     */
    public VideoMergeAdapter(Context context,ArrayList<MediaFolder.MediaItem> items) {
        this.items = items;
        this.context = context;
    }
    /**
     * Registers both progress bars on the range bar so they follow its thumbs.
     */
    private void setupProgressBars(RangeSeekBarView trimmerBar, ProgressBarView topProgressBar, ProgressBarView bottomProgressBar ) {
        trimmerBar.addOnRangeSeekBarListener(topProgressBar);
        trimmerBar.addOnRangeSeekBarListener(bottomProgressBar);
    }
    /**
     * Uses the first thumb's width as the side margin of the timeline and both progress bars, so
     * all three share the same horizontal extent.
     */
    private void updateMargins(TimeLineView timeLineView, RangeSeekBarView trimmerBar, ProgressBarView topProgressBar, ProgressBarView bottomProgressBar) {
        int margin = trimmerBar.getThumbs().get(0).getThumbWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        lp.setMargins(margin, 0, margin, 1);
        timeLineView.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) topProgressBar.getLayoutParams();
        lp.setMargins(margin, 0, margin, 0);
        topProgressBar.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) bottomProgressBar.getLayoutParams();
        lp.setMargins(margin, 0, margin, 0);
        bottomProgressBar.setLayoutParams(lp);
    }
    /**
     * One layout and holder serve both the clip rows and the end row.
     */
    public ClipViewHolder createClipViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_video_merge_itme, parent, false);
        return new ClipViewHolder(view);
    }
    public ArrayList<MediaFolder.MediaItem>getItems(){
        return items;
    }
    /**
     * A position equal to items.size() is the end row and is ignored. A removal before the
     * selected clip shifts it down: selected 3, remove 1, selected becomes 2; removing the
     * selected clip leaves the index unchanged, so it points at whatever now sits at that
     * position.
     */
    public void removeItem(int position){
        if(position!=items.size()) {
            items.remove(position);
            if(selectedPosition>position) {
                selectedPosition--;
            }
            notifyItemRemoved(position);
        }
    }
    /**
     * Moves by adjacent swaps: from 1 to 3 swaps 1 with 2, then 2 with 3, so the clip lands at 3
     * and the clips that were at 2 and 3 shift to 1 and 2. Moves that touch the end row are
     * ignored.
     */
    public void moveItem(int fromPosition, int toPosition){
        if(fromPosition!=items.size()&&toPosition!=items.size()) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            //当前编辑索引随移动更新
            if(selectedPosition==fromPosition) {
                selectedPosition = toPosition;
            }else if(fromPosition<toPosition&&selectedPosition>fromPosition&&selectedPosition<=toPosition){
                selectedPosition--;
            }else if(fromPosition>toPosition&&selectedPosition>=toPosition&&selectedPosition<fromPosition){
                selectedPosition++;
            }
            notifyItemMoved(fromPosition, toPosition);
        }
    }
    public void bindEmptyHolder(final ClipViewHolder holder, final int position) {

    }
    /**
     * RecyclerView routes every bind here; an empty payload list is a full bind, while a non-empty
     * one comes from the notifyItemChanged call in onSeek.
     */
    public void bindHolderWithPayloads(final ClipViewHolder holder, final int position, List<Object> payloads) {

        if (payloads.isEmpty()) {
            // Positions below items.size() are clips; the extra position added by getItemCount is
            // the end row.
            if (items.size() > 0&&position<items.size()) {
                holder.endLayout.setVisibility(View.GONE);
                holder.infoLayout.setVisibility(View.VISIBLE);
                // Every full bind shows the clip's own range, so a rebound row keeps its trim.
                startTime = items.get(position).getStartMs();
                endTime = items.get(position).getEndMs();
                duration = Long.valueOf(items.get(position).getDuration());
                holder.stateTimeView.setText(CommonUtils.formatDuration(startTime));
                holder.endTimeView.setText(CommonUtils.formatDuration(endTime));

                String videoPath = items.get(position).getPath();
                String strUri = Uri.encode(videoPath);

                holder.timeLineView.setVideo(Uri.parse(strUri));
                // Skipping a zero duration avoids dividing by zero. Thumb values are long-divided
                // percentages: start 2000, end 8000 and duration 10000 give 20 and 80, while a
                // start of 1999 would give 19.
                if (duration != 0) {
                    holder.trimmerBar.setThumbValue(0, startTime * 100 / duration);
                    holder.trimmerBar.setThumbValue(1, endTime * 100 / duration);
                }
                holder.trimmerBar.refreshThumbs();
                setupProgressBars(holder.trimmerBar, holder.topProgressBar, holder.bottomProgressBar );
                updateMargins( holder.timeLineView, holder.trimmerBar, holder.topProgressBar, holder.bottomProgressBar);

                // Hides the row's loading indicator once the timeline reports that it has finished
                // loading.
                holder.timeLineView.setmOnTimeLineViewLoadFinishListener(new TimeLineView.OnLoadFinishListener() {
                    @Override
                    public void onLoadFinish(Context context, boolean isRange) {
                      if( holder.loadingView!=null) {
                          holder.loadingView.hide();
                      }
                    }
                });
            } else {
                holder.endLayout.setVisibility(View.VISIBLE);
                holder.infoLayout.setVisibility(View.GONE);
                // The end row takes the same side inset as the clip rows, the thumb width, plus a
                // top margin of 20.
                int margin = holder.trimmerBar.getThumbs().get(0).getThumbWidth();
                RelativeLayout.LayoutParams lpO = (RelativeLayout.LayoutParams) holder.endLayout.getLayoutParams();
                lpO = (RelativeLayout.LayoutParams) holder.endLayout.getLayoutParams();
                lpO.setMargins(margin, 20, margin, 1);
                holder.endLayout.setLayoutParams(lpO);
            }
            // The click listener goes on the whole row, so it hears taps on clips and on the end
            // row. Clicking the end row sends all items with bMerge true; clicking a clip sends its
            // path and range only when it differs from selectedPosition.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (items.size() > 0&&holder.getAdapterPosition()<items.size()) {
                            LogUtils.logDebug(TAG, "position =" + position + " AdapterPosition =" + holder.getAdapterPosition() + " LayoutPosition =" + holder.getLayoutPosition()+ " getOldPosition() ="+ holder.getOldPosition()+ " getPosition ="+ holder.getPosition() );

                            if(selectedPosition!=holder.getAdapterPosition()){
                                listener.onClipSelected(null, items.get(holder.getAdapterPosition()).getPath(), items.get(holder.getAdapterPosition()).getStartMs(), items.get(holder.getAdapterPosition()).getEndMs(), false);
                                selectedPosition=holder.getAdapterPosition();
                            }
                        } else {
                            listener.onClipSelected(items, null, -1, -1, true);
                        }
                    }
                }
            });
            // Thumb index 0 is the start and 1 the end; values arrive as percentages of the clip's
            // duration.
            holder.trimmerBar.addOnRangeSeekBarListener(new OnRangeSeekBarListener() {
                @Override
                public void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value) {
                }

                @Override
                public void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value) {
                    // The event is forwarded only for the selected row, but the new time is
                    // written into whichever row is dragged.
                    if (listener != null) {
                        if(selectedPosition==holder.getAdapterPosition()) {
                            listener.onSeek2(rangeSeekBarView, index, value);
                        }
                        seekThumbIndex = index;
                        long duration = Long.valueOf(items.get(holder.getAdapterPosition()).getDuration());
                        Log.d(TAG, "onSeek: " + duration);
                        if (seekThumbIndex == 0) {
                            // Float arithmetic on the percentage: duration 10000 and value 25.5
                            // give 2550 ms, with any fraction dropped by the cast.
                            items.get(holder.getAdapterPosition()).setStartMs((long) (duration * value / 100L));
                        } else if (seekThumbIndex == 1) {
                            items.get(holder.getAdapterPosition()).setEndMs((long) (duration * value / 100L));
                        }
                        // Payload 0 makes the rebind take the partial branch, which updates one
                        // label without reloading the timeline.
                        notifyItemChanged(holder.getAdapterPosition(), 0);//局部刷新，onBindViewHolder的payloads有值
                    }
                }

                @Override
                public void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value) {
                    // getAdapterPosition, as in onSeek, stays right after the rows are moved.
                    if (listener != null&&selectedPosition==holder.getAdapterPosition()) {
                        listener.onSeekStart2(rangeSeekBarView, index, value);
                    }
                }

                @Override
                public void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value) {
                    // Unlike onSeek and onSeekStart, the stop event is sent for any row, with the
                    // times onSeek has just stored.
                    if (listener != null) {
                        Log.d(TAG, "onSeekStop: " + position);
                        listener.onSeekStop2(rangeSeekBarView, index, value, items.get(holder.getAdapterPosition()).getPath(), items.get(holder.getAdapterPosition()).getStartMs(), items.get(holder.getAdapterPosition()).getEndMs());
                    }
                }
            });

        } else {
            // Updates only the label of the thumb dragged last; before any drag seekThumbIndex is
            // -1 and nothing changes.
            if (seekThumbIndex != -1) {
                if (seekThumbIndex == 0) {

                    holder.stateTimeView.setText(CommonUtils.formatDuration(items.get(holder.getAdapterPosition()).getStartMs()));
                } else if (seekThumbIndex == 1) {
                    holder.endTimeView.setText(CommonUtils.formatDuration(items.get(holder.getAdapterPosition()).getEndMs()));
                }
            }
        }
    }

    public void setListener(OnMergeActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // One extra row for the end row, so an empty list still shows it.
        return items.size()+1;
    }

    /**
     * RecyclerView binds through the payload overload below, which holds all the binding logic;
     * this overload only forwards to bindEmptyHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmptyHolder((ClipViewHolder)holder,position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHolderWithPayloads((ClipViewHolder)holder,position,payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClipViewHolder(parent, viewType);
    }
}
