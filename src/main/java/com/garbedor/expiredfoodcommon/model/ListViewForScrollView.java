/*
 * Grows to full height inside a scrolling parent by measuring with a huge AT_MOST height, and sets
 * isOnMeasure for the span between measure and layout.
 */
package com.garbedor.expiredfoodcommon.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 中的 ListView：测量时展开全部行，由外层 ScrollView 滚动。
 * 测量期间 isOnMeasure 为 true，适配器据此跳过绑定数据。
 */
public class ListViewForScrollView extends ListView {
	public boolean isOnMeasure;

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		// Shifting right by 2 keeps the value within the size bits of a MeasureSpec, whose top two
		// bits hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}
}
