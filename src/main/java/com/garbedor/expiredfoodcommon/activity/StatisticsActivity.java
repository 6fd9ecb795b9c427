/*
 * Shows a monthly statistics screen: six task-state counts, a total waste weight, and two
 * server-hosted chart pages (a line chart and a pie chart) embedded in WebViews. onCreate wires
 * the views, sets the month range to the current month, sizes the charts, starts both chart loads
 * and posts the count query. The HTTP callback stores the reply in resultJsonObject and then
 * messages mHandler, which fills the counts on the main thread. Picking a valid end month in the
 * date picker reloads the pie chart and the counts for the new range; the line chart is not
 * reloaded. Each load is skipped when no current user is set.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.MyStyleDatePicker;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.DataUtil;
import com.garbedor.expiredfoodcommon.util.DateUtil;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.LogUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统计页面
 */
@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings("deprecation")
public class StatisticsActivity extends Activity {

	private static final String TAG = "StatisticsActivity";

	// views

	private LinearLayout title_left_ll;// 后退键
	private TextView title_middle_title;
	private ImageView statistics_calendar;// 日历图片
	private TextView statistics_todo_num;// 待执行
	private TextView statistics_requesting_num;// 申报中
	private TextView statistics_uncollect_num;// 待收集
	private TextView statistics_loaded_num;// 已装车
	private TextView statistics_todealed_num;// 待处理
	private TextView statistics_finished_num;// 已完成
	private TextView static_currentMonth_weight;// 当月重量
	private TextView time_tv;// 时间

	private WebView static_top_webView;// 统计曲线图
	private WebView static_bottom_webView;// 统计饼图

	// data
	private CommonFields commonFields;
	private String imei;// 手机设备号
	private User muser;
	private Dialog dialog;
	private boolean isTopError = false;// 加载提示 曲线
	private boolean isBottomError = false;// 加载提示 饼图
	/**
	 * Server base address, taken once in onCreate; both chart page URLs are built by appending a
	 * fixed path to it.
	 */
	private String lineChartPath = "";// 加载地址
	/**
	 * Both bounds are kept as "yyyy-MM" strings, e.g. "2019-04", and are sent as-is to the count
	 * query and the chart URLs.
	 */
	private String startTime;// 开始时间
	private String endTime;// 结束时间

	/**
	 * Chart size in pixels, appended to every chart URL; both are set in onCreate before the first
	 * chart load reads them.
	 */
	private int width = 0;
	private int height = 0;
	/**
	 * Written by the HTTP success callback before QUERY_COUNT_SUCCESS is posted, so fillCount
	 * always reads the reply that triggered it.
	 */
	private JSONObject resultJsonObject;// 统计任务个数查询结果

	MyStyleDatePicker myDatePicker;
	private int year;
	private int month;
	private int day;
	String[] startStr;// 年、月
	String[] endStr;// 年、月

	// 常量
	private static final int QUERY_COUNT_SUCCESS = 3;
	private static final int QUERY_COUNT_FAILURE = 4;

	/**
	 * Runs on the thread that created the activity, so the HTTP callbacks hand results over
	 * through messages instead of touching views themselves.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case QUERY_COUNT_SUCCESS:// 查询 统计任务个数 成功

				// A success only fills the views; the loading dialog is dismissed elsewhere, by
				// the pie chart's page-finished callback or the failure case.
				try {
					fillCount();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, e.toString());
				}
				break;
			case 0:
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Covers a non-"1000" code, a reply without a "code" key, and a transport error alike.
			case QUERY_COUNT_FAILURE:
				// 查询失败
				try {
					dialog.dismiss();
					Toast.makeText(StatisticsActivity.this, "查询失败，请检查网络后重试！", Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, e.toString());
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		ExitApp.getInstance().addActivity(this);// 添加
		// 设置全屏
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(this);

		// Must be read before setTopWebView and setBottomWebView, which build their URLs from it.
		lineChartPath = commonFields.getURLToPort();
		setContentView(R.layout.activity_statistics);

		muser = SystemHelper.currentUser;
		initView();
		// getCurrentTime needs time_tv from initView; initTimePicker then sets the same month
		// again through the "yyyy-MM" formatter, so both leave startTime equal to endTime.
		getCurrentTime();
		initTimePicker();

		// Width and height must be set before the two chart setups, because the first load embeds
		// them in the URL.
		width = StringUtil.getNoHasVirtualKeyWidth(this);
		height = commonFields.dip2px(230);// 图表高度

		setTopWebView();
		setBottomWebView();
		// Runs alongside the chart loads; the counts arrive later through mHandler.
		getStateCount();// 获取当月任务个数统计

	}

	private void initView() {
		// 提示
		dialog = ProgressDialog.showProgressDialog(
				StatisticsActivity.this, "数据加载中", false, null);

		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_middle_title = (TextView) findViewById(R.id.title_middle_title);
		title_middle_title.setText("数据统计");

		time_tv = (TextView) findViewById(R.id.statistics_time);// 时间
		statistics_calendar = (ImageView) findViewById(R.id.statistics_calendar);
		statistics_todo_num = (TextView) findViewById(R.id.statistics_todo_num);// 待执行
		statistics_requesting_num = (TextView) findViewById(R.id.statistics_requesting_num);// 申报中
		statistics_uncollect_num = (TextView) findViewById(R.id.statistics_uncollect_num);// 待收集
		statistics_loaded_num = (TextView) findViewById(R.id.statistics_loaded_num);// 已装车
		statistics_todealed_num = (TextView) findViewById(R.id.statistics_todealed_num);// 待处理
		statistics_finished_num = (TextView) findViewById(R.id.statistics_finished_num);// 已完成
		static_currentMonth_weight = (TextView) findViewById(R.id.static_currentMonth_weight);// 当月重量
		static_top_webView = (WebView) findViewById(R.id.static_top_webView);
		static_bottom_webView = (WebView) findViewById(R.id.static_bottom_webView);

		// Only these two views react to clicks; the handler switches on the view id.
		setOnClickListener(title_left_ll, statistics_calendar);
	}

	/**
	 * 监听方法
	 */
	private void setOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 点击监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_ll:// 后退键
				finish();
				// Passing 0 for both animations closes the screen without a transition.
				overridePendingTransition(0, 0);
				break;
			case R.id.statistics_calendar://日历图片
				// The picker is built in initTimePicker, so a tap before that does nothing, and a
				// tap while it is open does not show it again.
				if (myDatePicker != null) {
					if (!myDatePicker.isShowing()) {
						myDatePicker.show();	
					}
				}
				break;
			}
		}
	};

	
	/**
	 *获取当前年月日
	 * 
	 */
	private void getCurrentTime() {

		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);

		year = mycalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1 below; for example, a value of 3 is written
		// as "-04".
		month = mycalendar.get(Calendar.MONTH);
		day = mycalendar.get(Calendar.DAY_OF_MONTH);

		String time = "";

		if ((month + 1) < 10) {
			time = new StringBuilder(String.valueOf(year)).append("-")
					.append("0").append(month + 1).toString();
		} else {
			time = new StringBuilder(String.valueOf(year)).append("-")
					.append(month + 1).toString();
		}

		if (day < 10) {
			day = Integer.valueOf("0" + day);
		}

		// The range starts as a single month, shown as "yyyy-MM ~ yyyy-MM".
		startTime = time;
		endTime = time;
		time_tv.setText(new StringBuilder(String.valueOf(startTime))
					.append(" ~ ").append(endTime).toString());
	}

	/**
	 * Shared by initTimePicker; SimpleDateFormat is not thread-safe, so use it only from the main
	 * thread.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");// 设置日期格式
	
	/**
	 * 初始化时间
	 */
	private void initTimePicker() {
		Calendar c = Calendar.getInstance();
		startTime = df.format(c.getTime());
		endTime = df.format(c.getTime());
		
		// The picker opens on today's date; picking a start month and picking an end month both
		// arrive through onDateSet, told apart by isStartData.
		myDatePicker = new MyStyleDatePicker(this,
				0, new MyStyleDatePicker.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker mDatePicker,
							int startYear, int startMonthOfYear,
							int startDayOfMonth, boolean isStartData) {
						
						String mo = "";
						// 获取当前月
						if (startMonthOfYear < 9) {
							mo = "0" + (startMonthOfYear + 1);
						} else {
							mo = (startMonthOfYear + 1) + "";
						}

						// Choosing a start month only records it; nothing is reloaded until an end
						// month is chosen.
						if (isStartData) {
							startTime = new StringBuilder(
									String.valueOf(startYear)).append("-")
									.append(mo).toString();
							
							startStr = startTime.split("-");
							// The picker gets the unpadded zero-based month, e.g. "2019-3" for
							// April, unlike startTime, which holds "2019-04".
							myDatePicker.setStartData(new StringBuilder(String
									.valueOf(startYear)).append("-")
									.append(startMonthOfYear).toString());

						} else {
							endTime = new StringBuilder(String
									.valueOf(startYear)).append("-").append(mo)
									.toString();

							endStr = endTime.split("-");
							myDatePicker.setEndData(new StringBuilder(String
									.valueOf(startYear)).append("-")
									.append(startMonthOfYear).toString());
							
							// A result of -1 is treated as the start lying after the end; the
							// picker then stays open and nothing is reloaded.
							int result = DateUtil.compareDateMonth(startTime, endTime);
							if (result == -1) {
								Toast.makeText(StatisticsActivity.this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
							} else {
								time_tv.setText(new StringBuilder(String.valueOf(startTime))
											.append(" ~ ").append(endTime)
											.toString());
								myDatePicker.dismiss();
								// Only the pie chart takes startTime, so it alone is refreshed
								// here; the line chart URL uses endTime only and keeps its old
								// load.
								webViewLoadData(startTime, endTime, "2");
								getStateCount();
							}

						}
					}

				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), false);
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
		ExitApp.getInstance().removeActivity(this);// 移除
	}

	/**
	 * 获取当月任务个数统计
	 */
	private void getStateCount() {

		// Without a logged-in user no request is sent, and the loading dialog is left as it is.
		if (muser != null) {
			// 向服务器发送请求
			String ip = commonFields.getURL("URL_STSTISTICS_COUNT");
			JSONObject outObject = new JSONObject();

			// If building the body throws, the request is still sent with whatever keys were put
			// before the failure.
			try {
				if (StringUtil.isNotBlank(muser.getUserId())) {
					outObject.put("userid", muser.getUserId());
				}

				if (StringUtil.isNotBlank(imei)) {
					outObject.put("imei", imei);
				} else {
					// Falls back to reading the device id again when the cached one is blank.
					outObject.put("imei", CommonFields.getImei(this));

				}
				outObject.put("startTime", startTime);
				outObject.put("endTime", endTime);
				outObject.put("type", "1");

			} catch (Exception e) {

				e.printStackTrace();
			}

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(this, ip, commonFields.entityBreak(outObject),
					"application/json", new HttpResponseHandler(this, null) {

						@Override
						public void success(JSONObject response) {
							try {
								String result = response.getString("code");
								// Only the string "1000" counts as success; any other code, or a
								// missing key (getString throws), posts QUERY_COUNT_FAILURE.
								if ("1000".equals(result)) {// 查询成功
									resultJsonObject = response;
									mHandler.sendEmptyMessage(QUERY_COUNT_SUCCESS);
								} else {
									mHandler.sendEmptyMessage(QUERY_COUNT_FAILURE);
								}
							} catch (Exception e) {
								mHandler.sendEmptyMessage(QUERY_COUNT_FAILURE);
								e.printStackTrace();
							}

						}

						@Override
						public void error(JSONObject jsonObject) {
							mHandler.sendEmptyMessage(QUERY_COUNT_FAILURE);
						}
					});

		}

	}

	/**
	 * 填充统计任务个数
	 */
	private void fillCount() {

		// One try covers every step, so an exception partway leaves the views set so far updated
		// and the rest unchanged.
		try {
			String todo = "0";// 待执行
			String requesting = "0";// 申报中
			String uncollect = "0";// 待收集
			String loaded = "0";// 已装车
			String todealed = "0";// 待处理
			String finished = "0";// 已完成

			// Each count shows "0" when its key is missing; a present value passes through
			// dealEmpty before display.
			if (resultJsonObject.has("noStartCount")) {
				todo = StringUtil.dealEmpty((resultJsonObject
						.getString("noStartCount")));// 待执行
			}
			if (resultJsonObject.has("requestingCount")) {
				requesting = StringUtil.dealEmpty((resultJsonObject
						.getString("requestingCount")));// 申报中
			}
			if (resultJsonObject.has("stayTransportCount")) {
				uncollect = StringUtil.dealEmpty((resultJsonObject
						.getString("stayTransportCount")));// 待收集
			}
			if (resultJsonObject.has("alreadyCarCount")) {
				loaded = StringUtil.dealEmpty((resultJsonObject
						.getString("alreadyCarCount")));// 已装车
			}
			if (resultJsonObject.has("stayDealListCount")) {
				todealed = StringUtil.dealEmpty((resultJsonObject
						.getString("stayDealListCount")));// 待处理
			}
			if (resultJsonObject.has("endCount")) {
				finished = StringUtil.dealEmpty((resultJsonObject
						.getString("endCount")));// 已完成
			}
			statistics_todo_num.setText(todo);// 待执行
			statistics_requesting_num.setText(requesting);// 申报中
			statistics_uncollect_num.setText(uncollect);// 待收集
			statistics_loaded_num.setText(loaded);// 已装车
			statistics_todealed_num.setText(todealed);// 待处理
			statistics_finished_num.setText(finished);// 已完成

			// 统计重量
			double solidWeight = 0;
			double liquidWeight = 0;
			double powderWeight = 0;
			double fluidWeight = 0;

			// The weight label is only rewritten when the key exists; otherwise it keeps its
			// previous text.
			if (resultJsonObject.has("timeWeightList")) {
				JSONArray arr = resultJsonObject.getJSONArray("timeWeightList");
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						String solidWeightStr = "0";// 固态
						String liquidWeightStr = "0";// 流质
						String powderWeightStr = "0";// 粉剂
						String fluidWeightStr = "0";// 固液混合

						JSONObject object = arr.getJSONObject(i);
						if (object.has("固态")) {
							solidWeightStr = StringUtil.dealEmpty(object
									.getString("固态"));
						}
						if (object.has("流质")) {
							liquidWeightStr = StringUtil.dealEmpty(object
									.getString("流质"));
						}
						if (object.has("粉剂")) {
							powderWeightStr = StringUtil.dealEmpty(object
									.getString("粉剂"));
						}
						if (object.has("固液混合")) {
							fluidWeightStr = StringUtil.dealEmpty(object
									.getString("固液混合"));
						}
						// Each entry adds its four category weights to the totals. For example,
						// {固态:"1.5"} and {流质:"2", 粉剂:"0.25"} add up to 3.75, which the label shows
						// as the grand total with two decimals and " KG".
						solidWeight += DataUtil.parseDouble(solidWeightStr);
						liquidWeight += DataUtil.parseDouble(liquidWeightStr);
						powderWeight += DataUtil.parseDouble(powderWeightStr);
						fluidWeight += DataUtil.parseDouble(fluidWeightStr);

					}
				}
				// 填充当月重量(保留两位小数)
				static_currentMonth_weight.setText(new StringBuilder(String.valueOf(DataUtil
						.addComma(DataUtil.formatTwo(solidWeight + liquidWeight
								+ powderWeight + fluidWeight)))).append("  KG").toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 底部Web view 饼图
	 */
	private void setBottomWebView() {

		// The chart page draws with JavaScript; a transparent background lets the layout behind
		// show through.
		WebSettings webSettings = static_bottom_webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
		webSettings.setLoadWithOverviewMode(true); // 自适应屏幕
		static_bottom_webView.getSettings().setUseWideViewPort(true);
		static_bottom_webView.getSettings().setDefaultTextEncodingName("utf-8");
		static_bottom_webView.getSettings().setAllowFileAccess(true);
		static_bottom_webView.setBackgroundColor(0);
		static_bottom_webView.getBackground().setAlpha(0);
		static_bottom_webView.setWebViewClient(new WebViewClient() {

			// Links inside the page are loaded in this WebView with caching off, so each
			// navigation fetches fresh chart data.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			// The shared loading dialog is tied to the pie chart's loading: shown when a page
			// starts and dismissed when it finishes.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}

			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}

				// After an error the page-finished callback can still run; the flag keeps the
				// failed chart hidden instead of showing an error page.
				if (!isBottomError) {
					static_bottom_webView.setVisibility(View.VISIBLE);
				}
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				static_bottom_webView.removeAllViews();// 移除
				// 信息提示框
				new AlertDialog.Builder(StatisticsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("提示")
						.setIcon(android.R.drawable.btn_star_big_on)
						.setMessage("加载失败，可能网络不好，请退出，重新加载!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				// Stays true until the next webViewLoadData call clears it.
				isBottomError = true;
				static_bottom_webView.setVisibility(View.INVISIBLE);
			}

		});

		// The first pie chart load, for the current month.
		webViewLoadData(startTime, endTime, "2");
	}

	/**
	 * 顶部Web view ，曲线图
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setTopWebView() {

		// Set up like the pie chart but without the dialog handling, so the line chart loads
		// without showing progress.
		WebSettings webSettings = static_top_webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
		webSettings.setLoadWithOverviewMode(true); // 自适应屏幕
		static_top_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);

		static_top_webView.getSettings().setUseWideViewPort(true);
		static_top_webView.getSettings().setDefaultTextEncodingName("utf-8");
		static_top_webView.getSettings().setAllowFileAccess(true);
		static_top_webView.setBackgroundColor(0);
		static_top_webView.getBackground().setAlpha(0);
		static_top_webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (!isTopError) {
					static_top_webView.setVisibility(View.VISIBLE);
				}

			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				static_top_webView.removeAllViews();// 移除
				// 信息提示框
				new AlertDialog.Builder(StatisticsActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setTitle("提示")
						.setIcon(android.R.drawable.btn_star_big_on)
						.setMessage("加载失败，可能网络不好，请退出，重新加载!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				isTopError = true;
				static_top_webView.setVisibility(View.INVISIBLE);
			}

		});

		// An empty WebChromeClient leaves all browser-chrome events at their default handling.
		static_top_webView.setWebChromeClient(new WebChromeClient() {});

		// The first line chart load; only the end month goes into its URL.
		webViewLoadData(startTime, endTime, "1");
	}


	/**
	 * 根据起止时间加载统计图表
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param flag
	 *            加载判断（此处为1或2）1为顶部的线表，2为底部的饼图
	 */
	private void webViewLoadData(String startTime, String endTime, String flag) {
		// Like getStateCount, nothing is loaded without a current user.
		if (muser == null) {
			return;
		}
		String urlLine = new StringBuilder(String.valueOf(lineChartPath)).append(
				"/FoodManageSys/pages/bussiness/mobileView/statisticLine.html?type=1")
				.toString();
		String urlPie = new StringBuilder(String.valueOf(lineChartPath)).append(
				"/FoodManageSys/pages/bussiness/mobileView/statisticPie.html?type=1")
				.toString();
		// Both flags are cleared whichever chart is loaded, so a load of one chart also resets the
		// other chart's error state.
		isTopError = false;
		isBottomError = false;
		// h5添加参数

		String chartUrl = "";
		// Any flag other than "1" or "2" builds a URL but loads nothing.
		if ("1".equals(flag)) {
			chartUrl = new StringBuilder(String.valueOf(urlLine)).append(
					"&userid=").append(muser.getUserId()).append("&endTime=")
					.append(endTime).append("&width=").append(width)
					.append("&height=").append(height).toString();

			static_top_webView.clearView();
			static_top_webView.loadUrl(chartUrl);
		} else if ("2".equals(flag)) {

			// The pie URL carries startTime as well as endTime, so the pie chart covers the whole
			// chosen range.
			chartUrl = new StringBuilder(String.valueOf(urlPie))
					.append("&userid=").append(muser.getUserId())
					.append("&startTime=").append(startTime)
					.append("&endTime=").append(endTime).append("&width=")
					.append(width).append("&height=").append(height)
					.toString();

			static_bottom_webView.clearView();
			static_bottom_webView.loadUrl(chartUrl);
		}
	}

}
