/*
 * Custom view that draws five rows from a WheelAdapter around currentItem, the center row in black
 * and the rest in gray, plus an optional label right of center. Vertical drags move currentItem
 * one item per row height, kept within the adapter's range. The setters invalidate so each change
 * is redrawn.
 */
package com.quanebex.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮控件：显示当前项及其上下各两项，当前项旁显示标签，上下拖动切换当前项
 */
public class WheelView extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小 */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private String label;
	private int currentItem = 0;
	private float lastTouchY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter != null && index >= 0 && index < adapter.getItemsCount()) {
			currentItem = index;
			invalidate();
		}
	}

	/**
	 * Twice the text size, e.g. 48 px at the default 24.
	 */
	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for four text sizes of width and five rows of height, e.g. 96 by 240 by default,
		// within the parent's limits.
		setMeasuredDimension(resolveSize(TEXT_SIZE * 4, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			// Rows beyond either end get null from the adapter and stay blank.
			String item = adapter.getItem(currentItem + i);
			if (item != null) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(item, getWidth() / 2, centerY + i * itemHeight + TEXT_SIZE / 3, paint);
			}
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, getWidth() / 2 + TEXT_SIZE, centerY + TEXT_SIZE / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 每拖动一项的高度，当前项移动一项；向上拖动显示后面的项
			int steps = (int) ((lastTouchY - event.getY()) / getItemHeight());
			// The cast truncates toward zero. E.g. a drag from y 500 to 404 with 48 px rows gives
			// 2 and moves item 8 to 10; the result is clamped to the first and last index.
			if (steps != 0 && adapter != null) {
				int index = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps));
				setCurrentItem(index);
				// Keeps the leftover distance, so a 60 px drag moves one item and its remaining 12
				// px count toward the next.
				lastTouchY -= steps * getItemHeight();
			}
			break;
		}
		return true;
	}
}
