/*
 * Draws one circle per page of a ViewFlow, plus an active circle at the current scroll position,
 * so the active dot slides between pages during a swipe. The ViewFlow reports scrolls through
 * onScrolled, which stores the horizontal offset and, when fadeOut is positive, restarts the fade
 * timer. onDraw turns that offset into a fractional page. All sizes scale from radius.
 */
package com.Sytatro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.Sytatro.activity.R;
import com.Sytatro.view.FlowIndicator;
import com.Sytatro.view.ViewFlow;

/**
 * A row of small circles under a {@link ViewFlow}, one per page; the active circle follows the
 * scrolling. With fadeOut (ms) set, the row fades away that long after the last scroll.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
	/**
	 * A type value of 0 draws an outline, and any other value fills. The active default of 1
	 * fills.
	 */
	private static final int STROKE = 0;

	private float radius;
	private boolean centered;
	private int fadeOut;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int scrollX;

	private final Runnable fade = new Runnable() {
		@Override
		public void run() {
			animate().alpha(0f).setDuration(500);
		}
	};

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		// radius is read before the paints are set up, because setPaint derives the stroke width
		// from it.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * getResources().getDisplayMetrics().density);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		fadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		setPaint(activePaint, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, 1));
		setPaint(inactivePaint, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x88FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STROKE));
		a.recycle();
	}

	private void setPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
		// At density 2 the default radius is 8 px, which gives a stroke of about 2.7 px; very
		// small radii still get 1 px.
		paint.setStrokeWidth(Math.max(1f, radius / 3));
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		invalidate();
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		scrollX = h;
		if (fadeOut > 0) {
			// Each scroll cancels both the pending and the running fade and shows the row fully
			// again, so the row fades only fadeOut ms after the last scroll.
			removeCallbacks(fade);
			animate().cancel();
			setAlpha(1f);
			postDelayed(fade, fadeOut);
		}
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewFlow == null ? 0 : viewFlow.getCount();
		// Each dot takes 4 radii: 3 pages at radius 8 need 96 px plus padding.
		int width = (int) (count * 4 * radius) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * radius + activePaint.getStrokeWidth()) + 1 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewFlow == null ? 0 : viewFlow.getCount();
		if (count == 0) {
			return;
		}
		float spacing = 4 * radius;
		float left = getPaddingLeft() + radius + activePaint.getStrokeWidth();
		if (centered) {
			// Centres the row: a width of 200, 3 pages and spacing 32 give left = 68, with dots at
			// 68, 100 and 132.
			left = (getWidth() - count * spacing) / 2 + spacing / 2;
		}
		float cy = getPaddingTop() + radius + activePaint.getStrokeWidth() / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * spacing, cy, radius, inactivePaint);
		}
		// Before the ViewFlow has a width, the selected position is used. Otherwise a scrollX of
		// 360 over a width of 480 puts the active dot 0.75 of the way to the second dot.
		float page = viewFlow.getWidth() == 0 ? viewFlow.getSelectedItemPosition() : (float) scrollX / viewFlow.getWidth();
		canvas.drawCircle(left + page * spacing, cy, radius, activePaint);
	}
}
