/*
 * Shows the in-progress orders that match the search keyword held by SearchResultManageActivity,
 * loaded page by page from the search endpoint. onCreate captures the context, device id, current
 * user, a progress dialog and the keyword, and onCreateView wires the list, adapter and pull
 * gestures and then starts the first load. Pull-down resets startIndex and runs GetDataTask, which
 * replaces the rows. Pull-up advances startIndex and runs GetMoreDataTask, which appends rows.
 * Both tasks store the response's order array in orderListContentString, which initData parses
 * into orderList, and push the order counts to the host activity through refrush.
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
import com.garbedor.expiredfoodcommon.activity.SearchResultManageActivity;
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

/**
 * 搜索 进行中订单
 */
public class SearchOrderOnWayFragment extends Fragment{
	
	private final static String TAG = "SearchOrderOnWayFragment";
	private OrderListAdapter orderListAdapter;
	private PullToRefreshListView pListView;
	/**
	 * Passed to OrderListAdapter at construction; the tasks change it and then call
	 * notifyDataSetChanged so the list redraws.
	 */
	private ArrayList<ZsBussOrder> orderList = new ArrayList<ZsBussOrder>();
	private CommonFields commonFields;
	private String imei;
	private User muser;
	private Dialog dialog;
	private Context mContext;
	/**
	 * Reset to "" at the start of each onPostExecute and filled only on a "1000" response, so ""
	 * afterwards means no order array came back.
	 */
	private String orderListContentString;
	/**
	 * startIndex is sent as pageIndex and moves in steps of pageSize, for example 0, 10, 20 over
	 * two pull-ups; pull-down puts it back to 0.
	 */
	private int startIndex = 0,pageSize = 10;//查询条数
	private String keywords = "";
	private ImageView nodata_iv;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonFields = CommonFields.getInstance(getActivity());
		mContext = getActivity();
		imei = CommonFields.getImei(mContext);
		muser  = SystemHelper.currentUser;
		// Created once and shared by both tasks, whose onPreExecute shows it only if it is not
		// already showing.
		dialog = ProgressDialog.showProgressDialog(mContext,"数据加载中", false, null);
		// Read once, so every later refresh or page load searches the same keyword.
		keywords = SearchResultManageActivity.keyWords;

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_todo, container, false);
		pListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
		nodata_iv = (ImageView) view.findViewById(R.id.nodata);

		pListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				//点击进入详细信息页面		
				Intent intent = new Intent();
				// Status "5" or "6" opens TrackActivity and any other status opens
				// OnWayDetailOrderActivity; both receive the tapped order under "orderObj".
				if("5".equals(orderList.get(position).getStatus())||"6".equals(orderList.get(position).getStatus())){
					intent.setClass(mContext, TrackActivity.class);
					}else{

						intent.setClass(mContext, OnWayDetailOrderActivity.class);
					}

				intent.putExtra("orderObj", orderList.get(position));
				startActivity(intent);
				getActivity().overridePendingTransition(0, 0);
			}
		});
		
	
		orderListAdapter = new OrderListAdapter(mContext, orderList);
		pListView.setAdapter(orderListAdapter);
		pListView.setOnRefreshListener(onRefreshListener);
		//调用查询方法
		if(StringUtil.isNotBlank(keywords)){
			new GetDataTask().execute();
		}else{
			Toast.makeText(getActivity(), "暂无您搜索数据！", Toast.LENGTH_SHORT).show();
		}
		
		return view;
	}
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        	// Pull-down always restarts from the first page; GetDataTask clears the old rows
        	// before parsing.
        	startIndex = 0;
        	new GetDataTask().execute();
        }
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        	//上拉的时候尝试刷新
        	startIndex += pageSize;
			new GetMoreDataTask().execute();

        }
    };
    
	/**
	 * Parses orderListContentString as a JSON array. For each element it reads name, picUrl and
	 * count (each "" when absent), maps the whole element to ZsBussOrder with fastjson, sets those
	 * three fields and appends it. An empty array, or an unparseable string such as "" after a
	 * non-"1000" response, shows "no more data" when rows already exist and "no data" otherwise.
	 */
	private void initData() {
		try {

				JSONArray orderListJSONArray = new JSONArray(orderListContentString);
				
				if(orderListJSONArray.length()>0){
					for (int i = 0; i < orderListJSONArray.length(); i++) {
						JSONObject temp = (JSONObject)orderListJSONArray.get(i);
						String foodName = "";
						String foodUrl = "";
						String foodNum = "";
						// 取名称
						if(temp.has("name")){
							foodName =    temp.getString("name");
						}
						// 取图片
						if(temp.has("picUrl")){
							foodUrl = temp.getString("picUrl");
						}
						// 取数量
						if(temp.has("count")){
							foodNum = temp.getString("count");
						}

						String zsBussOrderJSON = orderListJSONArray.getString(i);
						ZsBussOrder zsBussOrder = JSON.parseObject(zsBussOrderJSON,ZsBussOrder.class);
						zsBussOrder.setFoodName(foodName);
						zsBussOrder.setFoodNum(foodNum);
						zsBussOrder.setFoodImage(foodUrl);
						
						orderList.add(zsBussOrder);
					}
					pListView.getRefreshableView().smoothScrollBy(-1, 10);
				}else{
					if(orderList!=null&&orderList.size()>0){
						Toast.makeText(mContext,"暂无更多数据！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext,"暂无数据！", Toast.LENGTH_SHORT).show();
					}
				}
			
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
			if(orderList!=null&&orderList.size()>0){
				Toast.makeText(mContext,"暂无更多数据！", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext,"暂无数据！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Reads the three counts, each defaulting to "0", and caps any value of 100 or more as "99+":
	 * 150 becomes "99+" and 99 stays "99". The results go to the static
	 * SearchResultManageActivity.refrush. A count that parseInt rejects throws into the catch, so
	 * nothing is pushed for that response.
	 */
	private void refrush(JSONObject jsonObject){
		try {
			String todo = "0";
			String going = "0";
			String done = "0";
			if(jsonObject.has("noStartCount")){//待进行订单数
				todo = jsonObject.getString("noStartCount");
				if(Integer.parseInt(StringUtil.dealEmpty(todo))>=100){
					todo = "99+";
				}
			}
			if(jsonObject.has("startingCount")){//进行中
				going = jsonObject.getString("startingCount");
				if(Integer.parseInt(StringUtil.dealEmpty(going))>= 100){
					going = "99+";
				}
			}
			if(jsonObject.has("endCount")){//已完成
				done = jsonObject.getString("endCount");
				if(Integer.parseInt(StringUtil.dealEmpty(done))>= 100){
					done = "99+";
				}
			}
			
			SearchResultManageActivity.refrush(todo,going,done);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
	}
	/**
	 * Loads the first page for startIndex and replaces the current rows with it.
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
			try {
				// 得到访问的地址
				String ip = commonFields.getURL("URL_SEARCH");
				JSONObject jsonPara = new JSONObject();
				if(muser!=null&&StringUtil.isNotBlank(muser.getUserId()+"")){
					jsonPara.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				jsonPara.put("name", keywords);
				// GetMoreDataTask builds the same statuses and parameters, so the two requests
				// must be changed together.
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
				
				// Any failure is swallowed here, so responseText stays null and onPostExecute handles
				// the null result.
				this.responseText = HttpClientUtil.httpClientPost(ip, commonFields.entityBreak(jsonPara));
				publishProgress(0);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			orderListContentString = "";

			try {
				dialog.dismiss();
				// A non-blank result that fails to parse shows the no-data toast; any other
				// failure shows the network-error toast.
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				if("1000".equals(code)){
					refrush(jsonObject);
					orderListContentString = jsonObject.getJSONObject("data").getString("orderList");
				}
				// Runs whether or not the code was "1000". With any other code the list is
				// emptied, and initData then fails on "" and shows "no data".
				orderList.clear();
				initData();
			} catch (Exception e) {
				if(StringUtil.isNotBlank(result)){
					Toast.makeText(mContext,"暂无数据！", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mContext,"刷新页面出错，请检查网络重试！", Toast.LENGTH_SHORT).show();
				}
				e.printStackTrace();
			} 
			finally {
				// Runs after success and after any exception. It hides the dialog, redraws the
				// adapter and ends the pull-to-refresh state, so the list never stays stuck
				// refreshing.
				dialog.dismiss();
				orderListAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}

		}

	}
	/**
	 * Sends the same request as GetDataTask with the advanced startIndex, and does not clear
	 * orderList, so the new page is appended.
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
			try {
				// 得到访问的地址
				String ip = commonFields.getURL("URL_SEARCH");

				JSONObject jsonPara = new JSONObject();
				if(muser!=null&&StringUtil.isNotBlank(muser.getUserId()+"")){
					jsonPara.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				jsonPara.put("name", keywords);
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
				//json 转化为实体
				this.responseText = HttpClientUtil.httpClientPost(ip, commonFields.entityBreak(jsonPara));
				publishProgress(0);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			orderListContentString = "";

			try {
				dialog.dismiss();
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("code");
				if("1000".equals(code)){
					//刷新头部数据
					refrush(jsonObject);
					orderListContentString = jsonObject.getJSONObject("data").getString("orderList");
				}
				// orderList is not cleared here, so parsed rows are added after the existing ones.
				initData();
			} catch (Exception e) {
				// Every failure here, including a network error, shows only the no-more-data
				// toast.
				Toast.makeText(mContext,"暂无更多数据！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} 
			finally {
				// A page that failed to load is asked for again by the next pull-up.
				if ("".equals(orderListContentString)) {
					// Example: a pull-up moves startIndex from 0 to 10, the response code is not
					// "1000", and the string stays "", so startIndex returns to 0. A "1000"
					// response with an empty array sets the string to "[]", so the advance is
					// kept.
					startIndex = startIndex - pageSize;
				}
				dialog.dismiss();
				//刷新数据
				orderListAdapter.notifyDataSetChanged();
				pListView.onRefreshComplete();
			}

		}

	}

}
