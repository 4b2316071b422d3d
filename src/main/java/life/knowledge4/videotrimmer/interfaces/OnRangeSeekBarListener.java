package life.knowledge4.videotrimmer.interfaces;

import life.knowledge4.videotrimmer.view.RangeSeekBarView;

/**
 * Range bar events; index is the thumb (0 start, 1 end) and value its position in percent.
 */
public interface OnRangeSeekBarListener {

    /**
     * ProgressBarView treats all four events alike and stores value as the thumb's percent.
     */
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
