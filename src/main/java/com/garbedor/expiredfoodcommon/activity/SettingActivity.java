/*
 * Shows the settings screen for the signed-in user and sends each tapped row to another screen, a
 * confirmation dialog, or the update check. onCreate takes the current user and device IMEI and
 * registers the activity with ExitApp. It then binds the views and gives them all one click
 * listener, which switches on view id. The update check posts userId and IMEI as JSON to a
 * configured URL and compares the returned version with the installed version code. On a newer
 * build it downloads the APK and opens the installer only if the file passes a package-name and
 * signature check. The shared loading dialog is closed through mHandler, so background callbacks
 * post messages there instead of touching it directly.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.garbedor.expiredfoodcommon.LoginActivity;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.DataCleanManager;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

public class SettingActivity extends Activity {

	private LinearLayout title_left_ll;
	private TextView title_middle_title, setting_my_tel, setting_my_entpname,
			setting_cache_num, setting_exit;
	private LinearLayout setting_my_address, setting_suggestions,
			setting_clear_cache, setting_about_us, setting_update,
			setting_my_ll;
	private ImageView setting_my_head;
	private CommonFields commonFields;
	private PreferenceUtil preferenceUtil;
	/**
	 * Copied once in onCreate from SystemHelper.currentUser; check_version does nothing while it
	 * is null.
	 */
	private User muser;
	private String imei;
	/**
	 * Loading dialog created in initView and reused; check_version shows it, and mHandler messages
	 * 0 and QUERY_VERSION_FAILURE dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Message codes for mHandler; only QUERY_VERSION_FAILURE and DELETE_FAILURE have cases there,
	 * and the others fall to the default branch.
	 */
	private static final int QUERY_VERSION_SUCCESS = 1;
	private static final int QUERY_VERSION_FAILURE = 2;
	private static final int DELETE_SUCCESS = 3;
	private static final int DELETE_FAILURE = 4;
	private static final int EDIT_SUCCESS = 5;
	private static final int EDIT_FAILURE = 6;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		muser = SystemHelper.currentUser;
		// Registering lets ExitApp.exit() during logout reach this screen; onDestroy removes it
		// again.
		ExitApp.getInstance().addActivity(SettingActivity.this);
		commonFields = CommonFields.getInstance(SettingActivity.this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(SettingActivity.this);
		preferenceUtil = new PreferenceUtil(SettingActivity.this);
		// The layout must be set before initView, because findViewById returns null without it,
		// and listeners can only be attached once initView has filled the fields.
		setContentView(R.layout.activity_setting);
		initView();
		// setting_my_head gets the listener too but has no case in the switch, so tapping it does
		// nothing.
		setOnClickListener(title_left_ll, setting_my_head, setting_my_address,
				setting_suggestions, setting_clear_cache, setting_about_us,
				setting_update, setting_exit);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		// Only the dialog is created here; check_version calls show() only when isShowing() is
		// false, so a dialog that is already visible is not shown twice.
		dialog = com.garbedor.expiredfoodcommon.model.ProgressDialog.showProgressDialog(SettingActivity.this,
				"数据加载中", false, null);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_middle_title = (TextView) findViewById(R.id.title_middle_title);
		title_middle_title.setText("设置");
		setting_my_ll = (LinearLayout) findViewById(R.id.setting_my_ll);
		setting_my_address = (LinearLayout) findViewById(R.id.setting_my_address);
		setting_suggestions = (LinearLayout) findViewById(R.id.setting_suggestions);
		setting_clear_cache = (LinearLayout) findViewById(R.id.setting_clear_cache);
		setting_about_us = (LinearLayout) findViewById(R.id.setting_about_us);
		setting_update = (LinearLayout) findViewById(R.id.setting_update);
		setting_my_head = (ImageView) findViewById(R.id.setting_my_head);
		setting_my_tel = (TextView) findViewById(R.id.setting_my_tel);
		setting_my_entpname = (TextView) findViewById(R.id.setting_my_entpname);
		setting_cache_num = (TextView) findViewById(R.id.setting_cache_num);
		setting_exit = (TextView) findViewById(R.id.setting_exit);
	}

	/**
	 * One shared listener for every clickable row; the view id picks the action, and unknown ids
	 * are ignored.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_ll:
				SettingActivity.this.finish();
				// Passing 0 for both animations makes the close happen without a transition; each
				// navigation below does the same.
				overridePendingTransition(0, 0);
				break;
			case R.id.setting_my_address:
				Intent addressManageIntent = new Intent(SettingActivity.this,
						AddressManageActivity.class);
				startActivity(addressManageIntent);
				overridePendingTransition(0, 0);
				break;
			case R.id.setting_suggestions:
				Intent suggestIntent = new Intent(SettingActivity.this,
						SuggestionActivity.class);
				startActivity(suggestIntent);
				overridePendingTransition(0, 0);
				break;
			case R.id.setting_clear_cache:
				cleanCache();
				break;
			case R.id.setting_about_us:
				Intent aboutIntent = new Intent(SettingActivity.this,
						AboutUsActivity.class);
				startActivity(aboutIntent);
				overridePendingTransition(0, 0);
				break;
			case R.id.setting_update:
				check_version();
				break;
			case R.id.setting_exit:
				logout();
				break;

			default:
				break;
			}

		}
	};

	private void setOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Asks for confirmation first. Only "是" calls DataCleanManager with the application context
	 * and the cache-size label. Any exception is printed and the dialog just closes.
	 */
	private void cleanCache() {
		new AlertDialog.Builder(this)
				.setTitle("清除缓存")
				.setMessage("确定清除缓存吗？")
				// 点击“确认”后的操作
				.setPositiveButton("是",

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						try {
							DataCleanManager.clearAllCache(
									getApplicationContext(), setting_cache_num);
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				})
				// 点击“返回”后的操作,这里不设置没有任何操作
				.setNegativeButton("否",

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}

	/**
	 * On confirm, ExitApp.exit() runs first, then the stored "currentuser" is replaced with an
	 * empty User, and LoginActivity is started last.
	 */
	private void logout() {
		new AlertDialog.Builder(this).setTitle("退出登录")
				.setMessage("确定退出吗？")
				// 点击“确认”后的操作
				.setPositiveButton("是",

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						ExitApp.getInstance().exit();
						PreferenceUtil.saveObject(SettingActivity.this,
								"currentuser", new User());
						Intent intent = new Intent(SettingActivity.this,
								LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				})
				// 点击“返回”后的操作,这里不设置没有任何操作
				.setNegativeButton("否",

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
	}


	/**
	 * 
	 * @Description 根据当前版本号和服务器返回的最新版本号进行比较
	 */
	private void check_version() {
		// 结合获取的两个版本号进行比較。。。

		if (muser != null) {
			// The endpoint comes from CommonFields under the key "URL_CHECK_VISITION".
			String ip = commonFields
					.getURL("URL_CHECK_VISITION");
			JSONObject jsonObject = new JSONObject();
			try {
				// userId is sent only when not blank. IMEI falls back to a fresh
				// CommonFields.getImei lookup when the value cached in onCreate is blank.
				if (StringUtil.isNotBlank(muser.getUserId())) {
					jsonObject.put("userId", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					jsonObject.put("imei", CommonFields.getImei(this));
				}
				// This sits inside the try, so if a put throws, the dialog may stay hidden, but
				// the request below is still sent.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 使用异步通信发送请求获取最新版本信息
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(this, ip, commonFields.entityBreak(jsonObject),
					"application/json", new HttpResponseHandler(this, null) {
						@Override
						public void success(JSONObject jsonObject) {
							try {
								Log.e("TAG", jsonObject.toString());
								String result = jsonObject.getString("code");

								// Only code "1000" counts as success. Any other code, or a missing
								// "version" or "androidDownUrl" key, which throws into the catch,
								// ends in the failure toast.
								if ("1000".equals(result)) {
									
									final String version = jsonObject.getString("version");
									final String apkUrl=jsonObject.getString("androidDownUrl");
									// The result dialogs are built inside runOnUiThread, so they
									// are created on the UI thread.
									SettingActivity.this.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Log.e("=====", CommonFields.getVersionCode(SettingActivity.this)+"====="+version+"======"+CommonFields.getVersion(SettingActivity.this).equals(version));
											// Compares as strings, e.g. installed versionCode 12
											// becomes "12". A server "12" shows the up-to-date
											// message, while "13", or any other differing text,
											// prompts for an update.
											if (!(CommonFields.getVersionCode(SettingActivity.this)+"").equals(version)) {
												new AlertDialog.Builder(SettingActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
												.setTitle("提示")
												.setIcon(android.R.drawable.btn_star_big_on)
												.setMessage("有新版本,请更新!")
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														// Message 0 closes the loading dialog before the
														// download's own progress dialog appears.
														mHandler.sendEmptyMessage(0);
														downLoadApp(apkUrl);
														
													}
												}).show();
												
												
											}else {
												new AlertDialog.Builder(SettingActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
												.setTitle("提示")
												.setIcon(android.R.drawable.btn_star_big_on)
												.setMessage("当前版本已经是最新版本，不需要更新!")
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														mHandler.sendEmptyMessage(0);

														
													}
												}).show();
												
											}
										}
									});
									
									
									
									
								} else {
									mHandler.sendEmptyMessage(QUERY_VERSION_FAILURE);
								}

							} catch (Exception e) {
								// A JSON parse error and a server error reply both end in the same
								// failure message.
								mHandler.sendEmptyMessage(QUERY_VERSION_FAILURE);
								e.printStackTrace();
							}

						}

						@Override
						public void error(JSONObject jsonObject) {
							
							mHandler.sendEmptyMessage(QUERY_VERSION_FAILURE);
							
							
						}
					});
		}
	}
	/**
	 * Created as a field while the activity is constructed, so messages are handled on the main
	 * thread, where dialogs and toasts are touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 关闭等待框
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case QUERY_VERSION_FAILURE:
				try {
					dialog.dismiss();
					Toast.makeText(SettingActivity.this, "检查失败了，请检查网络后重试！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DELETE_FAILURE:
				try {
					dialog.dismiss();
					Toast.makeText(SettingActivity.this, "刪除地址失败了，请检查网络后重试！", Toast.LENGTH_SHORT).show();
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
	 * Downloads the APK to the path StringUtil.getMobilePath gives for "expiredFood.apk", showing
	 * a horizontal progress dialog that taps and back presses cannot cancel.
	 */
	private void downLoadApp(String path) {
		AsyncHttpClient client = new AsyncHttpClient();
		
		progressDialog = new ProgressDialog(SettingActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载apk，请稍等。。。");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		client.get(path, new FileAsyncHttpResponseHandler(StringUtil.getMobilePath(this, "expiredFood.apk")) {
			
			@Override
			public void onStart() {
				super.onStart();
				progressDialog.show();
				
			}
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Multiplying by 1.0 forces floating-point division, e.g. 512 of 2048 bytes gives
				// 0.25 × 100 = 25; integer division would stay at 0 until completion.
				int count=(int) (1.0*bytesWritten/totalSize*100);
				progressDialog.setProgress(count);
			}
			@Override
			public void onSuccess(File file) {
				super.onSuccess(file);
				SettingActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						progressDialog.dismiss();
					}
				});
				// The file is handed to the installer only if it passes isSignedLikeThisApp.
				// Otherwise it is deleted and a verification-failure toast is shown.
				if (isSignedLikeThisApp(file)) {
					openFile(file);
				} else {
					file.delete();
					SettingActivity.this.runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(SettingActivity.this, "安装包校验失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			// On failure only the progress dialog is closed; no message is shown.
			@Deprecated
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				SettingActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						progressDialog.dismiss();
						
					}
				});
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// Dismissed again here as well, so both the success and failure paths end with the
				// dialog closed.
				progressDialog.dismiss();
			}
			
		});
	}
	/**
	 * Returns true only when the file exists, the archive can be parsed with signatures, its
	 * package name equals this app's, and its signature array matches the installed app's element
	 * by element. Any missing piece returns false.
	 */
	private boolean isSignedLikeThisApp(File file) {
		if (file == null || !file.isFile()) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares length and each Signature in order, so an archive with an
			// extra or reordered signature does not match.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Hands the file to the system as an APK via ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets the
	 * installer open as a separate task.
	 */
	private void openFile(File file) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so ExitApp no longer holds this finished activity.
		ExitApp.getInstance().removeActivity(SettingActivity.this);
	}
}
