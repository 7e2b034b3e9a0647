/*
 * Indicator contract: view-switch callbacks, a ViewFlow to track, and scroll offsets.
 */
package com.Sytatro.view;

public interface FlowIndicator extends welViewPager.ViewSwitchListener {
    public void setViewFlow(ViewFlow view);

    public void onScrolled(int h, int v, int oldh, int oldv);
}
