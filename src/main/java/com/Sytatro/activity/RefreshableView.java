/*
 * Hides the header by giving it a negative top margin equal to its height, and reveals it by
 * raising that margin as the finger moves. onInterceptTouchEvent takes over a gesture only once it
 * moves down past the touch slop while the content cannot scroll up. onTouchEvent then moves the
 * header and sets the status. On release it either starts the listener on a new thread or hides
 * the header again. The last refresh time is kept in default shared preferences under a key built
 * from mId.
 */
package com.Sytatro.activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新：纵向 LinearLayout，头部为 pull_to_refresh 布局，下面是可滚动的内容。
 * 内容滚到顶部时向下拉出头部，拉过头部高度后松手即刷新；onRefresh 在后台线程运行，
 * 完成后调用 finishRefreshing()（任意线程）收起头部。
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	/**
	 * The status drives both touch handling and the header's arrow, spinner and text. It starts as
	 * REFRESH_FINISHED.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;
	private static final String UPDATED_AT = "updated_at";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SharedPreferences preferences;
	private final View header;
	private final ImageView arrow;
	private final ProgressBar progressBar;
	private final TextView description;
	private final TextView updateAt;
	private final int touchSlop;

	private PullToRefreshListener mListener;
	/**
	 * Suffix of the preference key for the last update time. Without setOnRefreshListener the key
	 * is "updated_at-1".
	 */
	private int mId = -1;
	/**
	 * Negative header height, set once in onLayout. Used as the header's top margin, it hides the
	 * header entirely.
	 */
	private int hideHeaderHeight;
	private boolean loadOnce;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private float yDown;
	private boolean dragging;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The header is added at index 0 before any children from XML, so the content becomes
		// child 1, which ableToPull checks.
		addView(header, 0);
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/** 刷新结束，收起头部；可在任意线程调用。 */
	public void finishRefreshing() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				currentStatus = STATUS_REFRESH_FINISHED;
				// The time is stored with commit and read back by updateHeaderView for the
				// "updated at" line.
				preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
				setHeaderTop(hideHeaderHeight);
				updateHeaderView();
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header height is only known after its first real layout. loadOnce keeps later
		// layouts from resetting a header that is being pulled.
		if (!loadOnce && header.getHeight() > 0) {
			loadOnce = true;
			hideHeaderHeight = -header.getHeight();
			setHeaderTop(hideHeaderHeight);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			yDown = ev.getRawY();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging) {
			float distance = ev.getRawY() - yDown;
			// Only downward moves count, and only while ableToPull holds. Once dragging is true,
			// this layout receives the rest of the gesture in onTouchEvent.
			if (distance > touchSlop && ableToPull()) {
				dragging = true;
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While refreshing, every event is consumed, so the header cannot move until
		// finishRefreshing.
		if (currentStatus == STATUS_REFRESHING) {
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// For an intercepted gesture, yDown comes from the ACTION_DOWN seen in
			// onInterceptTouchEvent.
			int distance = (int) (ev.getRawY() - yDown);
			if (distance <= 0) {
				setHeaderTop(hideHeaderHeight);
				currentStatus = STATUS_REFRESH_FINISHED;
				return true;
			}
			// 拉动距离减半，头部完全露出即可松手刷新
			setHeaderTop(distance / 2 + hideHeaderHeight);
			// Example with a 120 px header: hideHeaderHeight is -120. A 200 px pull gives a top of
			// -20, still pull-to-refresh; 260 px gives 10, release-to-refresh. The finger must
			// travel more than twice the header height.
			currentStatus = getHeaderTop() > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			updateHeaderView();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Releasing before the threshold, or a cancel, hides the header without refreshing.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				// A top of 0 shows exactly the whole header while onRefresh runs off the main
				// thread.
				setHeaderTop(0);
				updateHeaderView();
				if (mListener != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							mListener.onRefresh();
						}
					}).start();
				}
			} else {
				currentStatus = STATUS_REFRESH_FINISHED;
				setHeaderTop(hideHeaderHeight);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 内容已滚到顶部（其中可见的可滚动视图都不能再向上滚）时才能下拉。 */
	private boolean ableToPull() {
		return currentStatus != STATUS_REFRESHING && getChildCount() > 1 && !canScrollUp(getChildAt(1));
	}

	private static boolean canScrollUp(View view) {
		// Hidden views are skipped, and a group counts as scrollable if any visible descendant can
		// still scroll up.
		if (view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view.canScrollVertically(-1)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScrollUp(group.getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private int getHeaderTop() {
		// Inflating with this layout as parent gives LinearLayout.LayoutParams, which extend
		// MarginLayoutParams, so this cast holds.
		return ((MarginLayoutParams) header.getLayoutParams()).topMargin;
	}

	private void setHeaderTop(int top) {
		MarginLayoutParams params = (MarginLayoutParams) header.getLayoutParams();
		params.topMargin = top;
		header.setLayoutParams(params);
	}

	private void updateHeaderView() {
		if (currentStatus == STATUS_REFRESHING) {
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			description.setText(R.string.refreshing);
		} else {
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrow.setRotation(currentStatus == STATUS_RELEASE_TO_REFRESH ? 180 : 0);
			description.setText(currentStatus == STATUS_RELEASE_TO_REFRESH
					? R.string.release_to_refresh : R.string.pull_to_refresh);
		}
		// -1 means no refresh has finished yet under this id.
		long lastUpdate = preferences.getLong(UPDATED_AT + mId, -1);
		if (lastUpdate == -1) {
			updateAt.setText(R.string.not_updated_yet);
		} else {
			updateAt.setText(getContext().getString(R.string.updated_at,
					new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(lastUpdate))));
		}
	}
}
