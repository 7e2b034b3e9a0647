/*
 * current is the page index, and the scroll x rests at current * width. fill rebuilds the children
 * for the pages within sideBuffer and tags each with its page, so onLayout can place it at page *
 * width. onInterceptTouchEvent claims a gesture, onTouchEvent drags and then snapTo picks a page,
 * and computeScroll drives the Scroller, then refills and calls switched when it stops.
 * setSelection and the adapter observer refill at once.
 */
package com.Sytatro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.Sytatro.activity.R;

/**
 * Horizontal pager over an Adapter: one page fills the view, a drag or fling moves to the next or
 * previous page, and the auto-flow timer moves on by itself. Only the pages within sidebuffer of
 * the current one are kept as children. A {@link FlowIndicator} follows the scrolling.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private static final int AUTO_FLOW_DELAY = 3000;
	/**
	 * Measured in pixels per second, since velocity is computed per 1000 ms; a faster release
	 * moves one page from current, whatever the scroll position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Adapter adapter;
	private FlowIndicator indicator;
	private int sideBuffer;
	private int current;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private float lastX, downX;
	/**
	 * Set for the length of a touch gesture; autoFlow skips its move while it is set.
	 */
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// For example, current 5 after the adapter shrinks to 3 becomes 2; an empty adapter
			// gives 0.
			current = Math.max(0, Math.min(current, getCount() - 1));
			fill();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			if (getCount() > 1 && !dragging) {
				snapTo((current + 1) % getCount());
			}
			// Reposts itself even when it did not move, so the loop runs until removeCallbacks in
			// startAutoFlowTimer or onDetachedFromWindow.
			postDelayed(this, AUTO_FLOW_DELAY);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// Pages kept on each side of current; the default 2 keeps up to 5 children.
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 2);
		a.recycle();
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		current = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	/** (Re)starts moving to the next page every few seconds. */
	public void startAutoFlowTimer() {
		// Removing first leaves a single pending autoFlow, so repeated calls do not stack timers.
		removeCallbacks(autoFlow);
		postDelayed(autoFlow, AUTO_FLOW_DELAY);
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getPositionForView(getChildAt(i)) == current) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	@Override
	public void setSelection(int position) {
		scroller.forceFinished(true);
		current = position;
		fill();
		switched();
	}

	/** Builds the children for the pages around the current one. */
	private void fill() {
		removeAllViewsInLayout();
		int count = getCount();
		// With sidebuffer 2 and 10 pages, current 0 builds pages 0 to 2 and current 5 builds pages
		// 3 to 7; with no pages the loop does not run.
		for (int p = Math.max(0, current - sideBuffer); p <= Math.min(count - 1, current + sideBuffer); p++) {
			View child = adapter.getView(p, null, this);
			// The page index tagged here is what getPositionForView and onLayout read.
			child.setTag(R.id.viewflow, p);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		scrollTo(current * getWidth(), 0);
		requestLayout();
		invalidate();
	}

	@Override
	public int getPositionForView(View view) {
		Object p = view.getTag(R.id.viewflow);
		return p instanceof Integer ? (Integer) p : INVALID_POSITION;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		boolean exact = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		int childHeight = exact ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
			tallest = Math.max(tallest, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(width, exact ? height : tallest);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children sit side by side in scroll space, e.g. width 480 puts page 3 at 1440;
			// paging moves the scroll, not the children.
			int left = getPositionForView(child) * width;
			child.layout(left, 0, left + width, child.getMeasuredHeight());
		}
		if (scroller.isFinished()) {
			scrollTo(current * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			// A down during a running snap is taken at once, so the finger catches the moving
			// page; otherwise a horizontal move past the touch slop takes the gesture from the
			// children.
			dragging = !scroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			dragging = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive dx, scrolling toward the next page; the clamp
			// below stops at the first and last page.
			int dx = (int) (lastX - ev.getX());
			lastX = ev.getX();
			int max = (getCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			// Picks the nearest page by rounding at half a width, e.g. at width 480, scroll 700
			// gives 1 and 760 gives 2.
			int page = getWidth() == 0 ? current : (getScrollX() + getWidth() / 2) / getWidth();
			// A positive velocity is a rightward fling, which goes back a page.
			if (velocity > SNAP_VELOCITY && current > 0) {
				page = current - 1;
			} else if (velocity < -SNAP_VELOCITY && current < getCount() - 1) {
				page = current + 1;
			}
			snapTo(page);
			break;
		}
		return true;
	}

	private void snapTo(int page) {
		current = Math.max(0, Math.min(page, getCount() - 1));
		int dx = current * getWidth() - getScrollX();
		// The duration is twice the distance in ms, capped at 600, e.g. 120 px takes 240 ms and a
		// 480 px page takes 600.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 600));
		invalidate();
		if (dx == 0) {
			fill();
			switched();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
			// On the last frame the window is rebuilt around the new current and the indicator is
			// told.
			if (scroller.isFinished()) {
				fill();
				switched();
			}
		}
	}

	private void switched() {
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), current);
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			// Every scroll change, from dragging, animation or scrollTo, reaches the indicator so
			// it can follow between pages.
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the page aligned when the width changes, e.g. current 2 at a new width of 800
		// scrolls to 1600.
		scrollTo(current * w, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoFlow);
		super.onDetachedFromWindow();
	}
}
