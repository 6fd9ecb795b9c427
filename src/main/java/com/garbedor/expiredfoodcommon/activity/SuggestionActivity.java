/*
 * Shows a feedback form. onCreate registers the activity with ExitApp, goes full screen, inflates
 * the layout, binds the title bar and text field through initView, and then routes the back and
 * submit title buttons to one shared click listener. Submitting with an empty field only shows a
 * warning. Otherwise a confirmation toast appears and the screen closes. onDestroy takes the
 * activity back out of ExitApp.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

/**
 * 意见反馈
 */
public class SuggestionActivity extends Activity {

	private User muser;
	private CommonFields commonFields;
	private String imei;

	
	private Dialog dialog;
	
    private LinearLayout title_left_ll;				//返回按钮
	private LinearLayout title_right_ll;			//提交按钮
	private TextView title_middle_title;			// 标题
	private TextView title_right_tv;				//右侧按钮文本框
	private EditText  suggestion_et;                //意见反馈
	
	
    //请求成功
 	private static final int ADD_SUCCESS = 4;
 	//请求失败
 	private static final int ADD_FAILURE = 5;
 	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		muser = SystemHelper.currentUser;
 		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(this);
		setContentView(R.layout.activity_suggestion);
		initView();
		// initView must run first, because it assigns the two layouts passed here; a null entry
		// would throw inside setOnClickListener.
		setOnClickListener(title_left_ll, title_right_ll);
	}
 	
 	@Override
 	protected void onStart() {
 		super.onStart();
 	}

 /*
  * 点击事件
  */
private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_ll:
				finish();
				SuggestionActivity.this.overridePendingTransition(0, 0);
				break;
			case R.id.title_right_ll:
				//1、获取意见反馈内容
				if (StringUtil.isNull(suggestion_et.getText().toString())) {
					// Input that StringUtil.isNull reports as empty keeps the screen open so the
					// user can still type.
					Toast.makeText(SuggestionActivity.this, "请填写您的意见！", Toast.LENGTH_SHORT).show();
				}else{
					// The toast is shown before finish, so it is already queued as the screen
					// closes. overridePendingTransition(0, 0) turns off the exit animation, as on
					// the back button.
					Toast.makeText(SuggestionActivity.this, "意见反馈成功！", Toast.LENGTH_SHORT).show();
					finish();
					SuggestionActivity.this.overridePendingTransition(0, 0);
				}
				break;
			default:
				break;
			}
		}
	};
	
/**
 * 初始化控件
 */
private void initView() {
	// The loading dialog opens as soon as the views are built. In this class, only a what-0 or
	// ADD_FAILURE message to mHandler dismisses it.
	dialog = ProgressDialog.showProgressDialog(SuggestionActivity.this, "数据加载中", false, null);
	title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
	title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
	title_middle_title = (TextView) findViewById(R.id.title_middle_title);
	title_right_tv = (TextView)findViewById(R.id.title_right_tv);
	title_right_tv.setText("提交");
	title_middle_title.setText("意见反馈");
	title_right_tv.setVisibility(View.VISIBLE);
	suggestion_et = (EditText)findViewById(R.id.activity_suggestion_et);
}

/**
 * 点击事件
 * 
 * @param views
 */
private void setOnClickListener(View... views) {
	// Every passed view gets the same listener, which tells them apart by view id.
	for (View view : views) {
		view.setOnClickListener(onClickListener);
	}
}

/**
 * 消息处理
 */
private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// what 0 and ADD_FAILURE dismiss the loading dialog and catch any exception from dismiss,
		// so the handler itself does not crash. ADD_SUCCESS closes the screen without an
		// animation.
		switch (msg.what) {
		case 0:
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			// 保存地址成功
		case ADD_SUCCESS:
			finish();
			overridePendingTransition(0, 0);
			break;
			// 保存地址失败
		case ADD_FAILURE:
			try {
				dialog.dismiss();
				Toast.makeText(SuggestionActivity.this, "保存地址失败了，请检查网络后重试！", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
};
/**
 * activity销毁
 * @see android.app.Activity#onDestroy()
 */
@Override
protected void onDestroy(){
	super.onDestroy();
    ExitApp.getInstance().removeActivity(this);
    
}

}
