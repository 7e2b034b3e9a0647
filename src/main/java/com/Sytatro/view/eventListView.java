package com.Sytatro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The event list on the event screen.
 */
public class eventListView extends ListView {

	public eventListView(Context context) {
		super(context);
	}

	public eventListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
