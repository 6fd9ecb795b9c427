/*
 * Registers a new user by phone number in two steps: the number is checked and an SMS code is
 * requested through SMSSDK, then the entered code is verified and, only on success, the account is
 * posted to the server. SDK callbacks arrive as messages to `handler`, which reports the send
 * result, triggers the HTTP registration, or reports a failed check. A background timer thread and
 * `mHandler` share `countdown` to lock the code button for 60 seconds. Each SDK call replaces the
 * previous event handler, and `onDestroy` clears the last one.
 */
package com.garbedor.expiredfoodcommon;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.loopj.android.http.AsyncHttpClient;
import com.mob.MobSDK;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.http.HttpUtil;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegesiterActivity extends Activity {
	
	private CommonFields commonFields;
	private EditText loginname;
	private TextView regesiter_bt;
	private EditText loginpass;
	private LinearLayout title_left_ll;
	private String mImei;
	private Dialog dialog;
	private TextView yzm_code;
	private EditText yzm;
	/**
	 * Seconds left before a new code may be requested. The timer thread decrements it, `mHandler`
	 * displays it, and message -8 resets it to 60.
	 */
	private int countdown = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonFields = new CommonFields(this);
		commonFields.setFullScreen();
		setContentView(R.layout.activity_register);
		mImei = CommonFields.getImei(this);
		// The Mob SDK is initialised here, before `sendCode` and `submitCode` use SMSSDK.
		MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
		initView();
		initClick();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops whichever callback `sendCode` or `submitCode` registered, so the SDK stops posting
		// into this activity after it is gone.
		SMSSDK.unregisterAllEventHandler();
	}

	private void initView() {
		// The progress dialog is created here but shown only when the registration request starts.
		// The response callbacks dismiss it.
		dialog = ProgressDialog.showProgressDialog(this, "数据加载中", false,
				null);
		regesiter_bt=(TextView) findViewById(R.id.regesiter_bt);
		loginname = (EditText) findViewById(R.id.loginname);
		loginpass = (EditText)findViewById(R.id.password);
		yzm_code = (TextView) findViewById(R.id.yzm_code);
		yzm = (EditText) findViewById(R.id.yzm);
	}

	private void initClick() {
		yzm_code.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A blank number gets its own message before `judgePhoneNums` is consulted.
				if(loginname.getText().toString()==null||"".equals(loginname
						.getText().toString().trim())){
					HttpUtil.showToast("手机号不能为空", RegesiterActivity.this);
				}else if(judgePhoneNums(loginname.getText().toString())){
					sendCode("86",loginname.getText().toString());
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							yzm_code.setClickable(false);
							yzm_code.setText("("+countdown+")" + "后重新获取");
							// Each loop posts -9 to redraw the label, sleeps one second, then
							// decrements. Starting from 60, the label shows 60 down to 1, the loop
							// ends at 0, and -8 re-enables the button.
							new Thread(new Runnable() {
								@Override
								public void run() {
									while(countdown>0){
										mHandler.sendEmptyMessage(-9);
										if(countdown <= 0){
											break;
										}
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										countdown--;
									}
									mHandler.sendEmptyMessage(-8);
								}
							}).start();
						}
					});
				}
				
			}
		});
		regesiter_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userName = loginname.getText().toString();
				// `judgePhoneNums` shows its own toast on a bad number, so nothing else happens
				// here in that case.
				if(judgePhoneNums(userName)){
					String yzmCode = yzm.getText().toString().trim();
					// A blank code or password is rejected with a toast before any SDK call is
					// made.
					if("".equals(StringUtil.dealEmpty(yzmCode))){
						Toast.makeText(RegesiterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					}else if("".equals(StringUtil.dealEmpty(loginpass.getText().toString()))){
						Toast.makeText(RegesiterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
					}else{
						regesiter(userName, yzmCode);
					}
				}
			}
		});
	}

	/**
	 * Runs the countdown label updates on the UI thread. Message -9 shows the current seconds, and
	 * -8 restores the button and resets `countdown` for the next request.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -9) {
				yzm_code.setText("(" + countdown + ")" + "后重新获取");
			} else if (msg.what == -8) {
				yzm_code.setText("获取验证码");
				yzm_code.setClickable(true);
				countdown = 60;
			}
		}

	};

	/**
	 * No server call happens here. The account is posted only after the SDK confirms the code,
	 * through message 1 to `handler`.
	 */
	private void regesiter(String userName, String yzmCode) {
		submitCode("86", userName, yzmCode);
	}
	
	/**
	 * SDK callbacks post here, so their UI work runs on the main looper. Message 0 means the code
	 * was sent, 1 means the code was verified and registration starts, and 2 means verification
	 * failed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(RegesiterActivity.this, "验证码发送成功！", Toast.LENGTH_LONG).show();
			}else if(msg.what == 1){
				String ip = commonFields.getURL("URL_ADD_COMMON_USER");
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("username", loginname.getText().toString());
					jsonObject.put("userpass", loginpass.getText().toString());
					// If the IMEI read in `onCreate` was blank, it is read again here.
					if (StringUtil.isNotBlank(mImei)) {
						jsonObject.put("imei", mImei);
					} else {
						jsonObject.put("imei", CommonFields.getImei(RegesiterActivity.this));
					}
					// The dialog is shown before the post. It is dismissed in both `success` and
					// `error`.
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				AsyncHttpClient client = new AsyncHttpClient();
				client.post(RegesiterActivity.this, ip, commonFields.entityLogin(jsonObject), "application/json",
						new HttpResponseHandler(RegesiterActivity.this, null) {
					@Override
					public void success(JSONObject response) {
						try {
							// The code is read off the UI thread, and the result is then shown on
							// it. Only "1000" counts as success and closes the screen.
							final String code = response.getString("code");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									if ("1000".equals(code)) {
										Toast.makeText(getApplicationContext(), "注册成功，请重新登录！", Toast.LENGTH_LONG).show();
										finish();
										overridePendingTransition(0, 0);
									} else {
										Toast.makeText(getApplicationContext(), "注册失败！", Toast.LENGTH_LONG).show();
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void error(final JSONObject jsonObject) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								try {
									String code = jsonObject.getString("code");
									// "1005" means the number is already registered. Any other
									// code gives the generic failure toast.
									if ("1005".equals(code)) {
										Toast.makeText(getApplicationContext(), "该用户已经注册！", Toast.LENGTH_LONG).show();
									} else {
										Toast.makeText(getApplicationContext(), "注册失败！", Toast.LENGTH_LONG).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			}else if (msg.what == 2) {
				Toast.makeText(RegesiterActivity.this, "验证码验证失败！", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	//调用短信SDK发送验证码
	public void sendCode(String country, String phone) {
		SMSSDK.unregisterAllEventHandler();// 只留本次请求的回调，之前提交验证码的回调不再响应
		SMSSDK.registerEventHandler(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Only a completed request for a verification code posts message 0. On failure,
				// `data` is treated as a `Throwable` and printed.
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						handler.sendEmptyMessage(0);
					}
				} else {
					((Throwable) data).printStackTrace();
				}
			}
		});
		SMSSDK.getVerificationCode(country, phone);
	}

	//提交验证码
	public void submitCode(String country, String phone, String code) {
		SMSSDK.unregisterAllEventHandler();// 每次提交只注册一个回调，注册请求只发一次
		SMSSDK.registerEventHandler(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Other SDK events are ignored. A completed submission posts 1, and anything else
				// posts 2.
				if (event != SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					return;
				}
				if (result == SMSSDK.RESULT_COMPLETE) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		});
		SMSSDK.submitVerificationCode(country, phone, code);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the screen. Repeats from a held key fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A number passes only if it has exactly 11 characters and also satisfies `isMobileNO`.
	 * Otherwise a toast is posted on the UI thread and false is returned.
	 */
	private boolean judgePhoneNums(String phoneNums) {
		if (SystemHelper.isMatchLength(phoneNums, 11)
				&& SystemHelper.isMobileNO(phoneNums)) {
			return true;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RegesiterActivity.this, "手机号码输入有误！", Toast.LENGTH_SHORT).show();
			}
		});
		return false;
	}

}
