package com.Welvatra.view;

/**
 * Interface describes the listener for change of the current value of
 * wheel- view.
 */
public interface OnWheelChangedListener {
    
    /**
     * Callback method that is invoked when the wheel view value has been changed.
     * Wheel值被改变时候的回调接口
     * @param wheel the wheel view whose value has been changed
     * @param oldValue the old value of the wheel view
     * @param newValue the new value of the wheel view
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);

}
