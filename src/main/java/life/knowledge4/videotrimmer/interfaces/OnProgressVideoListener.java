package life.knowledge4.videotrimmer.interfaces;

/**
 * scale uses the same percent unit as the range thumbs.
 */
public interface OnProgressVideoListener {

    /**
     * @param time  playing time in milliseconds
     * @param max   length of the video in milliseconds
     * @param scale playing position in percent of the length
     */
    void updateProgress(int time, long max, float scale);
}
