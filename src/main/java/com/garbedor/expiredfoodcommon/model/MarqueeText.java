/*
 * Sets a single-line TextView to marquee with unlimited repeats and reports it as focused, so it
 * scrolls without real focus.
 */
package com.garbedor.expiredfoodcommon.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行，不需获得焦点即持续滚动
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A limit of -1 means the marquee repeats forever.
		setMarqueeRepeatLimit(-1);
	}

	// 跑马灯只在获得焦点时滚动，始终视为已获得焦点
	@Override
	public boolean isFocused() {
		return true;
	}
}
