/*
 * Order management screen with three tabs (to-do, on the way, finished), whose counts and first
 * selection come from one search request. queryOrder posts userid, imei and type "1" with
 * AsyncHttpClient. The response callbacks store a "1000" reply in responseJsonObject and post
 * QUERY_SUCCESS to mHandler. mHandler then fills the count badges and picks a tab from
 * currentFragmentType or, when that matches no tab, from whichever counts are non-zero. Tab clicks
 * swap a new fragment into fragment_contair and move the highlight with setSelectedTab. Both
 * onCreate and onNewIntent read currentFragmentType from the intent and run the query again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.fragment.OrderFinishedFragment;
import com.garbedor.expiredfoodcommon.fragment.OrderOnWayFragment;
import com.garbedor.expiredfoodcommon.fragment.OrderToDoFragment;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import org.json.JSONObject;

/**
 * @Description: TODO(订单)
 *
 */
public class OrderManageActivity extends FragmentActivity{

	private LinearLayout title_left_ll;//标题装载布局
	private LinearLayout title_right_ll;//搜索框
	private TextView title_middle_tv;//标题
	private ImageView title_right_img;//小图片
	private LinearLayout tab_todo_ll;//待处理按钮
	private LinearLayout tab_finished_ll;//完成按钮
	private LinearLayout tab_onway_ll;//进行中按钮
	private TextView tab_todo_index;//控制标志
	private TextView tab_onway_index;
	private TextView tab_finished_index;
	private FrameLayout fragment_contair;//替换内容部布局
	/**
	 * Static, so each initView overwrites them with the newest instance's views; mHandler writes
	 * the capped counts into them.
	 */
	public static TextView order_manager_tab_todo_num;//代办数
	public static TextView order_manager_tab_onway_num;
	public static TextView order_manager_tab_finished_num;
	private Dialog dialog;//显示等待
	/**
	 * Message codes for mHandler, kept apart from 0, which only dismisses the dialog.
	 */
	private static final int QUERY_SUCCESS = 3;
	private static final int QUERY_FAILURE = 4;
	private String orderListContentString = "";
	private CommonFields commonFields;
	private String imei;
	/**
	 * "0", "1" or "2" selects a tab outright. onCreate and onNewIntent overwrite this from the
	 * intent, so it is null when the extra is absent, and the tab is then chosen by the counts.
	 */
	private String currentFragmentType = "0";
	/**
	 * Written by the HTTP success callback just before QUERY_SUCCESS is sent, and read only by
	 * mHandler.
	 */
	private JSONObject responseJsonObject = null;
	private User muser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);//加入到销毁集合
		commonFields = CommonFields.getInstance(this);//基本数据初始化
		commonFields.setFullScreen();//设置页面全屏
		imei = CommonFields.getImei(this);
		setContentView(R.layout.activity_order_manage);
		muser = SystemHelper.currentUser;
		initView();//页面初始化
		setOnClickListener(title_left_ll, title_right_ll, tab_todo_ll,tab_onway_ll, tab_finished_ll);
		// The extra replaces the field's default of "0" before the query, so the reply can pick
		// the tab at once.
		currentFragmentType = getIntent().getStringExtra("currentFragmentType");
		queryOrder();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A relaunch delivered to this instance runs the query again with the new tab choice.
		// setIntent is not called, so getIntent() still returns the first intent.
		currentFragmentType = intent.getStringExtra("currentFragmentType");
		queryOrder();
		super.onNewIntent(intent);
	}

	//页面初始化
	private void initView( ){
		//出现等待框
		dialog = ProgressDialog.showProgressDialog(OrderManageActivity.this, "数据加载中", false, null);
		//标题体部分布局
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_middle_tv = (TextView) findViewById(R.id.title_middle_title);
		title_middle_tv.setText("订单");//设置中间标题栏显示
		//标题题头部
		title_right_img = (ImageView) findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);//可视
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);//搜索按钮
		//待处理
		tab_todo_ll = (LinearLayout) findViewById(R.id.order_manager_tab_todo);//设置按钮布局
		//完成按钮
		tab_finished_ll = (LinearLayout) findViewById(R.id.order_manager_tab_finished);
		tab_onway_ll = (LinearLayout) findViewById(R.id.order_manager_tab_onway);
		tab_todo_index = (TextView) findViewById(R.id.order_manager_tab_todo_index);
		tab_onway_index = (TextView) findViewById(R.id.order_manager_tab_onway_index);
		tab_finished_index = (TextView) findViewById(R.id.order_manager_tab_finished_index);
		fragment_contair = (FrameLayout) findViewById(R.id.fragment_contair);//替换布局
		//订单标题的状态
		order_manager_tab_todo_num = (TextView) findViewById(R.id.order_manager_tab_todo_num);//代办
		order_manager_tab_onway_num = (TextView) findViewById(R.id.order_manager_tab_onway_num);//进行中
		order_manager_tab_finished_num = (TextView) findViewById(R.id.order_manager_tab_finished_num);//完成
		// Role "20" has no visible to-do tab, but mHandler still opens the to-do fragment if
		// currentFragmentType is "0" or the counts choose it.
		if ("20".equals(PreferenceUtil.CURRENT_ROLE_ID)) {
			tab_todo_ll.setVisibility(View.GONE);
		} else {
			tab_todo_ll.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 设置点击事件
	 */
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
		//开始判断要获取什么数据
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is acted on, and only by printing the returned
		// "result" extra.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				System.out.println("扫描返回的接口---" + bundle.getString("result"));
				overridePendingTransition(0, 0);
			}
			break;
		}
	}

	/**
	 * @Description: TODO(处理多线程的结果对UI控件的更新，进行消息处理)
	 *
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					dialog.dismiss();//取消等待框
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Each count defaults to "0" when its key is missing and is capped for display: 150
			// becomes "99+", while 99 stays "99". A value parseInt rejects jumps to the catch,
			// which shows 暂无订单信息 and leaves the badges unchanged.
			case QUERY_SUCCESS:
				try {					
					String todoNum = "0",onwayNum = "0",finishedNum = "0";
					if (responseJsonObject.has("noStartCount")) {
						todoNum = responseJsonObject.getString("noStartCount");//未开始
						if (Integer.parseInt(StringUtil.dealEmpty(todoNum)) >= 100) {
							todoNum = "99+";
						}
					}
					if (responseJsonObject.has("startingCount")) {
						onwayNum = responseJsonObject.getString("startingCount");//进行中
						if (Integer.parseInt(StringUtil.dealEmpty(onwayNum)) >= 100) {
							onwayNum = "99+";
						}
					} 
					if (responseJsonObject.has("endCount")) {
						finishedNum = responseJsonObject.getString("endCount");
						if (Integer.parseInt(StringUtil.dealEmpty(finishedNum)) >= 100) {
							finishedNum = "99+";
						}
					} 
					
					if ("0".equals(currentFragmentType)) {
						setSelectedTab(0);
						replaceFragment(new OrderToDoFragment());
					} else if ("1".equals(currentFragmentType)) {
						setSelectedTab(1);
						replaceFragment(new OrderOnWayFragment());
					} else if ("2".equals(currentFragmentType)) {
						setSelectedTab(2);
						replaceFragment(new OrderFinishedFragment());
					} 
					else {
						// With no matching type, such as a null extra, the on-way tab wins if its
						// count is non-zero, then to-do, then finished. With noStartCount 3,
						// startingCount 0 and endCount 12, the to-do tab opens. "99+" counts as
						// non-zero.
						if (StringUtil.isNotBlank(onwayNum) && !"0".equals(onwayNum)) {
							setSelectedTab(1);
							replaceFragment(new OrderOnWayFragment());
						} else if (StringUtil.isNotBlank(todoNum) && !"0".equals(todoNum)) {
							setSelectedTab(0);
							replaceFragment(new OrderToDoFragment());
						} else if (StringUtil.isNotBlank(finishedNum) && !"0".equals(finishedNum)) {
							setSelectedTab(2);
							replaceFragment(new OrderFinishedFragment());
						} else {
							Toast.makeText(OrderManageActivity.this, "暂无订单信息！", Toast.LENGTH_SHORT).show();
						}						
					}
					
					// The badges are set after the tab choice, so when the no-orders toast shows,
					// each badge still gets its value, normally 0.
					order_manager_tab_todo_num.setText(todoNum);
					order_manager_tab_onway_num.setText(onwayNum);
					order_manager_tab_finished_num.setText(finishedNum);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(OrderManageActivity.this, "暂无订单信息！", Toast.LENGTH_SHORT).show();
				}
				break;
				// A failed or non-1000 query leaves the screen as it was; the earlier what 0
				// message has only dismissed the dialog.
				case QUERY_FAILURE:
					
					break;
			}
		}
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.title_left_ll://左侧标签栏
				OrderManageActivity.this.finish();
				OrderManageActivity.this.overridePendingTransition(0, 0);
				break;
			// Every tab click builds a new fragment and replaces the current one, even when that
			// tab is already selected.
			case R.id.order_manager_tab_todo://控制加载界面
				replaceFragment(new OrderToDoFragment());
				setSelectedTab(0);
				break;
			case R.id.order_manager_tab_onway:
				replaceFragment(new OrderOnWayFragment());
				setSelectedTab(1);
				break;
			case R.id.order_manager_tab_finished:
				replaceFragment(new OrderFinishedFragment());
				setSelectedTab(2);
				break;
			case R.id.title_right_ll:
				intent = new Intent(OrderManageActivity.this,SearchActivity.class);
				startActivity(intent);
				OrderManageActivity.this.overridePendingTransition(0, 0);
				break;
			}
		}
	};
	
	/**
	 * Highlights one tab with the rounded shape and clears the other two with resource 0; any
	 * index other than 0, 1 or 2 changes nothing.
	 */
	private void setSelectedTab(int tabIndex) {
		if (tabIndex == 0) {
			tab_todo_ll.setBackgroundResource(R.drawable.tab_circle_button_shape);
			tab_onway_ll.setBackgroundResource(0);
			tab_finished_ll.setBackgroundResource(0);
		} else if (1 == tabIndex) {
			tab_onway_ll.setBackgroundResource(R.drawable.tab_circle_button_shape);
			tab_todo_ll.setBackgroundResource(0);
			tab_finished_ll.setBackgroundResource(0);
		} else if (2 == tabIndex) {
			tab_finished_ll.setBackgroundResource(R.drawable.tab_circle_button_shape);
			tab_onway_ll.setBackgroundResource(0);
			tab_todo_ll.setBackgroundResource(0);
		}
	}
	
	/**
	 * Exceptions from the transaction are only printed, so a failed replace leaves the previous
	 * fragment in place.
	 */
	private void replaceFragment(Fragment fragment) {
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// 替换然后提交
			transaction.replace(R.id.fragment_contair, fragment);
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Nothing is sent, and no dialog is shown, when there is no current user.
	 */
	private void queryOrder() {
		if (muser != null) {
			String ip = "";
			JSONObject jsonObject = new JSONObject();
			try {//数据存储
				ip = commonFields.getURL("URL_SEARCH");//获取URL
				if (StringUtil.isNotBlank(muser.getUserId())) {
					jsonObject.put("userid", muser.getUserId());//用户id存储
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					// Reads the IMEI again when the value cached in onCreate is blank.
					jsonObject.put("imei", CommonFields.getImei(this));
				}
				jsonObject.put("type", "1");//类型为1
				// The dialog is shown only after the body is built. An exception before this point
				// skips showing it, but the post below still goes out.
				if(!dialog.isShowing()){
					dialog.show();//显示等待框
				}
			} catch (Exception e) {// 捕捉异常，并在控制台输出
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();//异步请求
			client.post(this, ip, commonFields.entityBreak(jsonObject), "application/json", new HttpResponseHandler(this, null) {
				@Override
				public void success(JSONObject response) {
					try {//接受处理相应数据
						// The dismissal is queued before the result message, and mHandler handles
						// the two in that order.
						mHandler.sendEmptyMessage(0);//消除等待框
						String result = response.getString("code");//得到代码码
						if ("1000".equals(result)) {
							responseJsonObject = response;
							mHandler.sendEmptyMessage(QUERY_SUCCESS);//查询成功
						} else {
							mHandler.sendEmptyMessage(QUERY_FAILURE);//查询失败
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(QUERY_FAILURE);
						e.printStackTrace();
					}
					
				}

				@Override
				public void error(JSONObject jsonObject) {
					mHandler.sendEmptyMessage(0);//消除等待框
					mHandler.sendEmptyMessage(QUERY_FAILURE);
				}
			});
		}
		
	}
}
