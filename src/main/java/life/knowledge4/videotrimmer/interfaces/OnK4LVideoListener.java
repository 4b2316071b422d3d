package life.knowledge4.videotrimmer.interfaces;

/**
 * Trimmer to host callbacks.
 */
public interface OnK4LVideoListener {

    void onVideoPrepared();

    /**
     * @param startTime start of the selection in milliseconds
     * @param endTime   end of the selection in milliseconds
     */
    void onVideoEditFinished(long startTime, long endTime);

    /**
     * Called alongside the edit callbacks above; the flag's meaning is left to the host.
     */
    void onVideoEditAction(boolean action);
}
