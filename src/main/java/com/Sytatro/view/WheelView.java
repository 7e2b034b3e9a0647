/*
 * Draws a vertical wheel of adapter items, with the current item in a highlighted middle band, and
 * lets touch change that item. A drag adds up a pixel offset in onTouchEvent and moves currentItem
 * one row at a time through setCurrentItem. A tap picks the row under the finger. onDraw paints
 * the rows relative to currentItem, shifted by that offset. setCurrentItem clamps the index and
 * notifies listeners in the order they were added. Row height and width both come from the static
 * TEXT_SIZE, so it has to be set before the wheel is measured.
 */
package com.Sytatro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Sytatro.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖排显示适配器的各项，中间一行为当前项；上下拖动或点击上下的行来换当前项，
 * 每次改变都回调 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 文字大小（像素），WheelTime 在弹出前设置 */
	public static int TEXT_SIZE = 24;
	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY, downY;
	/**
	 * Pixels the rows are shifted by the finger; a positive value moves them down. It is reset to
	 * 0 on each down, up and cancel.
	 */
	private float scrollOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public WheelView(Context context) {
		this(context, null);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamps into the item range: with 10 items, 12 becomes 9 and -3 becomes 0. Listeners fire
		// only if the clamped index differs from the current one.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		// Integer arithmetic: a TEXT_SIZE of 24 gives 192 / 5 = 38 px per row.
		return TEXT_SIZE * 8 / 5;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		// Leaves room for two extra characters: a longest item of 4 characters at size 24 asks for
		// 144 px. The height asks for five rows, which is 190 px at size 24.
		int width = (length + 2) * TEXT_SIZE;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * itemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		float centerY = getHeight() / 2f;
		// 中间一行的选中框
		paint.setColor(0x22ff8800);
		canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, paint);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		// half is 3, so seven rows are drawn, one beyond each visible edge, so a row sliding in
		// during a drag is already painted.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			float y = centerY + (i - currentItem) * h + scrollOffset;
			paint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			// Moving the baseline down by a third of the text size roughly centres the glyphs on
			// y.
			canvas.drawText(text, getWidth() / 2f, y + TEXT_SIZE / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		int h = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = downY = event.getY();
			scrollOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// Once past half a row, the wheel steps one item and removes a whole row from the
			// offset: with h 38, an offset of 25 becomes the previous item with offset -13. At the
			// first or last item the loop stops and the offset keeps growing until release.
			while (scrollOffset > h / 2f && currentItem > 0) {
				setCurrentItem(currentItem - 1);
				scrollOffset -= h;
			}
			while (scrollOffset < -h / 2f && currentItem < adapter.getItemsCount() - 1) {
				setCurrentItem(currentItem + 1);
				scrollOffset += h;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A movement of less than a quarter row between down and up counts as a tap, measured
			// end to end only. A tap 40 px below centre with h 38 gives round(1.05) = 1, which
			// selects the next item.
			if (Math.abs(event.getY() - downY) < h / 4f) {
				// 点击：选中被点的那一行
				setCurrentItem(currentItem + Math.round((event.getY() - getHeight() / 2f) / h));
			}
			scrollOffset = 0;
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}
}
