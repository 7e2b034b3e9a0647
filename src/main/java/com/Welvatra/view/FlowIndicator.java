/*
 * Tracks a ViewFlow, receiving its view switches and scroll offsets.
 */
package com.Welvatra.view;

public interface FlowIndicator extends welViewPager.ViewSwitchListener {
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

}
