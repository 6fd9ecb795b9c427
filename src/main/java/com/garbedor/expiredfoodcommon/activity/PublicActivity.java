/*
 * Shows the signed-in user's name, a news banner and a company-name box with autocomplete
 * suggestions, all filled from server requests. Tapping search opens the detail screen for the
 * typed name. onCreate reads the user from SystemHelper and registers with ExitApp. It then calls
 * initView, which wires the views and starts the suggestion request, and then loadNews.
 * Suggestions come back as a JSON string in autoStr and reach the adapter through mHandler message
 * 1, while the news text is applied with runOnUiThread. SystemHelper.currentUser has to be
 * non-null here, since both initView and loadNews call its getters.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.adapter.ArrayAdapter;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.MarqueeText;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicActivity extends Activity {

	private TextView moreInfo;
	private TextView search;
	private TextView username;
	private MarqueeText info_news;
	private LinearLayout info_ll;
	private CommonFields commonFields;
	private String autoStr;
	private String imei;
	private User muser;
	private AutoCompleteTextView companyName;// 自动补全文本框
	private String infomation = "";
	private ArrayAdapter<String> arrayAdapter;// 自动补全文本框的数据源
	/**
	 * Message 1 turns autoStr into the adapter's data and message 2 shows a failure toast; any
	 * other value of what does nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {

					// autoStr is assigned in getAutoStr's callback before message 1 is sent, so it
					// holds the latest "data" string here; each array element is read with
					// getString, so ["A","B"] gives a two-entry suggestion list.
					JSONArray dataJsonArray = new JSONArray(autoStr);
					String[] arr = new String[dataJsonArray.length()];
					for (int i = 0; i < dataJsonArray.length(); i++) {
						arr[i] = dataJsonArray.getString(i);
					}
					arrayAdapter = new ArrayAdapter<String>(
							PublicActivity.this,
							android.R.layout.simple_list_item_1, arr);
					companyName.setAdapter(arrayAdapter);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 2:
				Toast.makeText(PublicActivity.this, "AUTO请求失败",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	/**
	 * One listener is shared by the account, home and search views and branches on the clicked
	 * view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_account:
				Intent settingIntent = new Intent(PublicActivity.this,
						SettingActivity.class);
				startActivity(settingIntent);
				// Passing 0, 0 turns off the activity transition animation.
				overridePendingTransition(0, 0);
				break;
			case R.id.tv_home:// 进入管理界面
				startActivity(new Intent(PublicActivity.this, HomePageActivity.class));
				break;
			case R.id.btn_login:
				String companyNameStr = companyName.getText().toString();
				// A name that StringUtil.dealEmpty reduces to "" only shows a toast and opens
				// nothing.
				if ("".equals(StringUtil.dealEmpty(companyNameStr))) {
					Toast.makeText(PublicActivity.this, "企业名称不能为空",
							Toast.LENGTH_SHORT).show();

				} else {
					Intent intent = new Intent(PublicActivity.this,
							PublicDetailActivity.class);
					// PublicDetailActivity reads this extra and sends it to the server as
					// groupName.
					intent.putExtra("companyName", companyNameStr);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		muser = SystemHelper.currentUser;
		ExitApp.getInstance().addActivity(this);
		// commonFields must be set before initView, because getAutoStr uses it for the URL and
		// request body; setContentView must come before initView so findViewById finds the views.
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(this);
		setContentView(R.layout.activity_publicinfo);
		initView();
		loadNews();

	}

	/**
	 * Sends userId and imei; when the cached imei is blank it asks CommonFields again. If building
	 * the request throws, ip stays "" and the post is still made.
	 */
	private void loadNews() {
		String ip = "";
		JSONObject params = new JSONObject();
		try {
			ip = commonFields.getURL("URL_QUERY_INFO");
			params.put("userId", muser.getUserId());
			if (StringUtil.isNotBlank(imei)) {
				params.put("imei", imei);
			} else {
				params.put("imei", CommonFields.getImei(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, ip, commonFields.entityBreak(params),
				"application/json", new HttpResponseHandler(this, null) {

					@Override
					public void success(JSONObject jsonObject) {
						try {

							String result = jsonObject.getString("code");
							// The banner is shown only for code "1000" with an "info" object whose
							// "comment" is not blank; in every other case info_ll keeps its layout
							// visibility.
							if ("1000".equals(result)) {
								if (jsonObject.has("info")) {
									if (StringUtil.isNotBlank(jsonObject
											.getJSONObject("info").getString(
													"comment"))) {
										infomation = jsonObject.getJSONObject(
												"info").getString("comment");
										// Views are changed through runOnUiThread so the update
										// happens on the main thread.
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												if (!"".equals(infomation)) {
													info_news
															.setText(infomation);
													info_ll.setVisibility(View.VISIBLE);
												}

											}
										});
									}

								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void error(JSONObject jsonObject) {

					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		info_news = (MarqueeText) findViewById(R.id.info_news);
		info_ll = (LinearLayout) findViewById(R.id.info_ll);
		companyName = (AutoCompleteTextView) findViewById(R.id.et_enterpriseinfo);
		search = (TextView) findViewById(R.id.btn_login);
		moreInfo = (TextView) findViewById(R.id.tv_account);
		username = (TextView) findViewById(R.id.personInfo);
		username.setText(muser.getUserName());

		setOnClickListener(moreInfo);
		setOnClickListener(search);
		setOnClickListener(findViewById(R.id.tv_home));
		getAutoStr();
	}

	/**
	 * Posts an empty JSON object; code "1000" stores "data" and sends message 1, any other code
	 * sends message 2, and an exception while reading the response sends message 3.
	 */
	private void getAutoStr() {
		String ip = commonFields.getURL("URL_QUERY_TOP_GROUP");
		JSONObject jsonObject = new JSONObject();
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, ip, commonFields.entityBreak(jsonObject),
				"application/json", new HttpResponseHandler(this, null) {
					@Override
					public void success(JSONObject response) {

						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								autoStr = response.getString("data");
								mHandler.sendEmptyMessage(1);
							} else {
								mHandler.sendEmptyMessage(2);
							}

						} catch (Exception e) {
							mHandler.sendEmptyMessage(3);
							e.printStackTrace();
						}
					}

					@Override
					public void error(JSONObject jsonObject) {
					}
				});
	}

	/**
	 * Varargs helper that attaches the shared onClickListener to each given view.
	 */
	private void setOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the addActivity call in onCreate.
		ExitApp.getInstance().removeActivity(this);

	}
}
