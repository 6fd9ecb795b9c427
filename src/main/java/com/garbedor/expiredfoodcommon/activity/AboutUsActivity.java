/*
 * Shows an "about us" page, loaded from the server into a transparent WebView. The activity
 * registers itself with `ExitApp` when created and removes itself when destroyed. A load error
 * shows an alert, hides the WebView and sets `isError`, which stops later page loads from making
 * it visible again. The left title bar closes the screen without a transition animation.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends Activity{
	
	private CommonFields commonFields;
	private LinearLayout title_left_ll;
	private String imei;
	private Dialog dialog;
	private TextView title_middle_title;
	private WebView about_us_web;
	/**
	 * Once set by `onReceivedError`, this stays true for the rest of the activity's life, so the
	 * page remains hidden.
	 */
	private boolean isError = false;
	private LinearLayout title_right_ll;
	private TextView title_right_tv;
	private User muser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current user is read once, from static state, when the activity is created.
		muser = SystemHelper.currentUser;
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(this);
		setContentView(R.layout.activity_about_us);
		initView();
		setWebView();
		// Only the left title area is wired to the shared click listener.
		setOnClickListener(title_left_ll);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		dialog = ProgressDialog.showProgressDialog(this, "数据加载中", false,
				null);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_middle_title = (TextView) findViewById(R.id.title_middle_title);
		title_middle_title.setText("关于我们");
		about_us_web = (WebView) findViewById(R.id.about_us_web);
	}
	
	private void setWebView() {
		about_us_web.getSettings().setJavaScriptEnabled(true);
		about_us_web.getSettings().setLoadWithOverviewMode(true);
		about_us_web.getSettings().setUseWideViewPort(true);

		about_us_web.getSettings().setDefaultTextEncodingName("utf-8");// 设置默认为utf-8
		about_us_web.getSettings().setAllowFileAccess(true);
		about_us_web.setBackgroundColor(0); // 设置背景色
		about_us_web.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255

		about_us_web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 浏览器内部加载
				view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!isError) {
					about_us_web.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On any load error, the user is told to leave and retry. The page is then hidden
				// and flagged so that `onPageFinished` does not show it again.
				about_us_web.removeAllViews();
				new AlertDialog.Builder(AboutUsActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("提示")
						.setIcon(android.R.drawable.btn_star_big_on)
						.setMessage("加载失败，可能网络不好，请退出，重新加载!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				isError = true;
				about_us_web.setVisibility(View.INVISIBLE);
			}
		});
		// The page address is the server base returned by `getURLToPort()`, followed by a fixed
		// path.
		String url = commonFields.getURLToPort()
				+ "/FoodManageSys/pages/bussiness/mobileView/aboutUs.html";

		about_us_web.clearView();
		about_us_web.loadUrl(url);
	}

	/**
	 * Dispatches by view id. Only the left title area is handled, and it finishes the activity
	 * with no animation.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_ll:
				finish();
				overridePendingTransition(0, 0);
				break;
			}
		}
	};

	/**
	 * Attaches the one shared listener to each view passed in.
	 */
	private void setOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Message 0 dismisses the progress dialog. Any exception from `dismiss` is caught and printed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from `ExitApp`, matching the `addActivity` call in `onCreate`.
		ExitApp.getInstance().removeActivity(this);
	}
}
