/*
 * Shows order search results for one keyword under three tabs (to-do, on-way, finished), each
 * backed by its own fragment. onCreate reads the "keyWords" extra and queryOrder posts it as JSON
 * with the user id and IMEI. The HTTP callbacks only store the response and send messages to
 * mHandler. mHandler then dismisses the progress dialog, caps the three counts at "99+", writes
 * them into static count views, and opens the first tab with a nonzero count. Tab clicks swap the
 * fragment and highlight the chosen tab, and the static refrush lets other code rewrite the three
 * counts.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.fragment.SearchOrderFinishedFragment;
import com.garbedor.expiredfoodcommon.fragment.SearchOrderOnWayFragment;
import com.garbedor.expiredfoodcommon.fragment.SearchOrderToDoFragment;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import org.json.JSONObject;

public class SearchResultManageActivity extends FragmentActivity {

	/**
	 * Message codes for mHandler; code 0 separately dismisses the progress dialog, so the three
	 * values must stay distinct.
	 */
	private static final int QUERY_SUCCESS = 3;
	private static final int QUERY_FAILURE = 4;

	private FrameLayout fragment_contair;
	private LinearLayout tab_todo_ll;
	private LinearLayout tab_onway_ll;
	private LinearLayout tab_finished_ll;
	private TextView tab_todo_index;
	private TextView tab_onway_index;
	private TextView tab_finished_index;
	/**
	 * Static so the static refrush can set them without an instance. They are assigned in
	 * initView, so refrush before any instance's onCreate would reach null views.
	 */
	private static TextView order_manager_tab_todo_num;
	private static TextView order_manager_tab_onway_num;
	private static TextView order_manager_tab_finished_num;
	private CommonFields commonFields;
	/**
	 * Public and static, so the current keyword is reachable without an instance of this activity;
	 * onCreate overwrites it with each new search.
	 */
	public static String keyWords = "";
	private LinearLayout title_left_ll;
	private TextView title_middle_tv;
	private LinearLayout title_right_ll;
	private Dialog dialog;
	private String imei;

	private User muser;
	private String orderListContentString = ""; // 订单列表信息
	private JSONObject responseJsonObject = null;
	private String currentType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		// Read once here; queryOrder asks CommonFields again if this value is blank.
		imei = CommonFields.getImei(this);
		setContentView(R.layout.activity_order_manage);
		muser = SystemHelper.currentUser;
		initView();
		setOnClickListener(title_left_ll, tab_todo_ll, tab_onway_ll,
				tab_finished_ll);
		// The query runs only after views and listeners exist, because its callbacks update those
		// views through mHandler.
		keyWords = getIntent().getStringExtra("keyWords");
		queryOrder(keyWords);
	}

	private void initView() {
		// Created here but shown by queryOrder only if it is not already showing; message 0 on
		// mHandler dismisses it.
		dialog = ProgressDialog.showProgressDialog(this, "数据加载中", false, null);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_title);
		title_middle_tv.setText("搜索结果");

		tab_todo_ll = (LinearLayout) findViewById(R.id.order_manager_tab_todo);
		tab_finished_ll = (LinearLayout) findViewById(R.id.order_manager_tab_finished);
		tab_onway_ll = (LinearLayout) findViewById(R.id.order_manager_tab_onway);
		tab_todo_index = (TextView) findViewById(R.id.order_manager_tab_todo_index);
		tab_onway_index = (TextView) findViewById(R.id.order_manager_tab_onway_index);
		tab_finished_index = (TextView) findViewById(R.id.order_manager_tab_finished_index);
		fragment_contair = (FrameLayout) findViewById(R.id.fragment_contair);
		order_manager_tab_todo_num = (TextView) findViewById(R.id.order_manager_tab_todo_num);
		order_manager_tab_onway_num = (TextView) findViewById(R.id.order_manager_tab_onway_num);
		order_manager_tab_finished_num = (TextView) findViewById(R.id.order_manager_tab_finished_num);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_ll:
				finish();
				// Passing 0 for both animations closes the screen without a transition.
				SearchResultManageActivity.this.overridePendingTransition(0, 0);
				break;
			case R.id.order_manager_tab_todo:
				replaceFragment(new SearchOrderToDoFragment());
				setSelectedTab(0);
				break;
			case R.id.order_manager_tab_onway:
				replaceFragment(new SearchOrderOnWayFragment());
				setSelectedTab(1);
				break;
			case R.id.order_manager_tab_finished:
				replaceFragment(new SearchOrderFinishedFragment());
				setSelectedTab(2);
				break;
			}
		}
	};

	private void setOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled: the "result" extra is printed and the
		// transition animation is suppressed. Other results are ignored.
		switch (requestCode) {
		case 1:// 扫描返回的结果
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				System.out.println("扫描返回的接口---" + bundle.getString("result"));
				overridePendingTransition(0, 0);
			}
			break;
		}
	}

	/**
	 * Gives the chosen tab the rounded background and clears the other two with resource 0. An
	 * index outside 0 to 2 changes nothing.
	 */
	private void setSelectedTab(int index) {
		if (0 == index) {
			tab_todo_ll.setBackgroundResource(R.drawable.tab_circle_button_shape);
			tab_onway_ll.setBackgroundResource(0);
			tab_finished_ll.setBackgroundResource(0);
		} else if (1 == index) {
			tab_onway_ll.setBackgroundResource(R.drawable.tab_circle_button_shape);
			tab_todo_ll.setBackgroundResource(0);
			tab_finished_ll.setBackgroundResource(0);
		} else if (2 == index) {
			tab_finished_ll.setBackgroundResource(R.drawable.tab_circle_button_shape);
			tab_onway_ll.setBackgroundResource(0);
			tab_todo_ll.setBackgroundResource(0);
		}
	}

	/**
	 * Swaps whatever fragment is in fragment_contair for the new one. Exceptions, such as the
	 * IllegalStateException a commit throws after state has been saved, are printed instead of
	 * crashing the screen.
	 */
	private void replaceFragment(Fragment fragment) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment_contair, fragment);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按关键字搜索订单
	 */
	private void queryOrder(final String keyWords) {
		// Without a current user, nothing is sent and no dialog or toast appears.
		if (muser != null) {
			String ip = "";
			JSONObject jsonObject = new JSONObject();
			try {
				ip = commonFields.getURL("URL_SEARCH");
				// userid is included only when non-blank, and type is fixed to "1" with the
				// keyword as "name".
				if (StringUtil.isNotBlank(muser.getUserId())) {
					jsonObject.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					jsonObject.put("imei", CommonFields
							.getImei(SearchResultManageActivity.this));
				}
				jsonObject.put("type", "1");
				jsonObject.put("name", keyWords);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			// Request building and the post are separate steps, so the post is issued after the
			// try block completes.
			client.post(SearchResultManageActivity.this, ip, commonFields
					.entityBreak(jsonObject), "application/json",
					new HttpResponseHandler(SearchResultManageActivity.this,
							null) {
						@Override
						public void success(JSONObject response) {
							try {
								// Message 0 is sent first so the dialog closes on every outcome.
								// Only code "1000" counts as success. The response is kept in a
								// field because the empty message carries no data, and a missing
								// "code" lands in the catch as a failure.
								mHandler.sendEmptyMessage(0);
								String result = response.getString("code");
								if ("1000".equals(result)) {
									responseJsonObject = response;
									mHandler.sendEmptyMessage(QUERY_SUCCESS);
								} else {
									mHandler.sendEmptyMessage(QUERY_FAILURE);
								}
							} catch (Exception e) {
								mHandler.sendEmptyMessage(QUERY_FAILURE);
								e.printStackTrace();
							}
						}

						@Override
						public void error(JSONObject jsonObject) {
							// A failed request also dismisses the dialog and then shows the
							// network failure toast.
							mHandler.sendEmptyMessage(0);
							mHandler.sendEmptyMessage(QUERY_FAILURE);
						}
					});
		}
	}

	/**
	 * Writes the three count strings as given; unlike mHandler, it applies no "99+" cap.
	 */
	public static void refrush(String todoCount, String onwayCount, String finishedCount) {
		order_manager_tab_todo_num.setText(todoCount);
		order_manager_tab_onway_num.setText(onwayCount);
		order_manager_tab_finished_num.setText(finishedCount);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case QUERY_SUCCESS:
				try {
					String noStartCount = "0";
					String startingCount = "0";
					String endCount = "0";
					// Each count defaults to "0" when its key is absent. A present value is parsed
					// after StringUtil.dealEmpty, and 100 or more is shown as "99+". For example,
					// noStartCount "150" becomes "99+".
					if (responseJsonObject
							.has("noStartCount")) {
						noStartCount = responseJsonObject
								.getString("noStartCount");
						if (Integer.parseInt(StringUtil.dealEmpty(
								noStartCount)) >= 100) {
							noStartCount = "99+";
						}
					}
					if (responseJsonObject
							.has("startingCount")) {
						startingCount = responseJsonObject
								.getString("startingCount");
						if (Integer.parseInt(StringUtil.dealEmpty(
								startingCount)) >= 100) {
							startingCount = "99+";
						}
					}
					if (responseJsonObject
							.has("endCount")) {
						endCount = responseJsonObject
								.getString("endCount");
						if (Integer.parseInt(StringUtil.dealEmpty(endCount)) >= 100) {
							endCount = "99+";
						}
					}
					// Tab priority is on-way, then to-do, then finished. For example,
					// startingCount "0", noStartCount "99+" and endCount "3" open the to-do tab.
					// If all three are "0", only the "no orders" toast appears.
					if (StringUtil.isNotBlank(startingCount)
							&& !"0".equals(startingCount)) {
						setSelectedTab(1);
						replaceFragment(new SearchOrderOnWayFragment());
					} else if (StringUtil.isNotBlank(noStartCount)
							&& !"0".equals(noStartCount)) {
						setSelectedTab(0);
						replaceFragment(new SearchOrderToDoFragment());
					} else if (StringUtil.isNotBlank(endCount)
							&& !"0".equals(endCount)) {
						setSelectedTab(2);
						replaceFragment(new SearchOrderFinishedFragment());
					} else {
						Toast.makeText(SearchResultManageActivity.this,
								"暂无您搜索的订单！", Toast.LENGTH_SHORT).show();
					}
					// The counts are written after the tab is chosen; a parse error above skips
					// them and shows the "no orders" toast instead.
					order_manager_tab_todo_num.setText(noStartCount);
					order_manager_tab_onway_num.setText(startingCount);
					order_manager_tab_finished_num.setText(endCount);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchResultManageActivity.this, "暂无您搜索的订单！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case QUERY_FAILURE:
				Toast.makeText(SearchResultManageActivity.this, "查询失败，请检查网络后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 0:
				try {
					// Dismissal errors are printed so that a dialog that cannot close does not
					// stop message handling.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

}
