package com.Sytatro.view;

import android.view.View;

/**
 * Holds the page-switch callback that {@link FlowIndicator} extends.
 */
public class welViewPager {

	/** Called once a page has settled as the current one. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}
}
