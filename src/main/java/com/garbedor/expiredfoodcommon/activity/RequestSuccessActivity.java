/*
 * Shows a QR code that encodes the orderId passed in the intent, drawn at 202 dp converted to
 * pixels by dip2px. The title's back arrow closes the screen with no animation. The bitmap is
 * recycled in onDestroy, when one was made.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.camera.EncodingHandler;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;

/**
 * 提交之后的扫码页面
 */
public class RequestSuccessActivity extends Activity {

	private Bitmap qr_Bitmap;
	private ImageView qr_image;
	private TextView title_middle_tv;
	private LinearLayout title_left_ll;
	private ImageView title_left_iv;

	private CommonFields commonFields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		setContentView(R.layout.activity_request_success);
		// initView must run first so qr_image is set before the bitmap is applied.
		initView();
		try {

			String orderId = getIntent().getStringExtra("orderId");
			// If encoding throws WriterException, the image view is left empty and qr_Bitmap stays
			// null.
			qr_Bitmap = EncodingHandler.createQRCode(orderId, commonFields.dip2px(202.0F));
			qr_image.setImageBitmap(qr_Bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_left_iv = (ImageView) findViewById(R.id.title_left_img);
		title_left_iv.setImageDrawable(getResources().getDrawable(R.drawable.return_index));
		title_middle_tv = (TextView) findViewById(R.id.title_middle_title);
		title_middle_tv.setText("信息详情");
		title_left_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		qr_image = (ImageView) findViewById(R.id.request_success_qr);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
		// The null check covers the case where encoding failed and no bitmap was made.
		if (qr_Bitmap != null) {
			qr_Bitmap.recycle();
		}
	}
}
