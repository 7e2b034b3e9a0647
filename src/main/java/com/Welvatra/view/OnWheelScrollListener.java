package com.Welvatra.view;

/**
 * Interface describes the listener for scrolling of the wheel-view.
 */
public interface OnWheelScrollListener {

    /**
     * Callback method is invoked when scrolling of the wheel-view is started.
     * @param wheel the wheel view whose state has been changed
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method is invoked when scrolling of the wheel-view is finished.
     * @param wheel the wheel view whose state has been changed
     */
    void onScrollingFinished(WheelView wheel);

}
