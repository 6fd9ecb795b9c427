/*
 * Shows the orders that match a search keyword and have status 7 or 8, as a pull-to-refresh list.
 * Pages come from the URL_SEARCH endpoint through two AsyncTasks: GetDataTask replaces the rows
 * and GetMoreDataTask appends to them. Both parse the reply in initData into the orderList that
 * the adapter also reads. The shared startIndex offset is reset by pull-down and advanced by
 * pull-up, and each reply with code 1000 also pushes three order counts to
 * SearchResultManageActivity. Deletes raised by the adapter go to URL_ORDER_DELETE, and mHandler
 * answers a success by reloading the first page, with one progress dialog shared by every request.
 */
package com.garbedor.expiredfoodcommon.fragment;

import android.app.Dialog;
import android.content.Context;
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
import com.garbedor.expiredfoodcommon.activity.SearchResultManageActivity;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchOrderFinishedFragment extends Fragment {

	private FinishedOrderListAdapter finishedOrderListAdapter;
	private PullToRefreshListView pListView;
	private String imei;
	private User muser;
	private CommonFields commonFields;
	private ImageView nodata_iv;
	/**
	 * The same list instance is handed to the adapter, so it is only cleared and appended to,
	 * never reassigned, or the list view would stop seeing new rows.
	 */
	private ArrayList<ZsBussOrder> orderList = new ArrayList<ZsBussOrder>();
	/**
	 * Raw JSON array text of the last page; it is reset to "" before each parse and stays "" when
	 * the reply lacks code 1000 or cannot be read, which GetMoreDataTask uses to undo its page
	 * step.
	 */
	private String orderListContentString;
	/**
	 * Row offset sent as pageIndex; it moves in steps of pageSize, so after two pull-ups from a
	 * fresh load it is 0 + 10 + 10 = 20.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	private Context mContext;
	/**
	 * Built once in onCreate and shared by both loading tasks and deleteOrder, which is why each
	 * one shows it only when it is not already showing.
	 */
	private Dialog dialog;
	private static final int DELETE_SUCCESS = 0;
	private static final int DELETE_FAILURE = 1;
	private static final String TAG = "SearchOrderFinishedFragment";
	private String keywords = "";

	/** 创建Fragment时被调用，初始化字段 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonFields = CommonFields.getInstance(getActivity());
		mContext = getActivity();
		imei = CommonFields.getImei(mContext);
		muser = SystemHelper.currentUser;
		dialog = ProgressDialog.showProgressDialog(mContext, "数据加载中", false,
				null);
		// Read once here from the activity's static field, so a keyword changed later is not seen
		// until the fragment is created again.
		keywords = SearchResultManageActivity.keyWords;
	}

	/** Fragment创建View后执行的方法 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_todo, container, false);
		nodata_iv = (ImageView) view.findViewById(R.id.nodata);
		pListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_listview);
		pListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// 点击item事件
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// 跳转订单跟踪界面
						Intent intent = new Intent(mContext,TrackActivity.class);
						// Assumes the clicked position indexes orderList directly; the order
						// object goes into the intent whole, so ZsBussOrder must be Serializable
						// or Parcelable for this putExtra to compile.
						intent.putExtra("orderObj", orderList.get(position));
						startActivity(intent);
						getActivity().overridePendingTransition(0, 0);
					}
				});
		// 给ListView添加Adapter
		finishedOrderListAdapter = new FinishedOrderListAdapter(mContext,
				orderList);
		pListView.setAdapter(finishedOrderListAdapter);
		// 下拉刷新、上滑加载的监听
		pListView.setOnRefreshListener(onRefreshListener);
		// The adapter only reports the order id; the delete request and the reload after it both
		// happen in this fragment.
		finishedOrderListAdapter
				.setOnOrderDeleteLister(new FinishedOrderListAdapter.OrderDeleteLister() {
					@Override
					public void delete(String id) {
						deleteOrder(id);
					}
				});
		// With a blank keyword no request is made, so the list stays empty and the dialog built in
		// onCreate is never shown.
		if (StringUtil.isNotBlank(keywords)) {
			new GetDataTask().execute();
		} else {
			Toast.makeText(getActivity(), "暂无您搜索数据！", Toast.LENGTH_SHORT).show();
		}
		return view;
	}

	/** 下拉刷新、上滑加载  手释放后执行 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts at the first page, and GetDataTask then clears the old
			// rows before adding the new ones.
			startIndex = 0;
			new GetDataTask().execute();

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The offset is moved before the request is built, so the task reads the new value
			// when it sends pageIndex.
			startIndex = startIndex + pageSize;
			new GetMoreDataTask().execute();

		}
	};

	/**从后台获取数据时执行
	 * GetMoreDataTask与GetDataTask的不同就是GetDataTask把旧数据清空了
	 */
	private class GetDataTask extends AsyncTask<String, Integer, String> {
		private String responseText;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// show can throw when the host window is gone, so the check and the call are
				// guarded to keep the task running.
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
				String ip = null;
				ip = commonFields.getURL("URL_SEARCH");
				JSONObject jsonPara = new JSONObject();
				if (muser != null
						&& StringUtil.isNotBlank(muser.getUserId() + "")) {
					jsonPara.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				jsonPara.put("name", keywords);
				// The filter is sent as a JSON array of status strings; both paging tasks send the
				// same two values and the same type.
				JSONArray statuses = new JSONArray();
				statuses.put("7");
				statuses.put("8");
				jsonPara.put("statuses", statuses);
				jsonPara.put("pageIndex", startIndex);
				jsonPara.put("pageSize", pageSize);
				jsonPara.put("type", "1");
				// If this call throws, responseText stays null and onPostExecute receives null.
				responseText = HttpClientUtil.httpClientPost(ip,
						commonFields.entityBreak(jsonPara));
				publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// Clearing first means a reply without code 1000, or one that cannot be parsed, leaves
			// "" and not the previous page's text.
			orderListContentString = "";
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// Counts are read from the top-level object, while the order rows sit under
				// data.orderList.
				if ("1000".equals(jsonObject.getString("code"))) {
					refrush(jsonObject);
					orderListContentString = jsonObject.getJSONObject("data")
							.getString("orderList");
				}
				// Rows are cleared only once the reply has parsed as JSON; if parsing throws, the
				// list keeps its previous rows. With a code other than 1000 the list is cleared,
				// and initData, given "", ends in its no-data toast.
				orderList.clear();
				initData();
			} catch (Exception e) {
				Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				dialog.dismiss();
				// Runs on every outcome, so the dialog closes and the pull-to-refresh spinner
				// stops even after an error.
				finishedOrderListAdapter.notifyDataSetChanged();
				// 调用onRefreshComplete告诉下拉刷新控件数据已经加载完成
				pListView.onRefreshComplete();
			}
		}
	}

	/** 上滑加载更多 */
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
				String ip = null;
				ip = commonFields.getURL("URL_SEARCH");
				JSONObject jsonPara = new JSONObject();
				if (muser != null
						&& StringUtil.isNotBlank(muser.getUserId() + "")) {
					jsonPara.put("userid", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					jsonPara.put("imei", imei);
				}
				jsonPara.put("name", keywords);
				JSONArray statuses = new JSONArray();
				statuses.put("7");
				statuses.put("8");
				jsonPara.put("statuses", statuses);
				jsonPara.put("pageIndex", startIndex);
				jsonPara.put("pageSize", pageSize);
				jsonPara.put("type", "1");
				responseText = HttpClientUtil.httpClientPost(ip,
						commonFields.entityBreak(jsonPara));
				publishProgress(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			orderListContentString = "";
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				if ("1000".equals(jsonObject.getString("code"))) {
					refrush(jsonObject);
					orderListContentString = jsonObject.getJSONObject("data")
							.getString("orderList");
				}
				// A reply whose orderList is "[]" is not "", so the offset is not stepped back,
				// and initData shows the no-more-data toast because rows are already held.
				initData();
			} catch (Exception e) {
				Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			} finally {
				// A page that failed to load is asked for again by the next pull-up.
				if ("".equals(orderListContentString)) {
					startIndex = startIndex - pageSize;
				}
				dialog.dismiss();
				finishedOrderListAdapter.notifyDataSetChanged();
				// 调用onRefreshComplete告诉下拉刷新控件数据已经加载完成
				pListView.onRefreshComplete();
			}
		}
	}

	/**初始化订单列表数据 */
	private void initData() {
		try {
			// Given "" this constructor throws, so a missing page ends in the catch below rather
			// than in the empty-array branch.
			JSONArray jsonArray = new JSONArray(orderListContentString);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject temp = (JSONObject) jsonArray.get(i);
					// 从JSONObject中获取食物名称、图片地址和数量
					String foodName = "";
					String foodUrl = "";
					String foodNum = "";
					if (temp.has("name")) {
						foodName = temp.getString("name");
					}
					if (temp.has("picUrl")) {
						foodUrl = temp.getString("picUrl");
					}
					if (temp.has("count")) {
						foodNum = temp.getString("count");
					}
					// Each element is read twice: fastjson maps the whole object onto ZsBussOrder,
					// then name, picUrl and count, each defaulting to "" when absent, are copied
					// into the food fields.
					String zsBussOrderJson = jsonArray.getString(i);
					ZsBussOrder zsBussOrder = JSON.parseObject(
							zsBussOrderJson, ZsBussOrder.class);

					zsBussOrder.setFoodName(foodName);
					zsBussOrder.setFoodNum(foodNum);
					zsBussOrder.setFoodImage(foodUrl);
					orderList.add(zsBussOrder);

				}
				pListView.getRefreshableView().smoothScrollBy(-1, 10);
			} else {
				// The toast depends on the rows already held: with rows from earlier pages it
				// reports no more data, otherwise no data at all.
				if (orderList != null && orderList.size() > 0) {
					Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
			if (orderList != null && orderList.size() > 0) {
				Toast.makeText(mContext, "暂无更多数据！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, "暂无数据！", Toast.LENGTH_SHORT).show();
			}
		}

	}
	/** 删除订单 */
	private void deleteOrder(final String id) {
		String ip = null;
		// Without a current user nothing is sent and no dialog is shown.
		if (muser != null) {
			ip = commonFields.getURL("URL_ORDER_DELETE");
			JSONObject jsonObject = new JSONObject();
			try {
				if (StringUtil.isNotBlank(muser.getUserId()))
					jsonObject.put("userId", muser.getUserId());
				// The imei read in onCreate is sent when it is not blank; otherwise it is read
				// again from CommonFields.
				if (StringUtil.isNotBlank(imei)) {
					jsonObject.put("imei", imei);
				} else {
					// 传递手机串号
					jsonObject.put("imei", CommonFields.getImei(mContext));
				}
				jsonObject.put("id", id);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The request is sent after the try block, so it goes out with whatever fields were
			// set by then; its result arrives through HttpResponseHandler and is turned into a
			// message for mHandler.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(mContext, ip, commonFields.entityBreak(jsonObject),
					"application/json", new HttpResponseHandler(mContext,null) {
						@Override
						public void success(JSONObject jsonObject) {
							try {
								String result = jsonObject.getString("code");
								if ("1000".equals(result)) {
									// A successful delete reloads the first page with GetDataTask.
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

	/** 处理删除订单的结果 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler is bound to the looper of the thread that creates the fragment, and
			// these cases call AsyncTask.execute and Toast from it.
			switch (msg.what) {
			case DELETE_SUCCESS:
				try {
					// The dialog stays up here; GetDataTask finds it already showing in
					// onPreExecute and closes it once the first page is back.
					startIndex = 0;
					new GetDataTask().execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// After the toast this case runs on into default, which only breaks.
			case DELETE_FAILURE:
				try {
					dialog.dismiss();
					Toast.makeText(mContext, "删除订单失败!", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			default:
				break;
			}
		};
	};

	/**刷新顶部跟踪数量 */
	private void refrush(JSONObject jsonObject) {
		try {
			// Each count defaults to "0" when its key is missing, and a value of 100 or more is
			// shown as "99+", so "150" becomes "99+" while "42" is passed as is.
			String todoCount = "0";
			String onwayCount = "0";
			String finishCount = "0";
			if (jsonObject.has("noStartCount")) {
				todoCount = jsonObject.getString("noStartCount");
				if (Integer.parseInt(StringUtil.dealEmpty(todoCount)) >= 100) {
					todoCount = "99+";
				}
			}
			if (jsonObject.has("startingCount")) {
				onwayCount = jsonObject.getString("startingCount");
				if (Integer.parseInt(StringUtil.dealEmpty(onwayCount)) >= 100) {
					onwayCount = "99+";
				}
			}
			if (jsonObject.has("endCount")) {
				finishCount = jsonObject.getString("endCount");
				if (Integer.parseInt(StringUtil.dealEmpty(finishCount)) >= 100) {
					finishCount = "99+";
				}
			}
			// If any count fails to parse as an integer, the catch skips this call and the
			// activity keeps its old counts.
			SearchResultManageActivity.refrush(todoCount, onwayCount, finishCount);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, e.toString());
		}
	}
}
