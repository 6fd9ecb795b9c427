/*
 * Shows a paged, pull-to-refresh list of orders in statuses 1, 3, 4, 5 and 6, and opens a detail
 * or tracking screen when one is tapped. GetDataTask and GetMoreDataTask post the same request
 * built from the current user, IMEI and startIndex. They store the response's "data" array text in
 * orderListContentString, and initData parses it into orderList, which is the list the adapter
 * holds. A pull-down clears the list and reloads from offset 0, and a pull-up appends the next
 * page. Each accepted response also passes through refrush, which writes the three tab counters on
 * OrderManageActivity's static views.
 */
package com.garbedor.expiredfoodcommon.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.activity.OnWayDetailOrderActivity;
import com.garbedor.expiredfoodcommon.activity.OrderManageActivity;
import com.garbedor.expiredfoodcommon.activity.TrackActivity;
import com.garbedor.expiredfoodcommon.adapter.OrderListAdapter;
import com.garbedor.expiredfoodcommon.http.HttpClientUtil;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.LogUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderOnWayFragment extends Fragment {

	private final static String TAG="OrderOnWayFragment";
	private OrderListAdapter orderListAdapter;
	private CommonFields commonFields;
	private ImageView nodata_iv;
	private Context mContext;
	private Dialog dialog;
	private PullToRefreshListView pListView;
	/**
	 * The adapter keeps this same instance, so the list is changed in place with clear and add and
	 * must not be reassigned.
	 */
	private ArrayList<ZsBussOrder> orderList = new ArrayList<ZsBussOrder>();
	
	/**
	 * Raw JSON array text taken from the response's "data" field; the empty string means no page
	 * was accepted.
	 */
	private String orderListContentString;
	
	/** PullToRefreshListView初始序号 */
	private int startIndex=0;
	
	/** PullToRefreshListView每次加载数量 */
	private int pageSize=10;
	/** 获取imei */
	private String imei;
	private User muser;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonFields = CommonFields.getInstance(getActivity());
		mContext = getActivity();
		imei = CommonFields.getImei(mContext);
		muser = SystemHelper.currentUser;
		
		// Only created here; each task's onPreExecute shows it if it is not already showing, and
		// onPostExecute dismisses it.
		dialog = ProgressDialog.showProgressDialog(mContext, "数据加载中", false, null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_todo, container, false);
		pListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
		nodata_iv =  (ImageView) view.findViewById(R.id.nodata);
		
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Intent intent = new Intent();
				// Orders whose status string is "5" or "6" open TrackActivity, and every other
				// status opens OnWayDetailOrderActivity.
				if("5".equals(orderList.get(position).getStatus()) || "6".equals(orderList.get(position).getStatus())){
					intent.setClass(mContext, TrackActivity.class);
				}else{
					intent.setClass(mContext, OnWayDetailOrderActivity.class);
				}
				// The ZsBussOrder goes in as an extra, which putExtra only accepts for
				// Serializable or Parcelable types.
				intent.putExtra("orderObj", orderList.get(position));
				startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
		});

		// Must be set up before the first task runs, because every onPostExecute calls
		// notifyDataSetChanged on it.
		orderListAdapter = new OrderListAdapter(mContext, orderList);
		pListView.setAdapter(orderListAdapter);
		pListView.setOnRefreshListener(onRefreshListener);
		
		new GetDataTask().execute();
		return view;
	}
	 private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down restarts at offset 0, and GetDataTask then replaces the whole list.
				startIndex = 0;
				new GetDataTask().execute();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset moves forward before the request is sent, for example from 0 to 10,
				// so the task sends 10 as pageIndex.
				startIndex = startIndex + pageSize;
				new GetMoreDataTask().execute();
			}
		 };
		
	/** 初始化数据 */
	private void initData() {
		// Parse errors are caught here and never reach the calling task, so a bad or empty string
		// only prints a stack trace and leaves orderList as it was.
		try {
			JSONArray orders = new JSONArray(orderListContentString);
			if (orders.length() > 0) {
				for (int i = 0; i < orders.length(); i++) {
					JSONObject temp = (JSONObject) orders.get(i);
					String name = "";
					String url = "";
					String totalnumber = "";
					if (temp.has("name")) {
						name = temp.getString("name");
					}
					if (temp.has("url")) {
						url = temp.getString("url");
					}
					if (temp.has("orderDetailListCount")) {
						totalnumber = temp.getString("orderDetailListCount");
					}
					// "order" is the only key read without a has check; if an element lacks it,
					// the loop stops there, and orders already added stay in the list.
					String orderStr = temp.getString("order");
					ZsBussOrder order = JSON.parseObject(orderStr, ZsBussOrder.class);
					order.setFoodName(name);
					order.setFoodNum(totalnumber);
					order.setFoodImage(url);
					orderList.add(order);
				}
				pListView.getRefreshableView().smoothScrollBy(-1, 10);
			} else {
				// An empty page gives one toast when orders are already listed and a different
				// toast when the list is empty.
				if (orderList != null && orderList.size() > 0) {
					Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Loads the first page, then replaces the list only if the server's code is "1000".
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		private String responseString;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (!dialog.isShowing())
				{
					dialog.show();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String ip = commonFields.getURL("URL_ORDER_LIST");
				JSONObject jsonPara = new JSONObject();
				// userid and imei are added only when present, so the request can carry either
				// one, both or neither.
				if (muser!=null && StringUtil.isNotBlank(""+muser.getUserId())) {
					jsonPara.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				// The status filter and type match those in GetMoreDataTask, so both pages come
				// from the same query.
				JSONArray statuses = new JSONArray();
				statuses.put("1");
				statuses.put("3");
				statuses.put("4");
				statuses.put("5");
				statuses.put("6");
				jsonPara.put("statuses", statuses);
				jsonPara.put("pageIndex", startIndex);
				jsonPara.put("pageSize", pageSize);
				jsonPara.put("type", "1");
				// If the post or JSON building throws, responseString stays null, and
				// onPostExecute receives null.
				responseString = HttpClientUtil.httpClientPost(ip, commonFields.entityBreak(jsonPara));
				publishProgress(0);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so that a rejected or failed response cannot leave text from an
			// earlier page behind.
			orderListContentString = "";
			try {
				JSONObject json = new JSONObject(result);
				if ("1000".equals(json.getString("code"))) {
					// Tab counters update before the data is read, so they change even when the
					// "data" read throws.
					refrush(json);
					orderListContentString = json.getString("data");
				} else {
					// A refused refresh keeps the orders shown.
					Toast.makeText(mContext, "刷新页面出错，请检查网络重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				// The list is cleared only after an accepted response, so orders from earlier
				// pages are dropped right before the new first page is parsed.
				orderList.clear();
				initData();
			} catch (Exception exception) {
				// A null or unparsable response lands here; a blank result gets the network-error
				// toast and any other result gets the no-data toast.
				if (StringUtil.isNotBlank(result)) {
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "刷新页面出错，请检查网络重试！", Toast.LENGTH_SHORT).show();
				}
				exception.printStackTrace();
			} finally {
				// Runs on every path, including the early return, so the dialog closes and the
				// refresh spinner stops.
				dialog.dismiss();
				orderListAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}
		}
	}
	
	/**
	 * Appends the page at the current startIndex, and rolls the offset back if nothing was
	 * accepted.
	 */
	private class GetMoreDataTask extends AsyncTask<String, Integer, String> {
		private String responseString;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				String ip = commonFields.getURL("URL_ORDER_LIST");
				JSONObject jsonPara = new JSONObject();
				if (muser!=null && StringUtil.isNotBlank(""+muser.getUserId())) {
					jsonPara.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				JSONArray statuses = new JSONArray();
				statuses.put("1");
				statuses.put("3");
				statuses.put("4");
				statuses.put("5");
				statuses.put("6");
				jsonPara.put("statuses", statuses);
				jsonPara.put("pageIndex", startIndex);
				jsonPara.put("pageSize", pageSize);
				jsonPara.put("type", "1");
				responseString = HttpClientUtil.httpClientPost(ip, commonFields
						.entityBreak(jsonPara));
				publishProgress(0);
				
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			orderListContentString = "";
			try {
				JSONObject json = new JSONObject(result);
				if ("1000".equals(json.getString("code"))) {
					refrush(json);
					orderListContentString = json.getString("data");
				}
				// Also runs when the code is not "1000"; the empty string then fails to parse
				// inside initData, and that error is swallowed there.
				initData();
				
			} catch (Exception exception) {
				Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				exception.printStackTrace();
			} finally {
				// A page that failed to load is asked for again by the next pull-up.
				if ("".equals(orderListContentString)) {
					// For example, a pull-up that moved startIndex from 10 to 20 and failed puts
					// it back to 10.
					startIndex = startIndex - pageSize;
				}
				dialog.dismiss();
				orderListAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}
		}
	}

    
    /**
     * Reads three count fields, each defaulting to "0", and caps any value of 100 or more at "99+"
     * before writing them to the tab counters.
     */
    private void refrush(JSONObject json){
    	try{
    		String noStartCount = "0";
			String startingCount = "0";
			String endCount = "0";
			if (json.has("noStartCount")) {
				noStartCount = json.getString("noStartCount");
				// For example, 150 becomes "99+", while 99 stays "99"; a non-numeric value throws,
				// and the catch skips every remaining counter and all setText calls.
				if (Integer.parseInt(StringUtil.dealEmpty(noStartCount)) >= 100) {
					noStartCount = "99+";
				}
			}
			if (json.has("startingCount")) {
				startingCount = json.getString("startingCount");
				if (Integer.parseInt(StringUtil.dealEmpty(startingCount)) >= 100) {
					startingCount = "99+";
				}
			}
			if (json.has("endCount")) {
				endCount = json.getString("endCount");
				if (Integer.parseInt(StringUtil.dealEmpty(endCount)) >= 100) {
					endCount = "99+";
				}
			}
    		// The static TextViews belong to OrderManageActivity, so that activity must have set
    		// them before this runs, and this code is called from onPostExecute on the UI thread.
    		OrderManageActivity.order_manager_tab_todo_num.setText(noStartCount);
    		OrderManageActivity.order_manager_tab_onway_num.setText(startingCount);
    		OrderManageActivity.order_manager_tab_finished_num.setText(endCount);
    	}catch (Exception e) {
    		e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
    }
	
}
