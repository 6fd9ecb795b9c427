/*
 * Shows the current user's pending orders (status "0") in a pull-to-refresh list and lets each row
 * be opened, submitted or deleted. Creating the view and pulling down run GetDataTask, which
 * replaces orderList, while pulling up advances startIndex and runs GetMoreDataTask, which
 * appends. Both tasks store the response's "data" array text in orderListContentString; initData
 * turns it into ZsBussOrder rows for the shared adapter, and refrush copies the three status
 * counts into OrderManageActivity's tab labels. Delete and submit post through AsyncHttpClient and
 * report back to mHandler by message code, and a delete success reloads the first page. The
 * progress dialog built in onCreate is shown and dismissed by every one of these paths.
 */
package com.garbedor.expiredfoodcommon.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garbedor.expiredfoodcommon.activity.CreateOrderDetailActivity;
import com.garbedor.expiredfoodcommon.activity.OrderManageActivity;
import com.garbedor.expiredfoodcommon.adapter.ToDoFragmentAdapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderToDoFragment extends Fragment {
	private PullToRefreshListView pListView;
	private ArrayList<ZsBussOrder> orderList = new ArrayList<ZsBussOrder>();
	private CommonFields commonFields;
	private Context mContext;
	private Dialog dialog;
	private String imei;
	private User muser;
	private ImageView nodata_iv;
    private ToDoFragmentAdapter toDoFragmentAdapter;
    
	private static final String TAG = "OrderToDoFragment";
	/**
	 * Offset of the page being requested; it moves in steps of pageSize and is sent unchanged as
	 * pageIndex.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	/**
	 * Text of the last "data" array received; the tasks reset it to "" before parsing, so ""
	 * afterwards means nothing usable arrived.
	 */
	private String orderListContentString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonFields = CommonFields.getInstance(getActivity());
		mContext = getActivity();
		imei = CommonFields.getImei(mContext);
		muser = SystemHelper.currentUser;
		// Built here once and reused: the tasks show it before a request, and every result path
		// dismisses it.
		dialog = ProgressDialog.showProgressDialog(mContext, "数据加载中", false, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_todo, container, false);
		
		nodata_iv = (ImageView)view.findViewById(R.id.nodata);
		
		pListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent toDoIntent = new Intent(getActivity(), CreateOrderDetailActivity.class);
				toDoIntent.putExtra("type","update");
				// The tapped row's order is passed whole under "orderObj", and "type" "update"
				// tells the detail screen to edit an existing order.
				toDoIntent.putExtra("orderObj", orderList.get(position));
				startActivity(toDoIntent);
				getActivity().overridePendingTransition(0, 0);
			}
		});
		toDoFragmentAdapter = new ToDoFragmentAdapter(mContext,orderList);
		pListView.setAdapter(toDoFragmentAdapter);
		pListView.setOnRefreshListener(onRefreshListener);
		
		// Row buttons report back here with the order id; submit posts straight away, while delete
		// first asks for confirmation.
		toDoFragmentAdapter.setOnOrderDealLister(new ToDoFragmentAdapter.OrderDealLister() {
			
			@Override
			public void submit(final String orderId) {
				//点击事件
				submitOrder(orderId);
			}
			
			@Override
			public void delete(final String orderId) {
				// 点击事件
				AlertDialog mAlertDialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
			    .setTitle("提示")
			    .setIcon(android.R.drawable.btn_star_big_on)
			    .setMessage("确定删除吗？")  
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int which) {
			        	// Only the confirm button calls deleteOrder; the cancel listener does
			        	// nothing and the dialog simply closes.
			        	deleteOrder(orderId);
			        }  
			    })  
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			         public void onClick(DialogInterface dialog, int which) {  
			         }  
			     })  
			    .create();  
			mAlertDialog.show();
			}
		});
        
		// Loads the first page as soon as the view exists, with startIndex still 0.
		new GetDataTask().execute();
		
		return view;
	}
	
	private void initData(){		
		try {
			// Throws when the string is "" or not an array; the catch below swallows it, so a
			// failed load adds no rows.
			JSONArray jsonArray = new JSONArray(orderListContentString);
			// An empty array shows a toast instead; after a pull-down the list was just cleared,
			// so it says no data, while a pull-up with rows already shown says no more data.
			if(jsonArray.length()>0){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject temp = (JSONObject) jsonArray.get(i);
					String foodName = "";
					String foodUrl = "";
					String foodNum = "";
					// The three display fields are optional and default to "", but a missing
					// "order" key throws and stops the loop, keeping the rows already added.
					if(temp.has("name")){
						foodName = temp.getString("name");
					}
					if(temp.has("url")){
						foodUrl = temp.getString("url");
					}	
					if(temp.has("orderDetailListCount")){
						foodNum = temp.getString("orderDetailListCount");
					}
					
					
					String zsBussOrderJson = temp.getString("order");
					// The nested "order" value is a JSON string parsed by fastjson, then enriched
					// with the sibling name, url and count fields.
					ZsBussOrder zsBussOrder = JSON.parseObject(zsBussOrderJson, ZsBussOrder.class);
					zsBussOrder.setFoodName(foodName);
					zsBussOrder.setFoodNum(foodNum);
					zsBussOrder.setFoodImage(foodUrl);
					orderList.add(zsBussOrder);
				}
				// Nudges the list by one pixel over 10 ms once new rows are in.
				pListView.getRefreshableView().smoothScrollBy(-1, 10);
			}else{
				if(orderList != null && orderList.size() >0 ){
					Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 刷新订单管理页各标签上的订单数量
	 * @param jsonObject
	 */
	private void refrush(JSONObject jsonObject){
		try {
			// Missing keys leave a tab showing "0".
			String todoCount = "0";
			String onwayCount = "0";
			String finishCount = "0";
			if(jsonObject.has("noStartCount")){
				todoCount = jsonObject.getString("noStartCount");
				// Counts of 100 or more are capped for display, for example "150" becomes "99+"
				// while "42" stays as is.
				if(Integer.parseInt(StringUtil.dealEmpty(todoCount)) >= 100){
					todoCount = "99+";
				}
			}
			if(jsonObject.has("startingCount")){
				onwayCount = jsonObject.getString("startingCount");
				if(Integer.parseInt(StringUtil.dealEmpty(onwayCount)) >= 100){
					onwayCount = "99+";
				}
			}	
			if(jsonObject.has("endCount")){
				finishCount = jsonObject.getString("endCount");
				if(Integer.parseInt(StringUtil.dealEmpty(finishCount)) >= 100){
					finishCount = "99+";
				}
			}
			// Writes go to static views on OrderManageActivity; a non-numeric count throws before
			// this point, so then none of the three labels changes.
			OrderManageActivity.order_manager_tab_todo_num.setText(todoCount);
			OrderManageActivity.order_manager_tab_onway_num.setText(onwayCount);
			OrderManageActivity.order_manager_tab_finished_num.setText(finishCount);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
	}
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resets to the first page; the list itself is only cleared once the response
			// succeeds.
			startIndex = 0;
			new GetDataTask().execute();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The start index is advanced before the request and rolled back if it fails.
			// For example, after two pull-ups it is 20, and that value is sent as pageIndex.
			startIndex = startIndex + pageSize;
			new GetMoreDataTask().execute();
		}

	};
	
	/**执行下拉刷新*/
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		private String responseText;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog may already be up from a delete or submit, so it is shown only when
				// hidden.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String ip = commonFields.getURL("URL_ORDER_LIST");
				JSONObject jsonPara = new JSONObject();
				// userid and imei are added only when available; statuses ["0"] selects pending
				// orders and type "1" is sent on every list request.
				if (null != muser) {
					if (StringUtil.isNotBlank(muser.getUserId() + "")) {
						jsonPara.put("userid", muser.getUserId());
					}
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				JSONArray statuses = new JSONArray();
				statuses.put("0");
				jsonPara.put("statuses", statuses);
				jsonPara.put("pageIndex", startIndex);
				jsonPara.put("pageSize", pageSize);
				jsonPara.put("type", "1");
				// If the post throws, responseText stays null and onPostExecute lands in its
				// catch.
				responseText = HttpClientUtil.httpClientPost(ip,commonFields.entityBreak(jsonPara));
				publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// A code other than "1000" keeps the rows shown and says the refresh failed.
			orderListContentString = "";
			try {
				// A null or malformed response throws here; the catch shows no data when some
				// non-blank text came back and a network error otherwise.
				JSONObject jsonObject = new JSONObject(result);
				if("1000".equals(jsonObject.getString("code"))){
					refrush(jsonObject);
					orderListContentString = jsonObject.getString("data");
				}else{
					Toast.makeText(mContext, "刷新页面出错，请检查网络重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Cleared only after a "1000" code, so the new page replaces the old rows instead
				// of adding to them.
				orderList.clear();
				initData();
			}catch(Exception e){
				if (StringUtil.isNotBlank(result)) {
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "刷新页面出错，请检查网络重试！", Toast.LENGTH_SHORT).show();
				}
				e.printStackTrace();
			}finally{
				// Runs after the early return too, so the dialog and the pull indicator are always
				// released.
				dialog.dismiss();
				toDoFragmentAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}
		}
	}
	
	/**执行上拉刷新*/
	private class GetMoreDataTask extends AsyncTask<String, Integer, String> {
		/**
		 * Same request body as GetDataTask; only the startIndex already advanced by
		 * onPullUpToRefresh differs.
		 */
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
			try {
				String ip = commonFields.getURL("URL_ORDER_LIST");
				JSONObject jsonPara = new JSONObject();
				if (null != muser) {
					if (StringUtil.isNotBlank(muser.getUserId() + "")) {
						jsonPara.put("userid", muser.getUserId());
					}
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				JSONArray statuses = new JSONArray();
				statuses.put("0");
				jsonPara.put("statuses", statuses);
				jsonPara.put("pageIndex", startIndex);
				jsonPara.put("pageSize", pageSize);
				jsonPara.put("type", "1");
				responseText = HttpClientUtil.httpClientPost(ip,commonFields.entityBreak(jsonPara));
				publishProgress(0);
			} catch (Exception e) {	
				e.printStackTrace();
			}		
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// Resetting here means a non-"1000" code or a response without "data" leaves "", which
			// the finally block treats as a failed page; a "data" of an empty array is not "", so
			// the index stays advanced.
			orderListContentString = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				if("1000".equals(jsonObject.getString("code"))){
					refrush(jsonObject);
					orderListContentString = jsonObject.getString("data");
				}
				// Called without clearing the list, so parsed orders are appended after the rows
				// already shown.
				initData();
			}catch(Exception e){
				Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}finally{
				// A page that failed to load is asked for again by the next pull-up.
				if ("".equals(orderListContentString)) {
					startIndex = startIndex - pageSize;
				}
				dialog.dismiss();
				toDoFragmentAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}
		}
	}
	
	/* 删除订单 */
	private void deleteOrder(String id) {
		// Without a current user nothing is sent and no dialog appears.
		if (null != muser) {
			String ip = commonFields.getURL("URL_ORDER_DELETE");

			JSONObject jsonObject = new JSONObject();
			try {
				if (StringUtil.isNotBlank(muser.getUserId())) {
					jsonObject.put("userId", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					// Falls back to reading the IMEI again when the cached value is blank.
					jsonObject.put("imei", CommonFields.getImei(mContext));
				}
				jsonObject.put("id", id);
				// Left showing on success: the reload started by DELETE_SUCCESS finds it open and
				// dismisses it when it finishes.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			AsyncHttpClient client = new AsyncHttpClient();
			// The reply is checked for code "1000"; any other code, a missing code or an error
			// callback all post DELETE_FAILURE.
			client.post(mContext, ip, commonFields.entityBreak(jsonObject),
					"application/json", new HttpResponseHandler(mContext, null) {
						@Override
						public void success(JSONObject response) {
							try {
								String result = response.getString("code");
								if ("1000".equals(result)) {
									mHandler.sendEmptyMessage(DELETE_SUCCESS);
								} else {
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
	 * Message codes for mHandler: the first two report delete results and the next two submit
	 * results.
	 */
	private static final int DELETE_SUCCESS = 0;
	private static final int DELETE_FAILURE = 1;
	
	private static final int SUBMIT_SUCCESS = 2;
	private static final int SUBMIT_FAILURE = 3;
	
	/* 提交订单 */
	private void submitOrder(String id) {
		if (null != muser) {
			String ip = commonFields.getURL("URL_SAVE_ORDER");

			JSONObject jsonObject = new JSONObject();
			JSONObject orderJson = new JSONObject();
			try {
				if (StringUtil.isNotBlank(muser.getUserId())) {
					jsonObject.put("userId", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					jsonObject.put("imei", CommonFields.getImei(mContext));
				}
				// The order is nested under "order" with status "1", the state a submitted order
				// moves to.
				orderJson.put("id", id);
				orderJson.put("status", "1");
				orderJson.put("userid", muser.getUserId());
				jsonObject.put("order", orderJson);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(mContext, ip, commonFields.entityBreak(jsonObject),
					"application/json", new HttpResponseHandler(mContext, null) {
						@Override
						public void success(JSONObject response) {
							try {
								String result = response.getString("code");
								if ("1000".equals(result)) {
									// Results go through mHandler instead of touching views
									// directly.
									mHandler.sendEmptyMessage(SUBMIT_SUCCESS);
								} else {
									mHandler.sendEmptyMessage(SUBMIT_FAILURE);
								}
							} catch (Exception e) {
								mHandler.sendEmptyMessage(SUBMIT_FAILURE);
								e.printStackTrace();
							}
						}

						@Override
						public void error(JSONObject jsonObject) {
							mHandler.sendEmptyMessage(SUBMIT_FAILURE);
						}
					});
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that builds the fragment.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reloads from the first page so the deleted order disappears and the tab counts are
			// refreshed.
			case DELETE_SUCCESS:
				try{
					//刷新页面
					startIndex = 0;
					new GetDataTask().execute();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case DELETE_FAILURE:
				try{
					dialog.dismiss();
					Toast.makeText(mContext, "删除订单失败!", Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SUBMIT_SUCCESS:
				try{
					// Opens the order manager with currentFragmentType "1"; this list is not
					// reloaded here.
					dialog.dismiss();
					//跳转到order_manage
					Intent intent = new Intent();
					intent.setClass(mContext, OrderManageActivity.class);
					intent.putExtra("currentFragmentType", "1");
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SUBMIT_FAILURE: 
				try{
					dialog.dismiss();
					Toast.makeText(mContext, "提交订单失败!", Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
