package listener;

/**
 * Calls from the trimmer view's controls; times are in milliseconds.
 */
public interface TrimListener {
    /**
     * isVideoPlaying is whether the preview was playing when Save was pressed.
     */
    void onTrimRangeSelected(float startValue, float endValue, boolean isVideoPlaying);

    /**
     * Called after each user move of either bar.
     */
    void onTrimEvent();

    void onTrimCancelled();

    void onTrimSkipped();
}
