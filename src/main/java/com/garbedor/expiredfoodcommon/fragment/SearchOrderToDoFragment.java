/*
 * Shows the orders that match the search keyword from SearchResultManageActivity and have status
 * "0", in a pull-to-refresh list fed ten at a time. GetDataTask reloads from the first page and
 * replaces orderList, while GetMoreDataTask appends the next page. Both post to URL_SEARCH, pass
 * the response through refrush for the header counts, and through initData for the rows. The
 * adapter's submit and delete callbacks post to the server, and the outcome becomes a message code
 * for mHandler, which reloads, toasts or leaves for OrderManageActivity. One progress dialog,
 * built in onCreate, is shown before each request and dismissed when it ends.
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
import com.garbedor.expiredfoodcommon.activity.SearchResultManageActivity;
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

/**
 * 待办页面
 */
public class SearchOrderToDoFragment extends Fragment {
	private static final String TAG="SearchOrderToDoFragment";

	// 成功
	private static final int DELETE_SUCCESS = 0;
	// 失败
	private static final int DELETE_FAILURE = 1;
	// 成功
	private static final int SUBMIT_SUCCESS = 2;
	// 失败
	private static final int SUBMIT_FAILURE = 3;
	/**
	 * Set to the hosting activity in onCreate and used for toasts, dialogs and HTTP calls, so it
	 * is only valid while attached.
	 */
	private Context mContext;
	private User muser;
	private Dialog dialog;
	private CommonFields commonFields;
	private ToDoFragmentAdapter toDoFragmentAdapter;
	private String imei;
	private ImageView nodata_iv;
	private PullToRefreshListView pListView;
	/**
	 * Same instance given to the adapter in onCreateView; it is only cleared or appended to, never
	 * reassigned, so notifyDataSetChanged is enough to show changes.
	 */
	private ArrayList<ZsBussOrder> orderList = new ArrayList<ZsBussOrder>();
	/**
	 * Raw JSON array text of the latest page; each task resets it to "" first, so "" afterwards
	 * means the response was missing, unparsable or not code "1000".
	 */
	private String orderListContentString;
	/**
	 * Sent as pageIndex; pull-down and successful delete reset it to 0, each pull-up adds
	 * pageSize, e.g. 0, 10, 20 after two pull-ups.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	
	/**
	 * Blank means no search is run when the view is created.
	 */
	private String keywords="";
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新业务
			startIndex = 0;
			// Back to the first page; GetDataTask clears orderList before adding, so the list is
			// replaced rather than grown.
			new GetDataTask().execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载更多业务
			startIndex += pageSize;
			// startIndex is advanced before the task runs; GetMoreDataTask winds it back in its
			// finally block when the page fails.
			new GetMoreDataTask().execute();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonFields = CommonFields.getInstance(getActivity());
		mContext = getActivity();
		imei = CommonFields.getImei(mContext);
		muser = SystemHelper.currentUser;
		// Created hidden once and reused by every request in this fragment; callers show it only
		// if it is not already showing.
		dialog = ProgressDialog.showProgressDialog(mContext, "数据加载中", false,
				null);
		// Read once per fragment creation from the activity's static field; later changes there
		// are not seen until the fragment is recreated.
		keywords=SearchResultManageActivity.keyWords;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_todo, container, false);
		nodata_iv=(ImageView) view.findViewById(R.id.nodata);
		pListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_listview);
		// 点击条目查看信息
		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
					//进入编辑界面
					Intent toDoIntent = new Intent(getActivity(),CreateOrderDetailActivity.class);
					// Opens the order editor in update mode with the tapped order; position
					// indexes orderList directly.
					toDoIntent.putExtra("type", "update");
					toDoIntent.putExtra("orderObj", orderList.get(position));
					startActivity(toDoIntent);
					// Zero resources turn off the activity transition animation.
					getActivity().overridePendingTransition(0, 0);
			}
		});
		toDoFragmentAdapter = new ToDoFragmentAdapter(mContext, orderList);
		pListView.setAdapter(toDoFragmentAdapter);
		pListView.setOnRefreshListener(onRefreshListener);//上拉下拉刷新事件
		//订单处理接口
		toDoFragmentAdapter.setOnOrderDealLister(new ToDoFragmentAdapter.OrderDealLister() {
			@Override
			public void submit(String orderId) {
				submitOrder(orderId);
			}
			@Override
			public void delete(final String orderId) {
				// Delete needs confirmation: only the positive button calls deleteOrder, the
				// negative one just closes the dialog.
				AlertDialog mAlertDialog = new AlertDialog.Builder(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提示")
						.setIcon(android.R.drawable.btn_star_big_on)
						.setMessage("确定删除吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			                @Override  
			                public void onClick(DialogInterface dialog, int which) {  
			                	deleteOrder(orderId);
			                }  
			            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			                @Override  
			                public void onClick(DialogInterface dialog, int which) {  
			                    //取消操作  
			                }  
			            }).create();// 创建AlertDialog 
				mAlertDialog.show();
			}
		});
		// With no keyword nothing is requested and the list stays empty behind the toast.
		if(StringUtil.isNotBlank(keywords)){
			new GetDataTask().execute();
		}else{
			Toast.makeText(getActivity(), "暂无您搜索数据！", Toast.LENGTH_SHORT).show();
		}
		
		return view;
	}

	// 界面加载的数据的整理
	private void initData() {
		// Appends every element of orderListContentString to orderList without clearing it;
		// callers decide whether to clear first. Each element is read twice: with org.json for
		// name, picUrl and count (each "" when absent), then with fastjson into a ZsBussOrder that
		// receives those three values.
		try {
			JSONArray jsonArray = new JSONArray(orderListContentString);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = (JSONObject) jsonArray.get(i);
					String foodName = "";
					String foodUrl="";
					String foodNum="";
					if (temp.has("name")) {
						foodName = temp.getString("name");
					}
					if (temp.has("picUrl")) {
						foodUrl = temp.getString("picUrl");
					}
					if (temp.has("count")) {
						foodNum = temp.getString("count");
					}
					String zsBussOrderJson = jsonArray.getString(i);
					ZsBussOrder zsBussOrder = JSON.parseObject(zsBussOrderJson,
							ZsBussOrder.class);
					zsBussOrder.setFoodName(foodName);
					zsBussOrder.setFoodNum(foodNum);
					zsBussOrder.setFoodImage(foodUrl);
					orderList.add(zsBussOrder);
				}
				//增加滑动（列表刷新后滚动条滑动）
				pListView.getRefreshableView().smoothScrollBy(-1, 10);
			} else {
				// An empty page says "no more data" when rows are already shown and "no data"
				// otherwise; after GetDataTask's clear it is always "no data".
				if (orderList != null && orderList.size() > 0) {
					Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			// A parse failure, including the "" left by a failed response, gives the same two
			// toasts as an empty page.
			e.printStackTrace();
			LogUtil.e(TAG,e.toString());
			if (orderList != null && orderList.size() > 0) {
				Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Does nothing when no user is logged in. The body carries userId when non-blank, the imei
	 * (looked up again if the cached one is blank) and the order id. Code "1000" sends
	 * DELETE_SUCCESS to mHandler; any other code, a missing code or an error callback sends
	 * DELETE_FAILURE.
	 */
	private void deleteOrder(String id) {
		if (muser != null) {
			String ip = commonFields.getURL("URL_ORDER_DELETE");
			
			JSONObject jsonObject = new JSONObject();
			try {
				if (StringUtil
						.isNotBlank(muser.getUserId())) {
					jsonObject.put("userId",
							muser.getUserId());
				}

				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					jsonObject.put("imei",
							CommonFields.getImei(mContext));
				}
				jsonObject.put("id", id);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The request is sent even if building the body threw part way, carrying only the
			// fields added before that.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(mContext,ip, commonFields.entityBreak(jsonObject),
					"application/json", new HttpResponseHandler(mContext, null) {

						@Override
						public void success(JSONObject response) {
							try {
								String result=response.getString("code");
								if("1000".equals(result)){
									mHandler.sendEmptyMessage(DELETE_SUCCESS);
								}else{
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
	//订单提交
	private void submitOrder(String id) {
		// Same shape as deleteOrder, but the order is wrapped in a nested "order" object with
		// status "1" and a lowercase "userid". Code "1000" sends SUBMIT_SUCCESS, everything else
		// SUBMIT_FAILURE.
		if (muser != null) {
			String ip = commonFields.getURL("URL_SAVE_ORDER");
			
			JSONObject jsonObject = new JSONObject();
			JSONObject orderJson=new JSONObject();
			try {
				if (StringUtil
						.isNotBlank(muser.getUserId())) {
					jsonObject.put("userId",
							muser.getUserId());
				}

				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					jsonObject.put("imei",
							CommonFields.getImei(mContext));
				}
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
			client.post(mContext,ip, commonFields.entityBreak(jsonObject),
					"application/json", new HttpResponseHandler(mContext, null) {

						@Override
						public void success(JSONObject response) {
							try {
								String result=response.getString("code");
								if("1000".equals(result)){
									mHandler.sendEmptyMessage(SUBMIT_SUCCESS);
								}else{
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
	 * Turns the four result codes from the HTTP callbacks into UI work.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//删除成功
			case DELETE_SUCCESS:
				try {
					// The dialog is left open here; the reload's onPostExecute dismisses it in its
					// finally block.
					startIndex = 0;
					new GetDataTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				//删除失败
			case DELETE_FAILURE:
				try {
					dialog.dismiss();
					Toast.makeText(mContext, "删除订单失败!", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				//提交成功
			case SUBMIT_SUCCESS:
				try {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(mContext, OrderManageActivity.class);
					// Opens OrderManageActivity with currentFragmentType "1" and finishes this
					// activity, so Back does not return to the search results.
					intent.putExtra("currentFragmentType", "1");
					startActivity(intent);
					getActivity().finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
				//提交失败
			case SUBMIT_FAILURE:
				try {
					dialog.dismiss();
					Toast.makeText(mContext, "提交订单失败!", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Full reload: fetches the page at startIndex and replaces orderList with it.
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		private	String responseText;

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
			// The body asks for status "0" only, type "1", the keyword as name and the current
			// page. If any step throws, responseText stays unset and null is returned.
			try {
				String ip = commonFields.getURL("URL_SEARCH");
				JSONObject jsonPara = new JSONObject();
				if (muser != null
						&& StringUtil.isNotBlank(muser.getUserId() + "")) {
					jsonPara.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				jsonPara.put("name", keywords);
				JSONArray statuses=new JSONArray();
				statuses.put("0");
				jsonPara.put("statuses", statuses);
				jsonPara.put("pageIndex",startIndex);
				jsonPara.put("pageSize",pageSize);
				jsonPara.put("type","1");
				responseText = HttpClientUtil
						.httpClientPost(
								ip,
								commonFields
										.entityBreak(jsonPara));
				this.publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reset first so that a response without code "1000" leaves "" and initData reports no
			// data.
			orderListContentString="";
			try {
					JSONObject jsonObject = new JSONObject(result);
					if("1000".equals(jsonObject.getString("code"))){
						refrush(jsonObject);
						orderListContentString=(jsonObject.getJSONObject("data")).getString("orderList");
					}
					// Cleared even when the code is not "1000", so a failed refresh empties the
					// list instead of keeping the old rows.
					orderList.clear();
					initData();
			} catch (Exception e) {
				// An unparsable result that StringUtil.isNotBlank rejects, such as none at all,
				// gets the network-error toast; anything else gets "no data".
				if (StringUtil.isNotBlank(result)) {
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "刷新页面出错，请检查网络重试！", Toast.LENGTH_SHORT).show();
				}
				e.printStackTrace();
			}finally{
				// Runs on every outcome: it closes the dialog, redraws the list and ends the
				// pull-to-refresh animation.
				dialog.dismiss();
				toDoFragmentAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}
		}

	}
	
	/**
	 * Pull-up paging: sends the same request as GetDataTask with the already advanced startIndex
	 * and appends the rows.
	 */
	private class GetMoreDataTask extends AsyncTask<String, Integer, String> {
		private	String responseText;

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
				String ip = commonFields.getURL("URL_SEARCH");
				JSONObject jsonPara = new JSONObject();
				if (muser != null
						&& StringUtil.isNotBlank(muser.getUserId() + "")) {
					jsonPara.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				jsonPara.put("name", keywords);
				JSONArray statuses=new JSONArray();
				statuses.put("0");
				jsonPara.put("statuses", statuses);
				jsonPara.put("pageIndex",startIndex);
				jsonPara.put("pageSize",pageSize);
				jsonPara.put("type","1");
				responseText = HttpClientUtil
						.httpClientPost(
								ip,
								commonFields
										.entityBreak(jsonPara));
				this.publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			orderListContentString="";
			try {
				
					JSONObject jsonObject = new JSONObject(result);
					if("1000".equals(jsonObject.getString("code"))){
						refrush(jsonObject);
						orderListContentString=(jsonObject.getJSONObject("data")).getString("orderList");
					}
					// No clear here, so the new page is appended after the rows already shown.
					initData();
			} catch (Exception e) {
				// Every failure here, network or parsing, shows "no more data".
				Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}finally{
				// A page that failed to load is asked for again by the next pull-up.
				if ("".equals(orderListContentString)) {
					// E.g. a failed pull-up from 10 to 20 drops startIndex back to 10, so the next
					// pull-up asks for 20 again. A successful but empty page ("[]") is not rolled
					// back.
					startIndex = startIndex - pageSize;
				}
				dialog.dismiss();
				toDoFragmentAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}
		}

	}
		/**
	 * 刷新头部的状态总量栏
	 * @param jsonObject
	 */
	private void refrush(JSONObject jsonObject){
		// Counts default to "0" when their key is missing. They are read from the top level of the
		// response, not from its data object.
		try{
			String todoCount= "0";
			String onwayCount="0";
			String finishCount="0";
			if (jsonObject.has("noStartCount")) {
				todoCount= jsonObject.getString("noStartCount");
				// Counts of 100 or more are shown as "99+", e.g. 150 becomes "99+" while 42 stays
				// "42".
				if((Integer.parseInt(StringUtil.dealEmpty(todoCount))>=100)){
					todoCount = "99+";
				}
			}
			if (jsonObject.has("startingCount")) {
				onwayCount = jsonObject.getString("startingCount");
				if((Integer.parseInt(StringUtil.dealEmpty(onwayCount))>=100)){
					onwayCount = "99+";
				}
			}
			if (jsonObject.has("endCount")) {
				finishCount = jsonObject.getString("endCount");
				if((Integer.parseInt(StringUtil.dealEmpty(finishCount))>=100)){
					finishCount = "99+";
				}
			}
			// Pushed to the search activity through a static method, so it updates whichever
			// screen that method refers to.
			SearchResultManageActivity.refrush(todoCount, onwayCount, finishCount);
		}catch (Exception e) {
			// A count that is not a number throws here, and the header is then left unchanged for
			// this response.
			e.printStackTrace();
			LogUtil.e(TAG,e.toString());
		}
	}
}
