/*
 * Displays the image named by the "path" intent extra full screen through the shared image loader,
 * and closes with no transition animation when the image is tapped.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

public class LookImgResourceActivity extends Activity {
	// 公共字段
	private CommonFields commonFields;
	
	private ImageView resourceImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置窗体全屏
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		
		setContentView(R.layout.look_img_resource);
		
		// The shared loader is given a default configuration here, before displayImage is called
		// on it below.
		SystemHelper.imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		resourceImg = (ImageView) this.findViewById(R.id.resourceImg);
		SystemHelper.imageLoader.displayImage(getIntent().getStringExtra(
				"path"), resourceImg);

		resourceImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
}
