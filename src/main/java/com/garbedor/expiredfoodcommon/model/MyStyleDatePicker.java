/*
 * Builds a dialog in code: a row of two tabs, a date picker and an OK bar, where the tabs and the
 * bar are TextViews with this dialog as their click listener. The start and end choices are kept
 * as "year-month" strings with zero-based months. select switches the active tab, moves the picker
 * to that tab's stored month and repaints the labels. OK reports the picker's date and which tab
 * was active, then moves to the end tab after a start pick. It does not store the picked value, so
 * the caller feeds it back through setStartData or setEndData.
 */
package com.garbedor.expiredfoodcommon.model;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.activity.DoubleDatePickerDialog;

/**
 * 选择开始、结束月份的对话框：上方“开始”“结束”两栏切换，点“确定”回调当前一栏的年月；
 * 选完开始月份后转到结束月份。对话框由调用者关闭。isDayVisible 为 false 时只选年月。
 */
public class MyStyleDatePicker extends Dialog implements View.OnClickListener {

	private final OnDateSetListener mCallBack;
	private final DatePicker mDatePicker;
	private final TextView mStartTv;
	private final TextView mEndTv;
	private final TextView mOkTv;
	private String startData;// 年-月（月从 0 起）
	private String endData;
	private boolean isStartData = true;

	/**
	 * 点击确定时回调年、月（从 0 起）、日，以及所选的是开始还是结束时间
	 */
	public interface OnDateSetListener {
		void onDateSet(DatePicker datePicker, int year, int monthOfYear,
				int dayOfMonth, boolean isStartData);
	}

	public MyStyleDatePicker(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setTitle("选择月份");
		// The month stays zero-based as the picker uses it, so year y with month 0 gives "y-0".
		startData = year + "-" + monthOfYear;
		endData = startData;

		mStartTv = tab();
		mEndTv = tab();
		LinearLayout tabs = new LinearLayout(getContext());
		// Zero width with weight 1 makes the two tabs split the row equally; 120 is a fixed height
		// in pixels.
		tabs.addView(mStartTv, new LinearLayout.LayoutParams(0, 120, 1));
		tabs.addView(mEndTv, new LinearLayout.LayoutParams(0, 120, 1));

		mDatePicker = new DatePicker(getContext(), null, 0, android.R.style.Widget_DatePicker);
		// Hides the calendar so only the spinner columns show.
		mDatePicker.setCalendarViewShown(false);
		mDatePicker.init(year, monthOfYear, dayOfMonth, null);
		if (!isDayVisible) {
			DoubleDatePickerDialog.hideDay(mDatePicker);
		}

		mOkTv = tab();
		mOkTv.setText("确定");
		mOkTv.setBackgroundColor(0xFF2E7D32);
		mOkTv.setTextColor(0xFFFFFFFF);

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		root.addView(tabs);
		root.addView(mDatePicker);
		root.addView(mOkTv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 120));
		setContentView(root);
		select(true);
	}

	private TextView tab() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setOnClickListener(this);
		return tv;
	}

	/**
	 * Callers pass text in the same "year-month" form with a zero-based month; select and label
	 * parse it with split and parseInt, so any other form throws NumberFormatException or
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setStartData(String startData) {
		this.startData = startData;
		showTabs();
	}

	public void setEndData(String endData) {
		this.endData = endData;
		showTabs();
	}

	@Override
	protected void onStart() {
		super.onStart();
		select(true);// 每次打开从开始时间选起
	}

	// 切换到开始或结束一栏，选择器显示该栏的年月
	private void select(boolean start) {
		isStartData = start;
		String[] ym = (start ? startData : endData).split("-");
		// The day is set to 1, so switching tabs drops any chosen day.
		mDatePicker.updateDate(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]), 1);
		showTabs();
	}

	private void showTabs() {
		mStartTv.setText("开始 " + label(startData));
		mEndTv.setText("结束 " + label(endData));
		// The active tab gets the first background color and the other tab the second.
		mStartTv.setBackgroundColor(isStartData ? 0xFFC8E6C9 : 0xFFEEEEEE);
		mEndTv.setBackgroundColor(isStartData ? 0xFFEEEEEE : 0xFFC8E6C9);
		mStartTv.setTextColor(0xFF333333);
		mEndTv.setTextColor(0xFF333333);
	}

	// "2024-0" -> "2024-01"
	private static String label(String data) {
		String[] ym = data.split("-");
		// Adds 1 to the zero-based month and pads it to two digits: "y-0" becomes "y-01", "y-11"
		// becomes "y-12".
		int month = Integer.parseInt(ym[1]) + 1;
		return ym[0] + (month < 10 ? "-0" : "-") + month;
	}

	@Override
	public void onClick(View v) {
		if (v == mStartTv) {
			select(true);
		} else if (v == mEndTv) {
			select(false);
		} else if (v == mOkTv && mCallBack != null) {
			mDatePicker.clearFocus();
			// Read before the callback, so the tab that was active at tap time decides whether to
			// move on to the end tab.
			boolean start = isStartData;
			mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
					mDatePicker.getMonth(), mDatePicker.getDayOfMonth(), start);
			if (start) {
				select(false);// 接着选结束月份
			}
		}
	}
}
