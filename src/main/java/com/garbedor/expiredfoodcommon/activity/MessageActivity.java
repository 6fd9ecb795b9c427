/*
 * Shows the current user's messages in a pull-to-refresh list, fetched one page at a time from the
 * message-list URL. GetDataTask and GetMoreDataTask each post userId, imei, pageIndex and pageSize
 * on a background thread. Back on the UI thread, each keeps the "data" string of a "1000" reply in
 * messageListContent and calls initData, which parses it into MessageModel entries appended to
 * msgList. Pull-down resets startIndex to 0 and replaces the list, while pull-up advances
 * startIndex by pageSize and appends. Both tasks share startIndex, msgList, messageListContent and
 * the progress dialog, and background failures reach the UI through mHandler.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.adapter.MessageAdapter;
import com.garbedor.expiredfoodcommon.http.HttpClientUtil;
import com.garbedor.expiredfoodcommon.model.MessageModel;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: TODO(消息页面)
 *
 */
public class MessageActivity extends Activity{

	private Dialog dialog;
	private CommonFields commonFields;
	private LinearLayout title_left_ll;
	private TextView title_middle_title;
	private User muser;
	private PullToRefreshListView pListView;
	private MessageAdapter messageAdapter;
	/**
	 * The same instance is handed to messageAdapter in initView, so the tasks change it in place
	 * and then call notifyDataSetChanged.
	 */
	private ArrayList<MessageModel> msgList = new ArrayList<MessageModel>();
	/**
	 * Raw JSON array text of the last page. Each task's onPostExecute resets it to "" before
	 * parsing, so any failed request leaves it empty.
	 */
	private String messageListContent;
	private String imei;
	/**
	 * Offset sent as pageIndex: 0 for the first page, then 10, 20 and so on as pull-ups add
	 * pageSize; after two pull-ups it is 20.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	private ImageView nodata_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);//加入到销毁集合
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();//设置页面全屏
		imei = CommonFields.getImei(this);
		muser = SystemHelper.currentUser;
		setContentView(R.layout.activity_message);
		initView();//页面初始化
		setOnClickListener(title_left_ll);//设置监听事件
		// The first load uses the refresh path, so startIndex 0 fetches the first ten messages.
		new GetDataTask().execute();
	}

	/**
	 * @Description: TODO(页面初始化)
	 *
	 */
	private void initView(){
		//加载显示框
		dialog = ProgressDialog.showProgressDialog(MessageActivity.this,"数据加载中", false, null);
		//标题框跳转
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		//标题显示
		title_middle_title = (TextView) findViewById(R.id.title_middle_title);
		title_middle_title.setText("消息");
		
		pListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		messageAdapter = new MessageAdapter(this, msgList);
		pListView.setAdapter(messageAdapter);
		pListView.setOnRefreshListener(onRefreshListener);//设置刷新监听事件
	}

	
	/**
	 * 点击事件
	 * @param views
	 */
	private void setOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 解析数据
	 */
	private void initData( ) {
		try {

			// messageListContent is "" when the request failed or the code was not "1000".
			// Parsing "" throws, the catch below swallows it, and no toast is shown.
			JSONArray jsonArray = new JSONArray(messageListContent);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					// A non-object element throws ClassCastException here, and the catch below
					// then ends the loop; entries parsed before it stay in msgList.
					JSONObject temp = (JSONObject) jsonArray.get(i);
					String messageId = "";
					String title = "";
					String content = "";	

					String type = "";
					if (temp.has("id")) {
						messageId = temp.getString("id");
					}

					if (temp.has("title")) {
						title = temp.getString("title");
					}
					if (temp.has("content")) {
						content = temp.getString("content");
					}
					if (temp.has("type")) {
						type = temp.getString("type");
					}
					// An entry without orderDetailList, such as a system notice, keeps its title.
					JSONArray dishArray = new JSONArray(temp.optString("orderDetailList", "[]"));
					if (dishArray.length() > 0) {
						JSONObject dish = (JSONObject) dishArray.get(0);
						// Only the first order detail names the message; a first item named N
						// gives the title 订单消息（N）. A detail without "name" throws and ends the
						// loop the same way as a bad element.
						title = "订单消息（"+dish.getString("name")+"）";
					}
					MessageModel messageModel = new MessageModel(messageId, title, content, type);
					msgList.add(messageModel);//给集合赋值得到适配器中使用
				}
			//加载更多标记
				pListView.getRefreshableView().smoothScrollBy(-1, 10);
			} else {
				// Reached when a page is "[]". After a refresh msgList was just cleared, so the
				// user sees 暂无数据. An empty pull-up page keeps the earlier items and shows 暂无更多数据.
				if(msgList!=null && msgList.size()>0){
					Toast.makeText(MessageActivity.this, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MessageActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 每个activity销毁时调用，从集合中移除开始的加入集合的元素
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
	}
	

	/**
	 * 处理多线程完毕后回到主线程的更新，对UI控件的刷新
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					dialog.dismiss();
					Toast.makeText(MessageActivity.this, "网络不好，请检查网络!",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 控件频繁操作，设置为点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left_ll:
				finish();//销毁此页面并跳转到上一个页面
				overridePendingTransition(0, 0);//无动画的跳转
				break;
			}
		}
	};

	/**
	 * 应用于获取数据
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Checking isShowing keeps a dialog that is already up from being shown a second
				// time.
				if(!dialog.isShowing()){
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String ip = commonFields.getURL("URL_MESSAGE_LIST");
				JSONObject jsonPara = new JSONObject();
				if (muser != null && StringUtil.isNotBlank(muser.getUserId()+"")) {
					jsonPara.put("userId", muser.getUserId());//用户id
				} else {
					// An empty result makes the JSON parse in onPostExecute throw. The list is
					// then kept as it is.
					return "";
				}
				if (StringUtil.isNotBlank(imei)) {//IMEI号
					jsonPara.put("imei", imei);
				}
				jsonPara.put("pageIndex", startIndex);//起始数
				jsonPara.put("pageSize", pageSize);//每页条数

				// Blocking post on the background thread. Any exception jumps to the catch, which
				// posts what 0 so mHandler dismisses the dialog and shows the network toast.
				response = HttpClientUtil.httpClientPost(ip, commonFields.entityBreak(jsonPara));//传入的相应数据

				publishProgress(0);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(0);
				e.printStackTrace();
			}
			// response stays null if the post throws, and new JSONObject(null) then fails inside the
			// caught block.
			return response;
		}

		
		@Override
		protected void onPostExecute(String result) {
			// Reset first, so a null or malformed result, a non-1000 code or a missing data key
			// all end with an empty string, which the checks below treat as failure.
			messageListContent = "";
			try {
				dialog.dismiss();
				JSONObject jsonObject = new JSONObject(result);//转化成JSON
				String code = jsonObject.getString("code");//得到状态码
				if("1000".equals(code)){
					messageListContent = jsonObject.getString("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A refresh that got a page replaces the list; a failed one keeps it. GetMoreDataTask
			// skips this clear so that its page is appended.
			if (messageListContent.length() > 0) {
				msgList.clear();
			}
			initData(  );
			messageAdapter.notifyDataSetChanged();
			// Runs on every outcome, so the pull header or footer stops spinning even after a
			// failure.
			pListView.onRefreshComplete();//刷新结束取消掉刷新框
		}
	}
	
	/**
	 * 此方法描述的是：刷新监听事件，响应控件的滚动事件
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新
			startIndex = 0;
			// A pull-down always restarts from the first page.
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 上拉加载更多
			startIndex = startIndex + pageSize;
			// The offset moves before the request, so from 0 a pull-up asks for pageIndex 10.
			new GetMoreDataTask().execute();
		}
	};

	/**
	 * @Description: TODO(此类描述的是：加载更多)
	 *
	 */
	private class GetMoreDataTask extends AsyncTask<String, Integer, String> {
		String response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if(!dialog.isShowing()){
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String ip = commonFields.getURL("URL_MESSAGE_LIST");
				JSONObject jsonPara = new JSONObject();
				if (muser != null && StringUtil.isNotBlank(muser.getUserId()+"")) {
					jsonPara.put("userId", muser.getUserId());//用户id
				} else {
					return "";
				}
				if (StringUtil.isNotBlank(imei)) {//IMEI号
					jsonPara.put("imei", imei);
				}
				jsonPara.put("pageIndex", startIndex);//起始数
				jsonPara.put("pageSize", pageSize);//每页条数

				response = HttpClientUtil.httpClientPost(ip,
						commonFields.entityBreak(jsonPara));

				publishProgress(0);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(0);
				e.printStackTrace();
			}
			return response;
		}

		
		@Override
		protected void onPostExecute(String result) {
			messageListContent = "";
			try {
				dialog.dismiss();
				JSONObject jsonObject = new JSONObject(result);//转化成JSON
				String code = jsonObject.getString("code");//得到状态码
				if("1000".equals(code)){
					messageListContent = jsonObject.getString("data");
				}
			} catch (Exception e) {
				// On a parse failure this runs here and then again below.
				messageAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();//刷新结束取消掉刷新框
				e.printStackTrace();
			}
			// A page that failed to load is asked for again by the next pull-up.
			if (messageListContent.length() == 0) {
				// If startIndex is 10 after a pull-up and the request fails, it goes back to 0 and
				// the next pull-up asks for 10 again. An empty page "[]" is not rolled back, so
				// the following pull-up asks for 20.
				startIndex = startIndex - pageSize;
			}
			initData( );
			messageAdapter.notifyDataSetChanged();//更新适配器
			pListView.onRefreshComplete();//刷新结束取消掉刷新框
		}
	}
	
}
