/*
 * Shows the full record of one expired-food disposal order and lets the user delete it. onCreate
 * reads the order passed in the intent, binds the views in initView, then getOrderDetail posts the
 * order id to the server. A successful reply is kept in resultJsonObject, and message 1 on
 * mHandler makes fillOrderInfo fill each collapsible section from it. Most sections are filled
 * only when the order status is "8" and hidden otherwise, while the request unit and the food list
 * are filled for any status. One shared click listener toggles sections, starts video playback or
 * calls deleteOrder, and network replies reach the UI as mHandler messages that dismiss the shared
 * progress dialog and act on the result.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已完成的订单详情
 */
public class FinishedOrderDetailActivity extends Activity {
	//采运单位
	private LinearLayout order_detail_collect_entp_index_ll;//单位标题点击区域
	private LinearLayout order_detail_collect_entp_contail_ll;//下拉内容区域
	private ImageView order_detail_collect_entp_index;//展开闭合指示器
	private TextView order_detail_collect_entp_name;//单位名称
	private TextView order_detail_collect_entp_chargeman;//单位负责人
	private TextView order_detail_collect_entp_chargeman_tel;//单位负责人电话
	private TextView order_detail_collect_entp_collector;//押运员
	private TextView order_detail_collect_entp_collector_tel;//押运员电话
	//采运车辆
	private LinearLayout order_detail_collect_car_root;//采运车辆根标签
	private LinearLayout order_detail_collect_car_info_index_ll;//车辆信息标题点击区域
	private LinearLayout order_detail_collect_car_info_contair_ll;//车辆信息内容区域
	private ImageView order_detail_collect_car_info_index;//展开闭合指示器
	/**
	 * Receives the planned time formatted as yyyy-MM-dd, and only when the order status is "8".
	 */
	private TextView order_detail_collect_car_info_time;//允运时间
	//现场情况
	private LinearLayout order_detail_scene_root;//整个根标签
	private LinearLayout order_detail_scene_index_ll;//点击区域
	private LinearLayout order_detail_scene_contail_ll;//内容区域
	private LinearLayout order_detail_scene_gallery;//图片画廊
	private ImageView order_detail_scene_index;//展开闭合指示器
	private TextView order_detail_scene_packing;//包装类型
	private TextView order_detail_scene_deal_way;//处理方式
	private TextView order_detail_scene_remarks;//备注
	private ImageView order_detail_scene_video;//视频资料
	//处理单位
	private LinearLayout order_detail_deal_entp_root;//处理单位根标签
	private LinearLayout order_detail_deal_entp_index_ll;//单位标题点击区域
	private LinearLayout order_detail_deal_entp_contail_ll;//下拉内容区域
	private LinearLayout order_detail_deal_entp_sign_contair_ll;//处理单位电子签名标签
	private ImageView order_detail_deal_entp_index;//展开闭合指示器
	private ImageView order_detail_deal_entp_sign;//电子签名
	private TextView order_detail_deal_entp_name;//单位名称
	private TextView order_detail_deal_entp_chargeman;//单位负责人
	private TextView order_detail_deal_entp_chargeman_tel;//单位负责人电话
	//处理结果
	private LinearLayout order_detail_deal_result_root;//处理结果根标签
	private LinearLayout order_detail_deal_result_index_ll;//处理结果标题点击区域
	private LinearLayout order_detail_deal_result_contail_ll;//处理结果内容区域
	private LinearLayout order_detail_deal_result_gallery;//图片区域
	private ImageView order_detail_deal_result_index;//展开闭合指示器
	private TextView order_detail_deal_result_description;//处理结果说明
	private ImageView order_detail_deal_result_video;//处理结果视频
	//监督单位
	private LinearLayout order_detail_supervion_dept_root;//监管单位根标签
	private LinearLayout order_detail_supervion_dept_index_ll;//监督单位标题点击区域
	private LinearLayout order_detail_supervision_dept_contail_ll;//监督单位内容区域
	private ImageView order_detail_supervion_dept_index;//监督单位展开闭合指示器
	private TextView order_detail_supervision_dept_name;//监督单位名称
	private TextView order_detail_supervision_dept_chargeman;//监督单位负责人
	private TextView order_detail_supervision_dept_chargeman_tel;//监督单位负责人电话
	//申请单位
	private LinearLayout order_detail_request_entp_index_ll;//申请单位点击区域
	private LinearLayout order_detail_request_entp_contair_ll;//申请单位内容区域
	private ImageView order_detail_request_entp_index;//申请单位展开闭合指示器
	private TextView order_detail_request_entp_parent_entp;//上级单位名称
	private TextView order_detail_request_entp_parent_entp_chargeman;//上级单位负责人
	private TextView order_detail_request_entp_parent_entp_chargeman_tel;//上级单位负责人电话
	private TextView order_detail_request_entp_name;//申请单位名称
	private TextView order_detail_request_entp_chargeman;//申请经办人
	private TextView order_detail_request_entp_chargeman_tel;//申请经办人电话
	private TextView order_detail_request_entp_address;//待处理地址
	//过期食品列表
	private FrameLayout order_detail_food_list_contair_fl;//过期食品列表容器
	private LinearLayout order_detail_food_list_index_ll;//点击区域
	private LinearLayout order_detail_food_list_contair_ll;//列表区域
	private ImageView order_detail_food_list_index;//展开闭合指示
	/**
	 * Hidden in initView when the current role id is "20"; when tapped it calls deleteOrder with
	 * orderId.
	 */
	private TextView finished_detail_delete;//删除订单
	//其他
	private TextView order_detail_food_item_name;
	private TextView order_detail_food_item_state;
	private TextView order_detail_food_item_num;
	private TextView order_detail_food_item_weight;
	private TextView order_detail_food_item_time;
	private LinearLayout order_detail_food_item_gallery;
	private TextView title_middle_title;//标题
	private LinearLayout title_left_ll;//返回按钮
	private LinearLayout title_right_ll;//更多按钮
	private TextView title_right_tv;//右侧按钮文字
	//其他
	private User muser = null;
	private String imei;
	private LayoutInflater myInflater;
	private String orderDetailString = "";
	private String orderId = ""; 
	/**
	 * Set only when the detail reply has code "1000", before message 1 is sent, so fillOrderInfo
	 * can read it on the handler's thread.
	 */
	private JSONObject resultJsonObject;//返回的数据
	/**
	 * First holds the order passed in the intent, which supplies the id to fetch; fillOrderInfo
	 * then replaces it with the order parsed from the reply.
	 */
	private ZsBussOrder zsBussOrder;//过期食品订单
	private CommonFields commonFields;//公共对象
	//电子签名URL
	private String signUrl = "";
	/**
	 * Chooses between playing the handling-result video at once (true) and asking getToken first
	 * (false); nothing in this class changes it from true.
	 */
	private boolean isPublic = true;
	/**
	 * Filled by fillOrderInfo from the handleFiles entry of type "mp4"; read by the video click
	 * and by getToken's success path. Stays empty when there is no such entry, which keeps the
	 * video button hidden.
	 */
	private String dealResultVideoUrl = "";
	/**
	 * One progress dialog shared by all three requests; each request shows it if it is not already
	 * showing, and mHandler dismisses it.
	 */
	private Dialog dialog;
	
	//定义消息处理常量
	private static final int DELETE_SUCCESS = 2;//删除成功
	private static final int DELETE_FAILURE = 3;//删除失败
	/**
	 * Message codes 0 (dismiss only) and 1 (fill the page) are used as plain numbers in mHandler,
	 * so new codes must avoid 0 to 5.
	 */
	private static final int TOKEN_SUCCESS = 4;//获取TOKEN成功
	private static final int TOKEN_FAILURE = 5;//获取TOKEN失败
	
	/**
	 * Order matters here: the layout must be set before initView, because findViewById returns
	 * views only from the inflated layout. The "orderObj" extra must be a serialized ZsBussOrder;
	 * without it zsBussOrder is null and reading its id throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ExitApp so the app-wide exit can close this screen; onDestroy removes it
		// again.
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		// Read once here; each request falls back to reading it again when this value is blank.
		imei = CommonFields.getImei(this);
		myInflater = this.getLayoutInflater();
		setContentView(R.layout.activity_finished_order_detail);
		muser = SystemHelper.currentUser;
		initView();
		zsBussOrder = (ZsBussOrder) getIntent().getSerializableExtra("orderObj");
		// The id is turned into text by concatenation, so getOrderDetail receives a string
		// whatever type getId returns.
		orderId = zsBussOrder.getId()+"";
		if(StringUtil.isNotBlank(orderId)){
			// The detail request starts only for a non-blank id; otherwise the page stays with its
			// layout defaults.
			getOrderDetail(orderId);
		}
	}
	
	/**
	 * 初始化页面元素
	 */
	private void initView() {
		// Creates the dialog before any request can run, since all three request methods call
		// isShowing on it. After binding, each clickable header, the delete button and the
		// handling-result video button are registered with the shared onClickListener; the scene
		// video button gets its own listener in fillOrderInfo.
		dialog = ProgressDialog.showProgressDialog(this,"数据加载中",false,null);
		//标题
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_middle_title = (TextView) findViewById(R.id.title_middle_title);
		// The title is fixed text; the right-hand title area is bound but not registered for
		// clicks here.
		title_middle_title.setText("查看详情");
		//采运单位
		order_detail_collect_entp_index_ll = (LinearLayout) findViewById(R.id.order_detail_collect_entp_index_ll);
		order_detail_collect_entp_contail_ll = (LinearLayout) findViewById(R.id.order_detail_collect_entp_contail_ll);
		order_detail_collect_entp_index = (ImageView) findViewById(R.id.order_detail_collect_entp_index);
		order_detail_collect_entp_name = (TextView) findViewById(R.id.order_detail_collect_entp_name);
		order_detail_collect_entp_chargeman = (TextView) findViewById(R.id.order_detail_collect_entp_chargeman);
		order_detail_collect_entp_chargeman_tel = (TextView) findViewById(R.id.order_detail_collect_entp_chargeman_tel);
		order_detail_collect_entp_collector = (TextView) findViewById(R.id.order_detail_collect_entp_collector);
		order_detail_collect_entp_collector_tel = (TextView) findViewById(R.id.order_detail_collect_entp_collector_tel);
		//采运车辆
		order_detail_collect_car_root = (LinearLayout) findViewById(R.id.order_detail_collect_car_root);
		order_detail_collect_car_info_index_ll = (LinearLayout) findViewById(R.id.order_detail_collect_car_info_index_ll);
		order_detail_collect_car_info_contair_ll = (LinearLayout) findViewById(R.id.order_detail_collect_car_info_contair_ll);
		order_detail_collect_car_info_index = (ImageView) findViewById(R.id.order_detail_collect_car_info_index);
		order_detail_collect_car_info_time = (TextView) findViewById(R.id.order_detail_collect_car_info_time);
		//现场情况
		order_detail_scene_root = (LinearLayout) findViewById(R.id.order_detail_scene_root);
		order_detail_scene_index_ll = (LinearLayout) findViewById(R.id.order_detail_scene_index_ll);
		order_detail_scene_contail_ll = (LinearLayout) findViewById(R.id.order_detail_scene_contail_ll);
		order_detail_scene_gallery = (LinearLayout) findViewById(R.id.order_detail_scene_gallery);
		order_detail_scene_index = (ImageView) findViewById(R.id.order_detail_scene_index);
		order_detail_scene_packing = (TextView) findViewById(R.id.order_detail_scene_packing);
		order_detail_scene_deal_way = (TextView) findViewById(R.id.order_detail_scene_deal_way);
		order_detail_scene_remarks = (TextView) findViewById(R.id.order_detail_scene_remarks);
		order_detail_scene_video = (ImageView) findViewById(R.id.order_detail_scene_video);
		//处理单位
		order_detail_deal_entp_root = (LinearLayout) findViewById(R.id.order_detail_deal_entp_root);
		order_detail_deal_entp_index_ll = (LinearLayout) findViewById(R.id.order_detail_deal_entp_index_ll);
		order_detail_deal_entp_contail_ll = (LinearLayout) findViewById(R.id.order_detail_deal_entp_contail_ll);
		order_detail_deal_entp_sign_contair_ll = (LinearLayout) findViewById(R.id.order_detail_deal_entp_sign_contair_ll);
		order_detail_deal_entp_index = (ImageView) findViewById(R.id.order_detail_deal_entp_index);
		order_detail_deal_entp_sign = (ImageView) findViewById(R.id.order_detail_deal_entp_sign);
		order_detail_deal_entp_name = (TextView) findViewById(R.id.order_detail_deal_entp_name);
		order_detail_deal_entp_chargeman = (TextView) findViewById(R.id.order_detail_deal_entp_chargeman);
		order_detail_deal_entp_chargeman_tel = (TextView) findViewById(R.id.order_detail_deal_entp_chargeman_tel);
		//处理结果
		order_detail_deal_result_root = (LinearLayout) findViewById(R.id.order_detail_deal_result_root);
		order_detail_deal_result_index_ll = (LinearLayout) findViewById(R.id.order_detail_deal_result_index_ll);
		order_detail_deal_result_contail_ll = (LinearLayout) findViewById(R.id.order_detail_deal_result_contail_ll);
		order_detail_deal_result_gallery = (LinearLayout) findViewById(R.id.order_detail_deal_result_gallery);
		order_detail_deal_result_index = (ImageView) findViewById(R.id.order_detail_deal_result_index);
		order_detail_deal_result_description = (TextView) findViewById(R.id.order_detail_deal_result_description);
		order_detail_deal_result_video = (ImageView) findViewById(R.id.order_detail_deal_result_video);
		//监督单位
		order_detail_supervion_dept_root = (LinearLayout) findViewById(R.id.order_detail_supervion_dept_root);
		order_detail_supervion_dept_index_ll = (LinearLayout) findViewById(R.id.order_detail_supervion_dept_index_ll);
		order_detail_supervision_dept_contail_ll = (LinearLayout) findViewById(R.id.order_detail_supervision_dept_contail_ll);
		order_detail_supervion_dept_index = (ImageView) findViewById(R.id.order_detail_supervion_dept_index);
		order_detail_supervision_dept_name = (TextView) findViewById(R.id.order_detail_supervision_dept_name);
		order_detail_supervision_dept_chargeman = (TextView) findViewById(R.id.order_detail_supervision_dept_chargeman);
		order_detail_supervision_dept_chargeman_tel = (TextView) findViewById(R.id.order_detail_supervision_dept_chargeman_tel);
		//申请单位
		order_detail_request_entp_index_ll = (LinearLayout) findViewById(R.id.order_detail_request_entp_index_ll);
		order_detail_request_entp_contair_ll = (LinearLayout) findViewById(R.id.order_detail_request_entp_contair_ll);
		order_detail_request_entp_index = (ImageView) findViewById(R.id.order_detail_request_entp_index);
		order_detail_request_entp_parent_entp = (TextView) findViewById(R.id.order_detail_request_entp_parent_entp);
		order_detail_request_entp_parent_entp_chargeman = (TextView) findViewById(R.id.order_detail_request_entp_parent_entp_chargeman);
		order_detail_request_entp_parent_entp_chargeman_tel = (TextView) findViewById(R.id.order_detail_request_entp_parent_entp_chargeman_tel);
		order_detail_request_entp_name = (TextView) findViewById(R.id.order_detail_request_entp_name);
		order_detail_request_entp_chargeman = (TextView) findViewById(R.id.order_detail_request_entp_chargeman);
		order_detail_request_entp_chargeman_tel = (TextView) findViewById(R.id.order_detail_request_entp_chargeman_tel);
		order_detail_request_entp_address = (TextView) findViewById(R.id.order_detail_request_entp_address);
		//过期食品列表
		order_detail_food_list_index_ll = (LinearLayout) findViewById(R.id.order_detail_food_list_index_ll);
		order_detail_food_list_contair_fl = (FrameLayout) findViewById(R.id.order_detail_food_list_contair_fl);
		order_detail_food_list_contair_ll = (LinearLayout) findViewById(R.id.order_detail_food_list_contair_ll);
		order_detail_food_list_index = (ImageView) findViewById(R.id.order_detail_food_list_index);
		finished_detail_delete = (TextView) findViewById(R.id.finished_detail_delete);
		//角色为20时不显示删除按钮
		String roleId=PreferenceUtil.CURRENT_ROLE_ID;
		// Role "20" cannot delete orders from this screen; for every other role, including an
		// empty id, the button is shown.
		if("20".equals(roleId)){
			finished_detail_delete.setVisibility(View.GONE);
		}else{
			finished_detail_delete.setVisibility(View.VISIBLE);
		}
		//监听
		setOnClickListener(title_left_ll,order_detail_collect_entp_index_ll,order_detail_collect_car_info_index_ll,
				order_detail_scene_index_ll,order_detail_deal_entp_index_ll,
				order_detail_supervion_dept_index_ll,order_detail_request_entp_index_ll,
				order_detail_food_list_index_ll,finished_detail_delete,order_detail_deal_result_index_ll,order_detail_deal_result_video);
	}
	
	/**
	 * 获取订单详情
	 */
	private void getOrderDetail(final String orderId) {
		// Builds a JSON body and posts it as application/json through commonFields.entityBreak;
		// with no user logged in nothing is sent and the dialog is not shown.
		if(muser!=null){
			String ip = commonFields.getURL("URL_QUERY_ORDER_DETAIL");
			JSONObject outObject = new JSONObject();
			try {
				// userId is left out of the body when blank rather than sent empty.
				if(StringUtil.isNotBlank(muser.getUserId())){
					outObject.put("userId",muser.getUserId());
				}
				// Uses the imei cached in onCreate, or asks CommonFields again when that value is
				// blank.
				if(StringUtil.isNotBlank(imei)){
					outObject.put("imei",imei);
				}else {
					outObject.put("imei",CommonFields.getImei(this));
				}
				outObject.put("orderId", orderId);
				// Shown only after the body is built; if building throws, the catch logs it and
				// the request is still sent with whatever was put so far.
				if(!dialog.isShowing()){
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new client is made per call; the response handler receives the parsed JSON reply
			// in success or error.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(FinishedOrderDetailActivity.this, ip, commonFields.entityBreak(outObject),"application/json", new HttpResponseHandler(FinishedOrderDetailActivity.this, null) {
				@Override
				public void success(JSONObject jsonObject) {
					try {
						// Message 0 is sent first so the dialog is dismissed on every success
						// path, even when the code is not "1000" or reading it throws.
						mHandler.sendEmptyMessage(0);
						String result = jsonObject.getString("code");
						// Only code "1000" counts as success; the reply is stored before message 1
						// is sent so that fillOrderInfo finds it when the message runs.
						if("1000".equals(result)){
							resultJsonObject = jsonObject;
							mHandler.sendEmptyMessage(1);
						}else{
							// Toasts are posted to the UI thread with runOnUiThread instead of
							// going through mHandler.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(FinishedOrderDetailActivity.this, "获取单位信息失败！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}
	
				@Override
				public void error(JSONObject jsonObject) {
					// A transport or server error also dismisses the dialog through message 0 and
					// then shows a retry toast; nothing is filled.
					mHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(FinishedOrderDetailActivity.this, "获取单位信息失败！，请检查后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}
	
	/**
	 * 设置点击监听
	 * @param views
	 */
	private void setOnClickListener(View ...views){
		// Every passed view must be non-null; an id missing from the layout would make
		// findViewById return null and this loop throw.
		for(View view:views){
			view.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * 监听类
	 */
	private View.OnClickListener onClickListener =new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// All registered views share this listener, so each case is chosen by view id. Header
			// cases toggle a content area between VISIBLE and GONE and swap the indicator drawable
			// to match.
			switch (v.getId()) {
			case R.id.title_left_ll:
				finish();
				FinishedOrderDetailActivity.this.overridePendingTransition(0, 0);
				break;
			case R.id.title_right_ll:
				Toast.makeText(FinishedOrderDetailActivity.this,"生成二维码",Toast.LENGTH_SHORT).show();
				break;
				//采运单位点击区域
			case R.id.order_detail_collect_entp_index_ll:
				// Example: the content area starts VISIBLE, so the first tap hides it and shows
				// shouqi, and the next tap shows it again with xiangxia.
				if(order_detail_collect_entp_contail_ll.getVisibility()==View.VISIBLE){
					order_detail_collect_entp_contail_ll.setVisibility(View.GONE);
					order_detail_collect_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					order_detail_collect_entp_contail_ll.setVisibility(View.VISIBLE);
					order_detail_collect_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
				//车辆信息点击区域
			case R.id.order_detail_collect_car_info_index_ll:
				if(order_detail_collect_car_info_contair_ll.getVisibility()==View.VISIBLE){
					order_detail_collect_car_info_contair_ll.setVisibility(View.GONE);
					order_detail_collect_car_info_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					order_detail_collect_car_info_contair_ll.setVisibility(View.VISIBLE);
					order_detail_collect_car_info_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			case R.id.order_detail_scene_index_ll:
				if(order_detail_scene_contail_ll.getVisibility()==View.VISIBLE){
					order_detail_scene_contail_ll.setVisibility(View.GONE);
					order_detail_scene_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					order_detail_scene_contail_ll.setVisibility(View.VISIBLE);
					order_detail_scene_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
				//处理结果
			case R.id.order_detail_deal_result_index_ll:
				if(order_detail_deal_result_contail_ll.getVisibility()==View.VISIBLE){
					order_detail_deal_result_contail_ll.setVisibility(View.GONE);
					order_detail_deal_result_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					order_detail_deal_result_contail_ll.setVisibility(View.VISIBLE);
					order_detail_deal_result_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
				//视频播放
			case R.id.order_detail_deal_result_video:
				// Does nothing when no mp4 handling file was found; any exception from starting
				// playback is caught and logged here.
				try {
					if(!StringUtil.isNull(dealResultVideoUrl)){
						// Public videos open directly; otherwise getToken runs first and calls
						// playVideo only after a code "1000" reply.
						if(isPublic){
							playVideo(dealResultVideoUrl);
						}else{
							getToken();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.order_detail_deal_entp_index_ll:
				if(order_detail_deal_entp_contail_ll.getVisibility()==View.VISIBLE){
					order_detail_deal_entp_contail_ll.setVisibility(View.GONE);
					order_detail_deal_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					order_detail_deal_entp_contail_ll.setVisibility(View.VISIBLE);
					order_detail_deal_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			case R.id.order_detail_supervion_dept_index_ll:
				if(order_detail_supervision_dept_contail_ll.getVisibility()==View.VISIBLE){
					order_detail_supervision_dept_contail_ll.setVisibility(View.GONE);
					order_detail_supervion_dept_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					order_detail_supervision_dept_contail_ll.setVisibility(View.VISIBLE);
					order_detail_supervion_dept_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			case R.id.order_detail_request_entp_index_ll:
				if(order_detail_request_entp_contair_ll.getVisibility()==View.VISIBLE){
					order_detail_request_entp_contair_ll.setVisibility(View.GONE);
					order_detail_request_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					order_detail_request_entp_contair_ll.setVisibility(View.VISIBLE);
					order_detail_request_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
				//食品列表
			case R.id.order_detail_food_list_index_ll:
				// Toggles the outer FrameLayout rather than the inner list, so the whole food list
				// block hides at once.
				if(order_detail_food_list_contair_fl.getVisibility()==View.VISIBLE){
					order_detail_food_list_contair_fl.setVisibility(View.GONE);
					order_detail_food_list_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					order_detail_food_list_contair_fl.setVisibility(View.VISIBLE);
					order_detail_food_list_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			case R.id.finished_detail_delete:
				// Sends the delete request straight away with the id read in onCreate; the result
				// arrives as DELETE_SUCCESS or DELETE_FAILURE.
				deleteOrder(orderId);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 加载订单详情
	 */
	private void fillOrderInfo(){
		// Runs on mHandler after a code "1000" reply. Every step sits in one try, so a missing
		// required key (org.json getString and get throw on absent keys) stops the filling at that
		// point and leaves the later sections with their layout defaults.
		try {
			// Without an "order" key nothing on the page is filled, including the food list.
			if(resultJsonObject.has("order")){
				String zsBussOrderJson = resultJsonObject.getString("order");
				// fastjson maps the nested order text onto ZsBussOrder, replacing the object that
				// came from the intent.
				zsBussOrder = JSON.parseObject(zsBussOrderJson,ZsBussOrder.class);
				//单位信息
				if(StringUtil.isNotBlank(zsBussOrder.getColGroupName())){
					order_detail_collect_entp_name.setText(zsBussOrder.getColGroupName());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getColGroupUserName())){
					order_detail_collect_entp_chargeman.setText(zsBussOrder.getColGroupUserName());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getColGroupUserTel())){
					order_detail_collect_entp_chargeman_tel.setText(zsBussOrder.getColGroupUserTel());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getColpername())){
					order_detail_collect_entp_collector.setText(zsBussOrder.getColpername());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getColpertel())){
					order_detail_collect_entp_collector_tel.setText(zsBussOrder.getColpertel());
				}
				//车辆信息
				if("8".equals(zsBussOrder.getStatus())){
					if(StringUtil.isNotBlank(zsBussOrder.getPlanttime())){
						// Formats the plant time to a date-only string such as 2020-01-31 through
						// StringUtil.formatData.
						String time = StringUtil.formatData("yyyy-MM-dd",zsBussOrder.getPlanttime());
						order_detail_collect_car_info_time.setText(time);
					}
					// Both arrays start empty so a reply without either key simply adds no rows.
					JSONArray driverArray = new JSONArray();
					JSONArray outerDriverArray = new JSONArray();
					if(resultJsonObject.has("driverList")){
						driverArray = resultJsonObject.getJSONArray("driverList");
					}
					if(resultJsonObject.has("outSourceDriverList")){//外调
						outerDriverArray = resultJsonObject.getJSONArray("outSourceDriverList");
					}
					// Each own driver adds one row built from layout_car_info_item and keyed by
					// realname and tel.
					if(driverArray!=null&&driverArray.length()>0){
						for(int i=0;i<driverArray.length();i++){
							View driverView = myInflater.inflate(R.layout.layout_car_info_item, null);
							TextView car_info = (TextView) driverView.findViewById(R.id.order_detail_collect_car_info_car);
							TextView car_info_driver = (TextView) driverView.findViewById(R.id.order_detail_collect_car_info_driver);
							TextView car_info_driver_tel = (TextView) driverView.findViewById(R.id.order_detail_collect_car_info_driver_tel);
							JSONObject driverObject = driverArray.getJSONObject(i);
							if(driverObject.has("realname")){
								car_info_driver.setText(StringUtil.dealEmpty(driverObject.getString("realname")));
							}
							if(driverObject.has("carColor")){
								// Only carColor is checked; carName and carNumber must also be
								// present. Example: colour "white", name "truck", number "A123"
								// gives "white-truck   A123".
								car_info.setText(StringUtil.dealEmpty(driverObject.getString("carColor"))+"-"+StringUtil.dealEmpty(driverObject.getString("carName"))+"   "+StringUtil.dealEmpty(driverObject.getString("carNumber")));
							}
							if(driverObject.has("tel")){
								car_info_driver_tel.setText(StringUtil.dealEmpty(driverObject.getString("tel")));
							}
							// The row is added before its layout params are read: it was inflated
							// without a parent, so it has LinearLayout params only after addView,
							// and casting them earlier would fail.
							order_detail_collect_car_info_contair_ll.addView(driverView);
							LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) driverView.getLayoutParams();
							lp.setMargins(0, commonFields.dip2px(3), 0, commonFields.dip2px(6));
							driverView.setLayoutParams(lp);
						}
					}
					// Outsourced drivers use the same row layout but their own keys, driverName
					// and driverTel.
					if(outerDriverArray!=null&&outerDriverArray.length()>0){
						for(int i=0;i<outerDriverArray.length();i++){
							View driverView = myInflater.inflate(R.layout.layout_car_info_item, null);
							TextView car_info = (TextView) driverView.findViewById(R.id.order_detail_collect_car_info_car);
							TextView car_info_driver = (TextView) driverView.findViewById(R.id.order_detail_collect_car_info_driver);
							TextView car_info_driver_tel = (TextView) driverView.findViewById(R.id.order_detail_collect_car_info_driver_tel);
							JSONObject driverObject = outerDriverArray.getJSONObject(i);
							if(driverObject.has("driverName")){
								car_info_driver.setText(StringUtil.dealEmpty(driverObject.getString("driverName")));
							}
							if(driverObject.has("carColor")){
								car_info.setText(StringUtil.dealEmpty(driverObject.getString("carColor"))+"-"+StringUtil.dealEmpty(driverObject.getString("carName"))+"   "+StringUtil.dealEmpty(driverObject.getString("carNumber")));
							}
							if(driverObject.has("driverTel")){
								car_info_driver_tel.setText(StringUtil.dealEmpty(driverObject.getString("driverTel")));
							}
							order_detail_collect_car_info_contair_ll.addView(driverView);
							LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) driverView.getLayoutParams();
							lp.setMargins(0, commonFields.dip2px(3), 0, commonFields.dip2px(6));
							driverView.setLayoutParams(lp);
						}
					}
					
				}else{
					// For non-"8" orders the whole vehicle block is hidden, not only its content
					// area.
					order_detail_collect_car_root.setVisibility(View.GONE);
				}
				//现场情况
				if("8".equals(zsBussOrder.getStatus())){
					if(StringUtil.isNotBlank(zsBussOrder.getPacking())){
						order_detail_scene_packing.setText(zsBussOrder.getPacking());
					}
					if(StringUtil.isNotBlank(zsBussOrder.getDealWay())){
						order_detail_scene_deal_way.setText(zsBussOrder.getDealWay());
					}
					if(StringUtil.isNotBlank(zsBussOrder.getRemarks())){
						order_detail_scene_remarks.setText(zsBussOrder.getRemarks());
					}
					// Starts as an empty list so a null or empty image list adds no thumbnails.
					ArrayList<HashMap<String,Object>> sceneImages = new  ArrayList<HashMap<String,Object>>();
					if(zsBussOrder.getImageResList()!=null&&zsBussOrder.getImageResList().size()>0){
						sceneImages = zsBussOrder.getImageResList();
					}
					// Shows at most 3 scene images; with 5 in the list, indexes 0 to 2 are added.
					for (int i = 0; i < sceneImages.size()&&i<3; i++) {
						LinearLayout view_gallery = (LinearLayout) myInflater.inflate(R.layout.gallery_item, null);
						ImageView imageView = (ImageView) view_gallery.findViewById(R.id.id_index_gallery_item_image);
						String urlString = StringUtil.dealEmpty((String) sceneImages.get(i).get("url"));
						if(StringUtil.isNotBlank(urlString)){
							SystemHelper.imageLoader.displayImage(urlString, imageView);
						}
						// The image is detached from its inflated wrapper first, because a view
						// may have only one parent and addView would throw otherwise.
						view_gallery.removeView(imageView);
						order_detail_scene_gallery.addView(imageView);
						LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) imageView.getLayoutParams();
						lp.setMargins(commonFields.dip2px(3), 0, commonFields.dip2px(3), 0);
						imageView.setLayoutParams(lp);
						// The URL is kept in the tag so the shared click code can open
						// LookImgResourceActivity with it as "path"; a blank tag opens nothing.
						imageView.setTag(urlString);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(StringUtil.isNotBlank(v.getTag().toString())){
									Intent intent = new Intent(FinishedOrderDetailActivity.this,LookImgResourceActivity.class);
									intent.putExtra("path", v.getTag().toString());
									startActivity(intent);
									overridePendingTransition(0, 0);
								}
							}
						});
					}
					//视屏播放
					if(zsBussOrder.getVideoResList()!=null&&zsBussOrder.getVideoResList().size()>0){
						// Only the first video entry is used. The list holds maps whose "url"
						// value is cast to String.
						String videoUrl = (String) zsBussOrder.getVideoResList().get(0).get("url");
						// The video button becomes visible only for a non-blank URL; otherwise it
						// keeps its layout visibility.
						if(StringUtil.isNotBlank(videoUrl)){
							order_detail_scene_video.setTag(videoUrl);
							order_detail_scene_video.setVisibility(View.VISIBLE);
							order_detail_scene_video.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										// Opens the URL with a VIEW intent in the BROWSABLE
										// category; a failure to find a handler is caught and
										// logged.
										Intent intent = new Intent("android.intent.action.VIEW");  
										intent.addCategory("android.intent.category.BROWSABLE");
										intent.setData(Uri.parse(v.getTag().toString())); 
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}else{
					order_detail_scene_root.setVisibility(View.GONE);
				}
				//处理单位
				if("8".equals(zsBussOrder.getStatus())){
					if(StringUtil.isNotBlank(zsBussOrder.getDisgroupname())){
						order_detail_deal_entp_name.setText(zsBussOrder.getDisgroupname());
					}
					if(StringUtil.isNotBlank(zsBussOrder.getDisgroupuser())){
						order_detail_deal_entp_chargeman.setText(zsBussOrder.getDisgroupuser());
					}
					if(StringUtil.isNotBlank(zsBussOrder.getDisgrouptel())){
						order_detail_deal_entp_chargeman_tel.setText(zsBussOrder.getDisgrouptel());
					}
					// The handling unit's signature image is loaded from the getSupgroupusersign
					// URL.
					if(StringUtil.isNotBlank(zsBussOrder.getSupgroupusersign())){
						SystemHelper.imageLoader.displayImage(zsBussOrder.getSupgroupusersign(), order_detail_deal_entp_sign);
					}
					// Unlike the other status-gated sections, this root is also set VISIBLE
					// explicitly for status "8".
					order_detail_deal_entp_root.setVisibility(View.VISIBLE);
				}else{
					order_detail_deal_entp_root.setVisibility(View.GONE);
				}
				//处理结果
				if("8".equals(zsBussOrder.getStatus())){
					// handleFiles entries are split by type: "mp4" becomes the result video and
					// any other type becomes an image. Entries without a type are skipped.
					JSONArray dealResult = new JSONArray();
					ArrayList<String> dealResultImages = new ArrayList<String>();
					if(resultJsonObject.has("handleFiles")){
						dealResult = resultJsonObject.getJSONArray("handleFiles");
					}
					if(dealResult!=null){
						for(int i=0;i<dealResult.length();i++){
							JSONObject handleFile = dealResult.getJSONObject(i);
							if(handleFile.has("type")){
								String type = handleFile.getString("type");
								// If several entries are "mp4", each overwrites the last, so the
								// final one is the URL that plays.
								if("mp4".equals(type)){
									dealResultVideoUrl = handleFile.getString("filePath");
								}else{
									dealResultImages.add(handleFile.getString("filePath"));
								}
							}
						}
					}
					// The handling remark is always set, passed through StringUtil.dealEmpty.
					order_detail_deal_result_description.setText(StringUtil.dealEmpty(zsBussOrder.getCzRemark()));
					// Shows at most 9 result images; with 12 image entries, indexes 0 to 8 appear.
					for (int i = 0; i < dealResultImages.size()&&i<9; i++) {
						LinearLayout view_gallery = (LinearLayout) myInflater.inflate(R.layout.gallery_item, null);
						ImageView imageView = (ImageView) view_gallery.findViewById(R.id.id_index_gallery_item_image);
						String urlString = dealResultImages.get(i);
						if(StringUtil.isNotBlank(urlString)){
							SystemHelper.imageLoader.displayImage(urlString, imageView);
						}
						view_gallery.removeView(imageView);
						order_detail_deal_result_gallery.addView(imageView);
						LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) imageView.getLayoutParams();
						lp.setMargins(commonFields.dip2px(3), 0, commonFields.dip2px(3), 0);
						imageView.setLayoutParams(lp);
						imageView.setTag(urlString);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(StringUtil.isNotBlank(v.getTag().toString())){
									Intent intent = new Intent(FinishedOrderDetailActivity.this,LookImgResourceActivity.class);
									intent.putExtra("path", v.getTag().toString());
									startActivity(intent);
									overridePendingTransition(0, 0);
								}
							}
						});
					}
					// The play button follows the mp4 search: shown with a URL, hidden without
					// one.
					if(StringUtil.isNotBlank(dealResultVideoUrl)){
						order_detail_deal_result_video.setVisibility(View.VISIBLE);
					}else{
						order_detail_deal_result_video.setVisibility(View.GONE);
					}
					order_detail_deal_result_root.setVisibility(View.VISIBLE);
				}else{
					order_detail_deal_result_root.setVisibility(View.GONE);
				}
				//监督单位
				if("8".equals(zsBussOrder.getStatus())){
					if(StringUtil.isNotBlank(zsBussOrder.getSupgroupname())){
						order_detail_supervision_dept_name.setText(zsBussOrder.getSupgroupname());
					}
					if(StringUtil.isNotBlank(zsBussOrder.getSupgroupuser())){
						order_detail_supervision_dept_chargeman.setText(zsBussOrder.getSupgroupuser());
					}
					if(StringUtil.isNotBlank(zsBussOrder.getSupgrouptel())){
						order_detail_supervision_dept_chargeman_tel.setText(zsBussOrder.getSupgrouptel());
					}
				}else{
					order_detail_supervion_dept_root.setVisibility(View.GONE);
				}
				//申请单位
				if(StringUtil.isNotBlank(zsBussOrder.getPgroupname())){
					order_detail_request_entp_parent_entp.setText(zsBussOrder.getPgroupname());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getPgroupuser())){
					order_detail_request_entp_parent_entp_chargeman.setText(zsBussOrder.getPgroupuser());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getPgrouptel())){
					order_detail_request_entp_parent_entp_chargeman_tel.setText(zsBussOrder.getPgrouptel());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getGroupname())){
					order_detail_request_entp_name.setText(zsBussOrder.getGroupname());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getUsername())){
					order_detail_request_entp_chargeman.setText(zsBussOrder.getUsername());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getUsertel())){
					order_detail_request_entp_chargeman_tel.setText(zsBussOrder.getUsertel());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getAddress())){
					order_detail_request_entp_address.setText(zsBussOrder.getAddress());
				}
				//过期食品列表
				if(resultJsonObject.has("orderDetails")){
					// "orderDetails" is read as text and parsed again into a JSONArray; each
					// element becomes one row from layout_food_list_item.
					String foodListString = resultJsonObject.getString("orderDetails");
					JSONArray foodListArray = new JSONArray(foodListString);
					for(int i=0;i<foodListArray.length();i++){
						View view = myInflater.inflate(R.layout.layout_food_list_item, null);
						ViewHolder viewHolder = new ViewHolder();
						viewHolder.food_name = (TextView) view.findViewById(R.id.order_detail_food_item_name);
						viewHolder.food_state = (TextView) view.findViewById(R.id.order_detail_food_item_state);
						viewHolder.food_num = (TextView) view.findViewById(R.id.order_detail_food_item_num);
						viewHolder.food_weight = (TextView) view.findViewById(R.id.order_detail_food_item_weight);
						viewHolder.food_time = (TextView) view.findViewById(R.id.order_detail_food_item_time);
						viewHolder.food_image_gallery = (LinearLayout) view.findViewById(R.id.order_detail_food_item_gallery);
						JSONObject foodItem = foodListArray.getJSONObject(i);
						String weightUnit = "";
						String numUnit = "";
						// Units are optional and default to empty; name, state, num and weight
						// must be present or the fill stops here.
						if(foodItem.has("weightunit")&&StringUtil.isNotBlank(foodItem.getString("weightunit"))){
							weightUnit = foodItem.getString("weightunit");
						}
						if(foodItem.has("numunit")&&StringUtil.isNotBlank(foodItem.getString("numunit"))){
							numUnit = foodItem.getString("numunit");
						}
						viewHolder.food_name.setText(foodItem.getString("name"));
						viewHolder.food_state.setText(foodItem.getString("state"));
						// Example: num "5" with numunit "box" shows "5 box", and weight "12" with
						// weightunit "kg" shows "12  kg" (two spaces).
						viewHolder.food_num.setText(foodItem.getString("num")+" "+numUnit);
						viewHolder.food_weight.setText(foodItem.getString("weight")+"  "+weightUnit);
						// The expiry date is shown only when failtime is present and non-blank,
						// formatted as yyyy-MM-dd.
						if(foodItem.has("failtime")&&StringUtil.isNotBlank(foodItem.getString("failtime"))){
							String time = StringUtil.formatData("yyyy-MM-dd", foodItem.getString("failtime"));
							viewHolder.food_time.setText(time);
						}
						// Each food item must carry "imageResList"; it is turned into text and
						// parsed again so it can be read as a JSONArray.
						JSONArray images = new JSONArray(foodItem.get("imageResList").toString());
						// At most 3 images per food item; these thumbnails keep their default
						// margins.
						for (int j = 0; j < images.length()&&j<3; j++) {
							LinearLayout view_gallery = (LinearLayout) myInflater.inflate(R.layout.gallery_item, null);
							ImageView imageView = (ImageView) view_gallery.findViewById(R.id.id_index_gallery_item_image);
							String urlString = images.getJSONObject(j).getString("url");
							if(StringUtil.isNotBlank(urlString)){
								SystemHelper.imageLoader.displayImage(images.getJSONObject(j).getString("url"), imageView);
							}else{
								// A blank URL loads a fixed drawable through the image loader
								// instead, while the blank tag keeps the image from opening the
								// viewer.
								SystemHelper.imageLoader.displayImage("drawable://2130837767", imageView);
							}
							view_gallery.removeView(imageView);
							viewHolder.food_image_gallery.addView(imageView);
							imageView.setTag(urlString);
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if(StringUtil.isNotBlank(v.getTag().toString())){
										Intent intent = new Intent(FinishedOrderDetailActivity.this,LookImgResourceActivity.class);
										intent.putExtra("path", v.getTag().toString());
										startActivity(intent);
										overridePendingTransition(0, 0);
									}
								}
							});
						}
						// Added before the margins are set for the same reason as the driver rows:
						// the params exist only once the row has a parent.
						order_detail_food_list_contair_ll.addView(view);
						LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) view.getLayoutParams();
						lp.setMargins(0, commonFields.dip2px(3), 0, commonFields.dip2px(6));
						view.setLayoutParams(lp);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除申请单
	 * @param id
	 */
	@SuppressWarnings("static-access")
	private void deleteOrder(String id) {
		// Posts the user, device id and order id as JSON; no progress message is sent first, so
		// the dialog is dismissed by the DELETE_SUCCESS or DELETE_FAILURE case.
		if(muser!=null){
			String ip = commonFields.getURL("URL_ORDER_DELETE");
			JSONObject jsonObject = new JSONObject();
			try {
				if(StringUtil.isNotBlank(muser.getUserId())){
					jsonObject.put("userId",muser.getUserId());
				}
				if(StringUtil.isNotBlank(imei)){
					jsonObject.put("imei",imei);
				}else {
					jsonObject.put("imei",CommonFields.getImei(this));
				}
				// The server key for the order here is "id", while the detail request uses
				// "orderId".
				jsonObject.put("id", id);
				if(!dialog.isShowing()){
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(FinishedOrderDetailActivity.this, ip, commonFields.entityBreak(jsonObject),"application/json", new HttpResponseHandler(FinishedOrderDetailActivity.this, null) {
				@Override
				public void success(JSONObject jsonObject) {
					try {
						String result = jsonObject.getString("code");
						// Code "1000" closes the screen through DELETE_SUCCESS; any other code, a
						// parse error or a transport error shows the failure toast.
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
	
	
	/**
	 * 获取在线视屏播放TOKEN
	 */
	@SuppressWarnings("static-access")
	private void getToken() {
		// Requests playback access before playing a non-public video; does nothing when no user is
		// logged in.
		if(muser!=null){
			String ip = commonFields.getURL("URL_ORDER_DELETE");
			// Sends form parameters through RequestParams rather than a JSON body, and includes no
			// order id.
			RequestParams params = new RequestParams();
			try {
				if(StringUtil.isNotBlank(muser.getUserId())){
					params.add("userId",muser.getUserId());
				}
				if(StringUtil.isNotBlank(imei)){
					params.add("imei",imei);
				}else {
					params.add("imei",CommonFields.getImei(this));
				}
				if(!dialog.isShowing()){
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(ip, params,new HttpResponseHandler(FinishedOrderDetailActivity.this, null) {
				@Override
				public void success(JSONObject jsonObject) {
					try {
						String result = jsonObject.getString("code");
						// On code "1000" the message is posted and playVideo starts at once from
						// this callback with dealResultVideoUrl.
						if("1000".equals(result)){
							mHandler.sendEmptyMessage(TOKEN_SUCCESS);
							playVideo(dealResultVideoUrl);
						}else{
							mHandler.sendEmptyMessage(TOKEN_FAILURE);
						}
					} catch (Exception e) {
						// This catch also covers playVideo, so a device with no video player ends
						// in the TOKEN_FAILURE toast.
						mHandler.sendEmptyMessage(TOKEN_FAILURE);
						e.printStackTrace();
					}
				}
	
				@Override
				public void error(JSONObject jsonObject) {
					mHandler.sendEmptyMessage(TOKEN_FAILURE);
				}
			});
		}
	}
	
	/**
	 * 视屏播放
	 * @param path
	 */
	private void playVideo(String path){
		// NEW_TASK is added so the player can be started from the network callback as well as from
		// a click.
		Intent intent = new Intent(Intent.ACTION_VIEW);   
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		String type = "video/* ";   
		Uri uri  = Uri.parse(path);   
		// Data and type are set in one call because setData clears a type set earlier and setType
		// clears the data.
		intent.setDataAndType(uri, type);      
		// Throws when no activity accepts the intent; both callers catch that.
		startActivity(intent);
	}
	
	 /**
     *定义消息处理的句柄
     */
    private Handler mHandler = new Handler(){
        // Created during field initialisation, so it is bound to the thread that builds the
        // activity, and every case runs there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //更新主ui
            switch(msg.what){
            //加载订单详情
            case 1:
            	// Case 1 only fills the page; the dialog was already dismissed by the message 0
            	// sent before it.
            	fillOrderInfo();
            	break;
            // After the dialog is dismissed, the activity closes with no transition animation.
            case DELETE_SUCCESS:
            	// Reached only after a code "1000" delete reply.
            	try {
					dialog.dismiss();
					finish();
					overridePendingTransition(0, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            // Keeps the screen open so the user can retry the delete.
            case DELETE_FAILURE:
            	try {
					dialog.dismiss();
					Toast.makeText(FinishedOrderDetailActivity.this,"删除订单失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            // Covers a non-"1000" token reply, a transport error and a failure to start the
            // player.
            case TOKEN_FAILURE:
            	try {
					dialog.dismiss();
					Toast.makeText(FinishedOrderDetailActivity.this,"播放视频失败失败，请检查网络重试！", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            // Sent by getOrderDetail on every reply before any other message, so a failed detail
            // load leaves no dialog showing.
            case 0:
            	try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            }
        }

    };
	
	/**
	 * Plain holder for one food row's views, made per row in fillOrderInfo and not kept after the
	 * row is filled.
	 */
	class ViewHolder{
		public TextView food_name;
		public TextView food_state;
		public TextView food_num;
		public TextView food_weight;
		public TextView food_time;
		public LinearLayout food_image_gallery;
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
		// Pairs with the addActivity call in onCreate so ExitApp does not keep a finished screen.
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
	}
}
