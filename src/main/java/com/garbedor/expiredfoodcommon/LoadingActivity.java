/*
 * Shows a splash screen with a progress dialog, then after a 1500 ms delay either logs in again
 * with the user saved in preferences or opens LoginActivity. login() posts the saved name,
 * password and device IMEI as JSON. Its HTTP callbacks turn each outcome into a message code for
 * mHandler, which dismisses the dialog and shows a toast. On success mHandler runs dealUserData;
 * on any error it schedules message 5, which opens the login screen. dealUserData builds a User,
 * with an optional Group and parent Group, from the stored response, checks the role against an
 * allow-list, saves the user in memory and preferences, and opens PublicActivity.
 */
package com.garbedor.expiredfoodcommon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.activity.PublicActivity;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.Group;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.LogUtil;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity {

	private static final String TAG = "LoadingActivity";
	/**
	 * Delay in milliseconds before into() runs; it is static, so every instance shares it.
	 */
	private static int TIME = 1500; //设置闪屏的停留时间
	private Dialog dialog;
	private String tip = "成功登陆";
	/**
	 * Holds the "data" field of a successful response; success() sets it before sending
	 * LOGIN_SUCCESS, so dealUserData always reads the value for the current reply.
	 */
	private String responseString;
	private CommonFields commonFields;

	// 用户登陆验证返回的结果
	private static final int LOGIN_SUCCESS = 1;
	/**
	 * Codes handled by mHandler; the literal 5 used elsewhere is the extra "go to login screen"
	 * code.
	 */
	private static final int LOGIN_FAILURE = 2;
	private static final int LOGIN_USER_NOT_EXISTENCE = 3;
	private static final int LOGIN_PSD_ERROR = 4;

	/**
	 * User read from preferences in onCreate; dealUserData copies its password into the new user.
	 */
	private User muser;

	private static String USER_NAME = "";
	private static String USER_PASSWD = "";
	private String imei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();

		// Registered with ExitApp here and removed in onDestroy, so the two calls stay paired.
		ExitApp.getInstance().addActivity(this);
		imei = CommonFields.getImei(this);

		setContentView(R.layout.activity_loading);

		dialog = ProgressDialog.showProgressDialog(this, "数据加载中", false, null);

		// Seeds an empty User when nothing is stored, so the cast on the next read has an object
		// to work with.
		if(PreferenceUtil.getObject(this, "currentuser", new User()) == null) {
			PreferenceUtil.saveObject(this, "currentuser", new User());
		}

		muser = (User) PreferenceUtil.getObject(this, "currentuser", new User());
		// The delayed task is posted through mHandler, so onDestroy's
		// removeCallbacksAndMessages(null) cancels into() if the activity closes during the wait.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				into();
			}
		}, TIME);

	}

	private void into() {
		// Only null values skip auto-login; empty strings still go to the server.
		if (muser.getUserName() != null && muser.getUserPsd() != null) {
			login();
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.enter, R.anim.out);
		}
	}

	/**
	 * 使用已保存的用户名和密码向服务器进行登录验证
	 */
	private void login() {
		String ip = commonFields.getURL("URL_LOGIN");
		JSONObject json = new JSONObject();
		try {
			json.put("userName", muser.getUserName());
			json.put("userPass", muser.getUserPsd());// 已保存的是密码的 SHA-512 摘要
			if (StringUtil.isNotBlank(imei)) {
				json.put("imei",imei);
			} else {
				// The IMEI cached in onCreate was blank, so the lookup is tried once more.
				json.put("imei",CommonFields.getImei(LoadingActivity.this));
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(LoadingActivity.this, ip, commonFields.entityLogin(json),
				"application/json",
				new HttpResponseHandler(LoadingActivity.this, null) {

					@Override
					public void success(JSONObject response) {
						try {
							String result = response.getString("code");
							// Only code "1000" counts as success. A missing "code" or "data" key
							// throws, and the catch sends LOGIN_FAILURE.
							if ("1000".equals(result)) {
								responseString = response.getString("data");
								mHandler.sendEmptyMessage(LOGIN_SUCCESS);
							} else {
								mHandler.sendEmptyMessage(LOGIN_FAILURE);
							}
						} catch (Exception e) {
							mHandler.sendEmptyMessage(LOGIN_FAILURE);
							e.printStackTrace();
							LogUtil.e(TAG, e.toString());
						}
					}

					@Override
					public void error(JSONObject jsonObject) {
						if (jsonObject.has("msg")) {
							try {
								String msg = jsonObject.getString("msg");
								// Matching is by substring and the password check comes first, so
								// a message containing both phrases becomes LOGIN_PSD_ERROR.
								if (StringUtil.isNotBlank(msg)
										&& msg.contains("密码")) {
									mHandler.sendEmptyMessage(LOGIN_PSD_ERROR);
								} else if (StringUtil.isNotBlank(msg)
										&& msg.contains("用户不存在")) {
									mHandler.sendEmptyMessage(LOGIN_USER_NOT_EXISTENCE);
								} else {
									mHandler.sendEmptyMessage(LOGIN_FAILURE);
								}
							} catch (JSONException e) {
								mHandler.sendEmptyMessage(LOGIN_FAILURE);
								e.printStackTrace();
							}

						} else {
							mHandler.sendEmptyMessage(LOGIN_FAILURE);
						}
					}

				});
	}

	/**
	 * This handler is created with the activity on the main thread, so the HTTP callbacks reach
	 * the UI only through its messages.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				try {
					dialog.dismiss();
					dealUserData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOGIN_FAILURE:
				try {
					dialog.dismiss();
					Toast.makeText(LoadingActivity.this, "获取用户信息失败！，请检查后重试", Toast.LENGTH_LONG)
							.show();
					// The failure path waits 2000 ms, and the other errors wait 1000 ms, so the
					// toast shows before message 5 leaves the screen.
					mHandler.sendEmptyMessageDelayed(5, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOGIN_USER_NOT_EXISTENCE:
				try {
					dialog.dismiss();
					Toast.makeText(LoadingActivity.this, "您输入的用户不存在！",
							Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessageDelayed(5, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOGIN_PSD_ERROR:
				try {
					dialog.dismiss();
					Toast.makeText(LoadingActivity.this, "您输入的密码不正确！",
							Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessageDelayed(5, 1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Every error path and the role rejection in dealUserData end here.
			case 5:
				// 跳转到登录界面
				Intent intent = new Intent(LoadingActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.enter, R.anim.out);
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void dealUserData() {
		try {
			// If responseString is not a JSON object this throws, and the catch sends
			// LOGIN_FAILURE.
			JSONObject dataJsonObject = new JSONObject(responseString);
			User user = new User();
			if (dataJsonObject.has("id")) {
				user.setUserId(dataJsonObject.getString("id"));
			}
			if (dataJsonObject.has("username")) {
				user.setUserName(dataJsonObject.getString("username"));
			}
			// The response carries no password, so the saved one is kept for the next auto-login.
			user.setUserPsd(muser.getUserPsd());
			if (dataJsonObject.has("realname")) {
				user.setRealName(dataJsonObject.getString("realname"));
			}
			if (dataJsonObject.has("tel")) {
				user.setuPhone(dataJsonObject.getString("tel"));
			}
			if (dataJsonObject.has("face")) {
				user.setuFace(dataJsonObject.getString("face"));
			}

			// optString gives "" for a missing key, and a JSON null becomes the text "null", which
			// replace removes. In both cases the user gets no group.
			String hasGroup = (dataJsonObject.optString("group") + "").replace(
					"null", "").trim();
			if (dataJsonObject.has("group")
					&& !"".equals(hasGroup)) {
				JSONObject groupJson = dataJsonObject.getJSONObject("group");
				Group group = new Group();
				if (groupJson.has("id")) {
					group.setId(groupJson.getString("id"));
				}
				if (groupJson.has("no")) {
					group.setNo(groupJson.getString("no"));
				}
				if (groupJson.has("name")) {
					group.setName(groupJson.getString("name"));
				}
				if (groupJson.has("licenceNo")) {
					group.setLicenceNo(groupJson.getString("licenceNo"));
				}
				if (groupJson.has("orgCode")) {
					group.setOrgCode(groupJson.getString("orgCode"));
				}
				if (groupJson.has("perId")) {
					group.setPerId(groupJson.getString("perId"));
				}
				if (groupJson.has("perName")) {
					group.setPerName(groupJson.getString("perName"));
				}

				if (groupJson.has("perTel")) {
					group.setPerTel(groupJson.getString("perTel"));
				}
				if (groupJson.has("parentGroup")
						&& StringUtil.isNotBlank(groupJson
								.getString("parentGroup"))) {
					JSONObject groupParentJson = groupJson
							.getJSONObject("parentGroup");
					Group groupParent = new Group();
					if (groupParentJson.has("id")) {
						groupParent.setId(groupParentJson.getString("id"));
					}
					if (groupParentJson.has("no")) {
						groupParent.setNo(groupParentJson.getString("no"));
					}
					if (groupParentJson.has("name")) {
						groupParent.setName(groupParentJson.getString("name"));
					}
					if (groupParentJson.has("licenceNo")) {
						groupParent.setLicenceNo(groupParentJson
								.getString("licenceNo"));
					}
					if (groupParentJson.has("orgCode")) {
						groupParent
								.setOrgCode(groupParentJson.getString("orgCode"));
					}
					if (groupParentJson.has("perId")) {
						groupParent.setPerId(groupParentJson.getString("perId"));
					}
					if (groupParentJson.has("perName")) {
						groupParent.setPerName(groupParentJson
								.getString("perName"));
					}
					if (groupParentJson.has("perTel")) {
						groupParent
								.setPerTel(groupParentJson.getString("perTel"));
					}
					group.setParentGroup(groupParent);
				}
				user.setGroup(group);
			} else {
				user.setGroup(null);
			}
			if (dataJsonObject.has("role")) {
				user.setRoleId(dataJsonObject.getJSONObject("role").getString(
						"id"));

				String roleId = dataJsonObject.getJSONObject("role").getString(
						"id")
						+ "";
				// Stored globally before the allow-list check, so a rejected role id still remains
				// set.
				PreferenceUtil.CURRENT_ROLE_ID = roleId;

				// 只允许角色 16、1、20 登录
				if (!"16".equals(roleId)
						&& !"1".equals(roleId)
						&& !"20".equals(roleId)) {
					Toast.makeText(this, "用户名不正确！", android.widget.Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessageDelayed(5, 1000);
					return;
				}
			}
			// A role without "roleName" throws here and ends in LOGIN_FAILURE.
			if (dataJsonObject.has("role")) {
				user.setRoleName(dataJsonObject.getJSONObject("role")
						.getString("roleName"));
			}
			SystemHelper.currentUser = user;
			// The user is written to preferences so the next launch's into() finds the name and
			// password.
			PreferenceUtil.saveObject(this, "currentuser", user);
			Intent intent = new Intent(this, PublicActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.enter, R.anim.out);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(LOGIN_FAILURE);
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages and the delayed into(), so nothing starts an activity after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);
		ExitApp.getInstance().removeActivity(this);
	}
}
