/*
 * Shows a paged, pull-to-refresh list of orders requested with statuses 7 and 8, and lets the user
 * open or delete each one. onResume and pull-down run GetDataTask from index 0. That task clears
 * orderList and refills it through initData. Pull-up moves startIndex forward by pageSize and runs
 * GetMoreDataTask, which appends to the list. Both tasks and deleteOrder share one progress
 * dialog, and each successful list response also updates the tab counts in OrderManageActivity
 * through refrush. A delete posts asynchronously and reports to mHandler, whose success case
 * reloads the first page.
 */
package com.garbedor.expiredfoodcommon.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.activity.FinishedOrderDetailActivity;
import com.garbedor.expiredfoodcommon.activity.OrderManageActivity;
import com.garbedor.expiredfoodcommon.activity.TrackActivity;
import com.garbedor.expiredfoodcommon.adapter.FinishedOrderListAdapter;
import com.garbedor.expiredfoodcommon.http.HttpClientUtil;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.LogUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 订单管理已完成订单分页查询
 */
public class OrderFinishedFragment extends Fragment {

	private Context mContext;
	/**
	 * One dialog, built in onCreate, serves loads and deletes alike: each shows it only if it is
	 * not already showing, and task finally blocks or a failed delete dismiss it.
	 */
	private Dialog dialog;
	private CommonFields commonFields;
	/**
	 * Filled in place by initData and cleared only by GetDataTask; the adapter is built from this
	 * list and notified after each task.
	 */
	private ArrayList<ZsBussOrder> orderList = new ArrayList<ZsBussOrder>();
	private ImageView nodata_iv;
	/**
	 * Sent as pageIndex and moved in steps of pageSize, e.g. 0, then 10, then 20 after two
	 * pull-ups.
	 */
	private int startIndex = 0;// 分页起始位置
	private int pageSize = 10;// 每次加载页面个数
	private final static String TAG = "OrderFinishedFragment";
	private FinishedOrderListAdapter finishedOrderListAdapter;
	private PullToRefreshListView pListView;
	private String imei;
	/**
	 * Raw JSON array text of the last page; GetMoreDataTask reads an empty string here as a failed
	 * load.
	 */
	private String orderListContentString;
	private User muser;
	/**
	 * Message codes that deleteOrder's response callbacks send to mHandler.
	 */
	private static final int DELETE_SUCCESS = 0;
	private static final int DELETE_FAILURE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, so getActivity() is available for the shared fields, user and dialog
		// set up here.
		commonFields = CommonFields.getInstance(getActivity());
		mContext = (this.getActivity());
		imei = CommonFields.getImei(mContext);
		muser = SystemHelper.currentUser;
		dialog = ProgressDialog.showProgressDialog(mContext, "数据加载中", false,
				null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_todo, container, false);

		// 订单item的数据
		nodata_iv = (ImageView) v.findViewById(R.id.nodata);
		pListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_listview);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Status "7" opens the finished-order detail screen and every other status opens
				// the track screen; either way the order goes along as the "orderObj" extra.
				String status =  orderList.get(position).getStatus();
				Intent intent = new Intent();
				if("7".equals(status)){
					intent.setClass(getActivity(), FinishedOrderDetailActivity.class);
				}
				else{
					intent.setClass(getActivity(), TrackActivity.class);
				}
				intent.putExtra("orderObj", orderList.get(position));
				startActivity(intent);
				// Zero animation resources make the screen switch without a transition.
				getActivity().overridePendingTransition(0, 0);
			}
		});
		finishedOrderListAdapter = new FinishedOrderListAdapter(mContext,
				orderList);
		pListView.setAdapter(finishedOrderListAdapter);
		pListView
				.setOnRefreshListener(onRefreshListener);
		// The adapter hands back the id of the order to delete, and deleteOrder sends it to the
		// server.
		finishedOrderListAdapter.setOnOrderDeleteLister(new FinishedOrderListAdapter.OrderDeleteLister() {
			
			@Override
			public void delete(String id) {
				deleteOrder(id);
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		// The list is reloaded from the first page on every return to this fragment, replacing
		// what was shown.
		startIndex = 0;
		new GetDataTask().execute();
		super.onResume();
	}

	/**
	 * Parses orderListContentString as a JSON array and appends one ZsBussOrder per element, so
	 * callers must clear orderList first when they want a replacement. Name, url and
	 * orderDetailListCount default to "" when absent, but a missing "order" field throws, stopping
	 * the loop with earlier rows already added. An empty string also throws here and is only
	 * printed.
	 */
	private void initData() {
		try {
			JSONArray jsonArray = new JSONArray(orderListContentString);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = (JSONObject) jsonArray.get(i);
					String foodName = "";
					String foodUrl = "";
					String foodNum = "";
					if (temp.has("name")) {
						foodName = temp.getString("name");
					}
					if (temp.has("url")) {
						foodUrl = temp.getString("url");
					}
					if (temp.has("orderDetailListCount")) {
						foodNum = temp.getString("orderDetailListCount");
					}
					String zsBussOrderJson = temp.getString("order");
					ZsBussOrder zsBussOrder = JSON.parseObject(
							zsBussOrderJson, ZsBussOrder.class);
					zsBussOrder.setFoodName(foodName);
					zsBussOrder.setFoodNum(foodNum);
					zsBussOrder.setFoodImage(foodUrl);
					orderList.add(zsBussOrder);
				}
				// Scrolls the list by one pixel after rows are added.
				pListView.getRefreshableView().smoothScrollBy(-1, 10);
			} else {
				// Because GetDataTask clears the list before calling, an empty first page shows
				// "no data", while an empty later page shows "no more data".
				if (orderList != null && orderList.size() > 0) {
					Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void deleteOrder(String id){
		// With no current user nothing is sent and no feedback is shown.
		if(muser != null){
			String ip = commonFields.getURL("URL_ORDER_DELETE");
			JSONObject jsonObject = new JSONObject();
			try {
				if (StringUtil.isNotBlank(muser.getUserId())) {
					jsonObject.put("userId", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					// Without a stored imei, a fresh value is read from CommonFields for this
					// request.
					jsonObject.put("imei", CommonFields.getImei(mContext));
				}
				jsonObject.put("id", id);
				if(!dialog.isShowing()){
					dialog.show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The post runs even if building the body failed part way, sending whatever fields
			// were put.
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.post(mContext, ip, commonFields.entityBreak(jsonObject),
					"application/json",
					new HttpResponseHandler(mContext, null) {
						public void success(JSONObject response) {

							try {
								// Only code "1000" counts as success; any other code, a missing
								// code or an error callback all become DELETE_FAILURE.
								String result = response.getString("code");
								if ("1000".equals(result)) {
									mHandler.sendEmptyMessage(DELETE_SUCCESS);
								}
								else{
									mHandler.sendEmptyMessage(DELETE_FAILURE);
								}
							} catch (Exception e) {
								mHandler.sendEmptyMessage(DELETE_FAILURE);
								e.printStackTrace();
							}
						}

						@Override
						public void error(JSONObject jsonObject) {
							mHandler.sendEmptyMessage(DELETE_FAILURE);
						}
					});
		}
		
	}

	/**
	 * The no-argument Handler posts to the looper of the thread that created the fragment, so
	 * delete results reach the views through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DELETE_SUCCESS:
				try {
					// A successful delete reloads the first page, and that task dismisses the
					// dialog.
					startIndex = 0;
					new GetDataTask().execute();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DELETE_FAILURE:
				try {
					// Dismisses the dialog that deleteOrder showed, since no reload follows a
					// failure.
					dialog.dismiss();
					Toast.makeText(mContext, "删除订单失败!", Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			}
		}
	};

	/**
	 * Pull分页监听
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新下(最新)
			startIndex = 0;
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉刷新下（更多）
			startIndex = startIndex + pageSize;
			new GetMoreDataTask().execute();
		}
	};

	/**
	 * 刷新
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		private String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			// Builds the list request: userid, imei, statuses "7" and "8", pageIndex, pageSize and
			// type "1". Any exception leaves responseText null, and null is passed on to
			// onPostExecute.
			String ip;
			try {
				ip = commonFields.getURL("URL_ORDER_LIST");
				JSONObject paraJsonObject = new JSONObject();
				if (muser != null && StringUtil.isNotBlank("" + muser.getUserId())) {
					paraJsonObject.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					paraJsonObject.put("imei", imei);
				}
				JSONArray jsonArray = new JSONArray();
				jsonArray.put("7");
				jsonArray.put("8");
				paraJsonObject.put("statuses", jsonArray);
				paraJsonObject.put("pageIndex", startIndex);
				paraJsonObject.put("pageSize", pageSize);
				paraJsonObject.put("type", "1");
				HttpEntity entity = commonFields.entityBreak(paraJsonObject);
				responseText = HttpClientUtil.httpClientPost(ip, entity);
				publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			orderListContentString = "";
			try {
				// A null result throws here and falls into the catch, which shows the network
				// error; a non-empty body that is not JSON shows "no data" instead.
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				if ("1000".equals(code)) {
					// Counts are updated before "data" is read, so a response without "data" still
					// refreshes the tabs but leaves the current list in place.
					refrush(jsonObject);
					orderListContentString = jsonObject.getString("data");
				} else {
					// A refused refresh keeps the orders shown.
					Toast.makeText(mContext, "刷新页面出错，请检查网络重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The old rows are dropped only after a page has been accepted, so a failed
				// refresh never empties the list.
				orderList.clear();
				initData();
			} catch (Exception e) {
				if(StringUtil.isNotBlank(result)){
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(mContext, "刷新页面出错，请检查网络重试！", Toast.LENGTH_SHORT).show();
				}
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return, so the dialog, adapter and pull
				// indicator are always reset.
				dialog.dismiss();
				finishedOrderListAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}
		}

	}

	/**
	 * 加载更多
	 */
	private class GetMoreDataTask extends AsyncTask<String, Integer, String> {
		private String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String ip;
			try {
				ip = commonFields.getURL("URL_ORDER_LIST");
				JSONObject paraJsonObject = new JSONObject();
				if (muser != null && StringUtil.isNotBlank("" + muser.getUserId())) {
					paraJsonObject.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					paraJsonObject.put("imei", imei);
				}
				JSONArray jsonArray = new JSONArray();
				jsonArray.put("7");
				jsonArray.put("8");
				paraJsonObject.put("statuses", jsonArray);
				paraJsonObject.put("pageIndex", startIndex);
				paraJsonObject.put("pageSize", pageSize);
				paraJsonObject.put("type", "1");
				HttpEntity entity = commonFields.entityBreak(paraJsonObject);
				responseText = HttpClientUtil.httpClientPost(ip, entity);
				publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			orderListContentString = "";
			try {
				// A null result throws here and shows "no more data"; a code other than "1000"
				// leaves orderListContentString empty, so initData fails quietly and nothing is
				// appended.
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				if ("1000".equals(code)) {
					refrush(jsonObject);
					orderListContentString = jsonObject.getString("data");
				}
				initData();
			} catch (Exception e) {
				Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				// A page that failed to load is asked for again by the next pull-up.
				if ("".equals(orderListContentString)) {
					// Example: a pull-up moves startIndex from 10 to 20, the request fails, and it
					// goes back to 10. An empty array "[]" is not an empty string, so the index
					// stays and the next pull-up asks for 30.
					startIndex = startIndex - pageSize;
				}
				dialog.dismiss();
				finishedOrderListAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}
		}

	}

	// 更新订单管理页各标签的订单数量，100及以上显示为"99+"
	private void refrush(JSONObject jsonObject) {

		try {
			// Each count stays "0" when its key is absent; a value such as "150" becomes "99+",
			// while "42" is shown as is.
			String todoStr = "0";
			String onwayStr = "0";
			String finishedStr = "0";
			if (jsonObject.has("noStartCount")) {
				todoStr = jsonObject.getString("noStartCount");
				// A non-numeric count throws, and the catch skips all three setText calls, so no
				// tab label changes for that response.
				if (Integer.parseInt(StringUtil.dealEmpty(todoStr)) >= 100) {
					todoStr = "99+";
				}
			}
			if (jsonObject.has("startingCount")) {
				onwayStr = jsonObject.getString("startingCount");
				if (Integer.parseInt(StringUtil.dealEmpty(onwayStr)) >= 100) {
					onwayStr = "99+";
				}
			}
			if (jsonObject.has("endCount")) {
				finishedStr = jsonObject.getString("endCount");
				if (Integer.parseInt(StringUtil.dealEmpty(finishedStr)) >= 100) {
					finishedStr = "99+";
				}
			}
			// The tab labels are static fields of OrderManageActivity, written directly from this
			// fragment.
			OrderManageActivity.order_manager_tab_todo_num.setText(todoStr);
			OrderManageActivity.order_manager_tab_onway_num.setText(onwayStr);
			OrderManageActivity.order_manager_tab_finished_num
					.setText(finishedStr);

		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}

	}
}
