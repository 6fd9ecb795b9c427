/*
 * Shows a vertical list of text rows with the middle row as the current choice, drawn at a fixed
 * height of 2*offset+1 rows. setItems pads the list with offset blank rows at each end and builds
 * one TextView per row. Scrolling recomputes the middle row in onScrollChanged, recolors the rows
 * and notifies the listener. After a finger lift, a delayed check waits for the scroll to stop and
 * then snaps to the selected row. Taps and setSeletion move the list by whole rows.
 */
package com.garbedor.expiredfoodcommon.model;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的文字列表，中间一行为选中项；停止滚动时对齐到最近一行，
 * 点击某行则滚到该行。选中项变化时通知 OnWheelViewListener。
 * offset 为选中行上下各显示的行数。
 */
public class WheelView extends ScrollView {

	/**
	 * Gets the position in the caller's own list, with padding rows left out, and that row's text.
	 */
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	/**
	 * Number of rows shown above and below the selected one. setItems, onMeasure and all index
	 * math read it, so it must be set before setItems.
	 */
	private int offset = 1;
	/**
	 * Row height in pixels, 40dp converted once in init. Every snap position is a whole multiple
	 * of it.
	 */
	private int itemHeight;
	/** 在含首尾空行的列表中的下标 */
	private int selectedIndex = 1;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Adds offset empty rows at both ends so the first and last real items can reach the middle
	 * row, then rebuilds all child views; the old children are removed first.
	 */
	public void setItems(List<String> list) {
		items = new ArrayList<String>();
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		views.removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			TextView tv = new TextView(getContext());
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setText(items.get(i));
			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on padding rows are ignored. Scrolling to (index - offset) rows puts
					// the tapped row in the middle; with offset 1, tapping row 3 scrolls to
					// 2*itemHeight.
					if (index >= offset && index < items.size() - offset) {
						smoothScrollTo(0, (index - offset) * itemHeight);
					}
				}
			});
			views.addView(tv);
		}
		refreshItems();
	}

	/**
	 * 滚到第 position 项，并把它作为选中项通知监听
	 */
	public void setSeletion(final int position) {
		selectedIndex = position + offset;
		refreshItems();
		// Runs the scroll after layout, because ScrollView clamps scrollTo to the child's laid-out
		// height and would keep 0 before that.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, position * itemHeight);
				if (onWheelViewListener != null) {
					onWheelViewListener.onSelected(position, items.get(position + offset));
				}
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.onWheelViewListener = listener;
	}

	/**
	 * With the default offset of 1 the view is always three rows (120dp) tall, whatever the parent
	 * allows.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度固定为 2*offset+1 行
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Maps the scroll offset to the nearest row. For example, with itemHeight 120px and offset
		// 1, t = 250 gives round(2.08) + 1 = 3.
		int index = Math.round((float) t / itemHeight) + offset;
		// Clamps so overscroll or a short list can never select a padding row.
		index = Math.max(offset, Math.min(index, items.size() - offset - 1));
		// The listener fires only when the middle row actually changes, not on every pixel of
		// scrolling.
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshItems();
			if (onWheelViewListener != null) {
				onWheelViewListener.onSelected(selectedIndex - offset, items.get(selectedIndex));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		// Fling keeps moving after the lift, so the check polls scrollY every 50ms and snaps only
		// once two readings match.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// 松手后等惯性滚动停下再对齐
			postDelayed(new Runnable() {
				// Starts at -1 so the first check always sees a change and polls again.
				private int lastY = -1;

				@Override
				public void run() {
					if (getScrollY() != lastY) {
						lastY = getScrollY();
						postDelayed(this, 50);
					} else {
						// Uses the row last chosen by onScrollChanged, so the snap target is the
						// nearest row.
						smoothScrollTo(0, (selectedIndex - offset) * itemHeight);
					}
				}
			}, 50);
		}
		return handled;
	}

	/**
	 * Gives the selected row one color and every other row a second color; called after any change
	 * to selectedIndex or the rows.
	 */
	private void refreshItems() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(
					i == selectedIndex ? Color.parseColor("#2E7D32") : Color.parseColor("#999999"));
		}
	}
}
