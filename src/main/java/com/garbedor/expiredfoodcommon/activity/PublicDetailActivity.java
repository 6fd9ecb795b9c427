/*
 * Shows statistics for the company chosen on the previous screen: four text fields from a server
 * request and two WebViews loading chart pages for one month. getGroupDetail posts the company
 * name from the intent and the month shown in dataTimeStr. A code "1000" reply is stored in
 * detailStr and sent as message 1, whose handler fills the fields, saves groupId and calls
 * initChart. Tapping the month label opens a date picker, writes the picked month back to
 * dataTimeStr and sends message 2 to fetch again. The label text is therefore the one source of
 * the month for both the request and the chart URLs. isError is shared by the clients of both
 * WebViews.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.DateUtil;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicDetailActivity extends Activity {

	private TextView dataTimeStr;
	private TextView topGroupName;
	private TextView chanshengGroupName;
	private TextView shouyunGroupName;
	private TextView chuzhiGroupName;
	private TextView weight;
	private String groupId;
	private String detailStr;
	private String imei;
	private User muser;
	private WebView webView1;
	private WebView webView2;
	private CommonFields commonFields;
	/**
	 * Set to true by the first failed WebView load and never reset, so after that neither WebView
	 * is made visible by a later page finish.
	 */
	private boolean isError = false;
	/**
	 * Points at the same view as dataTimeStr, since both come from R.id.tv_time.
	 */
	TextView tv;
	/**
	 * 1 fills the fields from detailStr and reloads the charts. 2 fetches the details again after
	 * the month changes. 3 has no case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					// All five keys are read before any view changes; if one of "chansheng",
					// "shouyun", "chuzhi" or "weight" is missing, the exception skips the rest and
					// groupId, the fields and the charts keep their old values.
					JSONObject dataJsonObject = new JSONObject(detailStr);
					String  chansheng = dataJsonObject.getString("chansheng");
					String  shouyun = dataJsonObject.getString("shouyun");
					String  chuzhi = dataJsonObject.getString("chuzhi");
					String  weightStr = dataJsonObject.getString("weight");
					groupId = dataJsonObject.getString("groupId");
					// The title shows the same "chansheng" value as its field.
					topGroupName.setText(chansheng);
					chanshengGroupName.setText(chansheng);
					shouyunGroupName.setText(shouyun);
					chuzhiGroupName.setText(chuzhi);
					weight.setText(weightStr);
					// Called after groupId is assigned above, because both chart URLs include it.
					initChart();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				getGroupDetail();
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		muser = SystemHelper.currentUser;
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(this);
		setContentView(R.layout.activity_enterprisedetails);
		initView();
		// Runs after initView, which puts the current month into dataTimeStr that the request
		// reads.
		getGroupDetail();
	}

	private void getGroupDetail() {
		String companyName = getIntent().getStringExtra("companyName");
		String ip = commonFields.getURL("URL_QUERY_TOP_GROUP_DETAIL");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("groupName", companyName);
			// The month is sent as year, dash, two-digit month, the format set in initView and in
			// the picker callback.
			jsonObject.put("searchDate", dataTimeStr.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(this, ip, commonFields.entityBreak(jsonObject),
				"application/json", new HttpResponseHandler(this, null) {
					@Override
					public void success(JSONObject response) {

						try {
							String code = response.getString("code");
							// A code other than "1000" sends no message, so the screen keeps
							// showing the previous month's data.
							if ("1000".equals(code)) {
								detailStr = response.getString("data");
								mHandler.sendEmptyMessage(1);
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
	 * Both URLs are built from getURLToPort, a page path, a fixed size (900x550 for the bar chart,
	 * 920x550 for the line chart), groupId and the label's month; clearView runs before each load
	 * so the old chart is dropped first.
	 */
	private void initChart() {
		String url = "";
		url = commonFields.getURLToPort();
		url += "/FoodManageSys/pages/bussiness/mobileView/statisticBar.html?";
		url += "width=900&height=550&";
		url += "groupId=";
		url += groupId;
		url += "&searchDate=";
		url += dataTimeStr.getText().toString();
		webView1.clearView();
		webView1.loadUrl(url);

		String url2 = "";
		url2 = commonFields.getURLToPort();
		url2 += "/FoodManageSys/pages/bussiness/mobileView/statistitMultLine.html?";
		url2 += "width=920&height=550&";
		url2 += "groupId=";
		url2 += groupId;
		url2 += "&searchDate=";
		url2 += dataTimeStr.getText().toString();
		webView2.clearView();
		webView2.loadUrl(url2);
	}

	private void initView() {

		dataTimeStr = (TextView) findViewById(R.id.tv_time);
		topGroupName = (TextView) findViewById(R.id.tv_title);
		chanshengGroupName = (TextView) findViewById(R.id.ed_gongs);
		shouyunGroupName = (TextView) findViewById(R.id.ed_shouy);
		chuzhiGroupName = (TextView) findViewById(R.id.ed_chuz);
		weight = (TextView) findViewById(R.id.ed_zhongl);
		webView1 = (WebView) findViewById(R.id.web1);
		webView2 = (WebView) findViewById(R.id.web2);
		setWebView(webView1);
		setWebView(webView2);

		// Sets the starting month to the current one in year-month form.
		String date = DateUtil.getCurrentTime("yyyy-MM");
		dataTimeStr.setText(date);
		
		tv = (TextView)findViewById(R.id.tv_time);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DoubleDatePickerDialog(PublicDetailActivity.this,
                        0,
                        new DoubleDatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
                                String days;
                                // Only the start picker's values are used; the month is
                                // zero-based, so startMonthOfYear 2 becomes 3 and is written as
                                // "-03", while 11 becomes 12 and is not padded.
                                int month=startMonthOfYear+1;
                                days = startYear + "-";

                                if (month < 10){
                                    days = days +"0" + month;
                                }else{
                                    days = days + month;
                                }

                                dataTimeStr.setText((days));
                                // Message 2 makes mHandler call getGroupDetail, which reads the
                                // label just updated.
                                mHandler.sendEmptyMessage(2);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH), false).show();
            }
        });
		
	}

	/**
	 * JavaScript is turned on for the chart pages, and overview mode with a wide viewport scales
	 * each page to the view width; the background colour is 0, which is fully transparent.
	 */
	private void setWebView(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setAllowFileAccess(true);
		webView.setBackgroundColor(0);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link the page follows is loaded in the same view with the default cache
				// mode.
				view.getSettings().setCacheMode(
						WebSettings.LOAD_DEFAULT);
				view.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// A page finishing after any earlier error leaves the view hidden.
				if (!isError) {
					webView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error this clears the view's children, shows an alert whose button
				// only closes it, sets isError and hides this WebView.
				webView.removeAllViews();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PublicDetailActivity.this,
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提示")
						.setIcon(android.R.drawable.btn_star_big_on)
						.setMessage("加载失败，可能网络不好，请退出，重新加载!")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
				isError = true;
				webView.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
	}
}
