/*
 * Inflates service_photo_window into a full-width popup and gives both option views the caller's
 * single click listener, which tells them apart by view id.
 */
package com.garbedor.expiredfoodcommon.model;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garbedor.expiredfoodcommon.R;

/**
 * 底部弹出的取图菜单：拍照（btn_take_photo）、从相册选择（yuyin）。
 * 点击交给调用者的监听；点外面关闭。
 */
public class ServicePhotoWindow extends PopupWindow {

	public ServicePhotoWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.service_photo_window, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.yuyin).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable, here fully transparent, is set so that outside touches and the
		// back key dismiss the popup on older platforms.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
