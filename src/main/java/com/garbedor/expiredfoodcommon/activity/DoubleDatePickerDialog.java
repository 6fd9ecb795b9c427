/*
 * Builds an alert dialog that holds two date pickers inflated from date_picker_dialog, both
 * starting at the same date. The dialog is itself the listener for its two buttons, and only the
 * positive button reports both pickers' current values to the caller's listener. A static helper
 * hides the day column by looking up the platform's internal view id, and the month dialog in the
 * model package reuses it.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.garbedor.expiredfoodcommon.R;

/**
 * 开始、结束两个日期选择器的对话框；isDayVisible 为 false 时只选年月
 */
public class DoubleDatePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private final DatePicker mDatePicker_start;
	private final DatePicker mDatePicker_end;
	private final OnDateSetListener mCallBack;

	/**
	 * 点击确定时回调两个选择器的年、月（从 0 起）、日
	 */
	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear,
				int startMonthOfYear, int startDayOfMonth,
				DatePicker endDatePicker, int endYear, int endMonthOfYear,
				int endDayOfMonth);
	}

	public DoubleDatePickerDialog(Context context, int theme,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setTitle("选择时间");
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", this);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.date_picker_dialog, null);
		setView(view);
		mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
		mDatePicker_end = (DatePicker) view.findViewById(R.id.datePickerEnd);
		// Both pickers get the same start date and no change listener, so their values are read
		// only when the positive button is pressed.
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, null);
		mDatePicker_end.init(year, monthOfYear, dayOfMonth, null);
		if (!isDayVisible) {
			hideDay(mDatePicker_start);
			hideDay(mDatePicker_end);
		}
	}

	// 隐藏选择器中的“日”一栏
	public static void hideDay(DatePicker datePicker) {
		// The day column is found by its framework resource name "day" in the android package; if
		// no view in this picker matches, findViewById returns null and nothing is hidden.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		View dayView = datePicker.findViewById(dayId);
		if (dayView != null) {
			dayView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A negative tap and a null listener both fall through here, and the alert dialog closes
		// by itself after any button.
		if (which == BUTTON_POSITIVE && mCallBack != null) {
			// Clearing focus commits a value still being typed into a picker's text field, so the
			// getters below read the edited value.
			mDatePicker_start.clearFocus();
			mDatePicker_end.clearFocus();
			mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(),
					mDatePicker_start.getMonth(), mDatePicker_start.getDayOfMonth(),
					mDatePicker_end, mDatePicker_end.getYear(),
					mDatePicker_end.getMonth(), mDatePicker_end.getDayOfMonth());
		}
	}
}
