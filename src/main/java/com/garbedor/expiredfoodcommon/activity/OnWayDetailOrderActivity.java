/*
 * Shows the detail of one order that the caller passes in as a serialized ZsBussOrder. onCreate
 * finds the views, reads the order id from that extra and posts it, with the user id and IMEI, to
 * the order-detail URL. The HTTP callback stores the reply in resultJsonObject and sends message 1
 * to mHandler, whose handleMessage then runs fillOrderInfo on the UI thread; message 0 dismisses
 * the loading dialog. fillOrderInfo parses the reply's order object, hides or fills each section
 * according to the order's status string, and inflates one row per driver, food item and image.
 * One shared click listener folds and unfolds each section and, from the title's right button,
 * opens a dialog showing a QR code built from the order id and status.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.camera.EncodingHandler;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.DensityUtil;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnWayDetailOrderActivity extends Activity {
	private LayoutInflater myInflater;
	/**
	 * QR dialog, built anew on each tap of the title's right button; the return row inside its
	 * layout dismisses it through this field.
	 */
	private Dialog myDialog;
	private Bitmap qr_Bitmap;
	private View myDialogView;
	private ImageView qr_return;
	private ImageView qrCode_iv;
	private String imei;
	private User muser;
	/**
	 * Loading dialog created in initView, shown by getOrderDetail before the request and dismissed
	 * when mHandler gets message 0.
	 */
	private Dialog dialog;
	private DensityUtil densityUtil = null;
	private String orderDetailString = "";
	private CommonFields commonFields;
	/**
	 * Whole server reply. It is set before message 1 is sent, so fillOrderInfo finds it filled
	 * when the handler runs.
	 */
	private JSONObject resultJsonObject;
	private LinearLayout title_left_ll;
	private LinearLayout title_right_ll;
	private TextView title_right_tv;
	private TextView title_middle_title;
	private LinearLayout order_detail_collect_entp_root;
	private LinearLayout order_detail_collect_entp_index_ll;
	private LinearLayout order_detail_collect_entp_contail_ll;
	private ImageView order_detail_collect_entp_index;
	private TextView order_detail_collect_entp_name;
	private TextView order_detail_collect_entp_chargeman;
	private TextView order_detail_collect_entp_chargeman_tel;
	private TextView order_detail_collect_entp_collector;
	private TextView order_detail_collect_entp_collector_tel;
	private LinearLayout order_detail_collect_car_info_index_ll;
	private LinearLayout order_detail_collect_car_info_contair_ll;
	private ImageView order_detail_collect_car_info_index;
	private TextView order_detail_collect_car_info_time;
	private LinearLayout order_detail_collect_car_info_root;
	private LinearLayout order_detail_scene_root;
	private LinearLayout order_detail_scene_index_ll;
	private LinearLayout order_detail_scene_contail_ll;
	private ImageView order_detail_scene_index;
	private LinearLayout order_detail_scene_gallery;
	private TextView order_detail_scene_packing;
	private TextView order_detail_scene_deal_way;
	private TextView order_detail_scene_remarks;
	private ImageView order_detail_scene_video;
	private LinearLayout order_detail_deal_entp_root;
	private LinearLayout order_detail_deal_entp_index_ll;
	private LinearLayout order_detail_deal_entp_contail_ll;
	private LinearLayout order_detail_deal_entp_sign_contair_ll;
	private ImageView order_detail_deal_entp_index;
	private ImageView order_detail_deal_entp_sign;
	private TextView order_detail_deal_entp_name;
	private TextView order_detail_deal_entp_chargeman;
	private TextView order_detail_deal_entp_chargeman_tel;
	private LinearLayout order_detail_supervion_dept_root;
	private LinearLayout order_detail_supervion_dept_index_ll;
	private LinearLayout order_detail_supervision_dept_contail_ll;
	private ImageView order_detail_supervion_dept_index;
	private TextView order_detail_supervision_dept_name;
	private TextView order_detail_supervision_dept_chargeman;
	private TextView order_detail_supervision_dept_chargeman_tel;
	private LinearLayout order_detail_request_entp_index_ll;
	private LinearLayout order_detail_request_entp_contair_ll;
	private ImageView order_detail_request_entp_index;
	private TextView order_detail_request_entp_parent_entp;
	private TextView order_detail_request_entp_parent_entp_chargeman;
	private TextView order_detail_request_entp_parent_entp_chargeman_tel;
	private TextView order_detail_request_entp_name;
	private TextView order_detail_request_entp_chargeman;
	private TextView order_detail_request_entp_chargeman_tel;
	private TextView order_detail_request_entp_address;
	private LinearLayout order_detail_food_list_index_ll;
	private FrameLayout order_detail_food_list_contair_fl;
	private LinearLayout order_detail_food_list_contair_ll;
//	采样的食品图片布局
	private LinearLayout order_detail_food_item_gallery;
	private TextView order_detail_food_item_name;
	private TextView order_detail_food_item_state;
	private TextView order_detail_food_item_num;
	private TextView order_detail_food_item_time;
	private TextView order_detail_food_item_weight;
	private ImageView order_detail_food_list_index;
	
	/**
	 * Starts as the intent extra and is replaced in fillOrderInfo by the order parsed from the
	 * reply, so a QR dialog opened after loading uses the server's status.
	 */
	private ZsBussOrder zsBussOrder;
	/**
	 * String form of the extra's id, set in onCreate; it is both the request key and the first
	 * part of the QR text.
	 */
	private String orderId = "";

	/**
	 * Moves work from the HTTP callbacks onto the UI thread: what 0 closes the loading dialog,
	 * what 1 fills the screen, and other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 关闭加载条框
				// A failing dismiss is only printed, so the screen is not torn down over the
				// loading dialog.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1: //填充界面
				fillOrderInfo();
				break;
			default:
				break;
			}
		};

	};
	
	/**
	 * Shared by the back button, the QR button and the seven section headers registered in
	 * initView; it dispatches on the clicked view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//左上角返回按钮
			case R.id.title_left_ll:
				// Closes the screen with no exit animation.
				finish();
				overridePendingTransition(0, 0);
				break;
			
			case R.id.title_right_ll :
				// The dialog is only built when orderId is not null per StringUtil.isNull; each
				// tap builds a new dialog and a new QR bitmap through initDialog.
				if(!StringUtil.isNull(orderId)) {
					AlertDialog.Builder builder = initDialog();
					myDialog = builder.create();
					myDialog.show();
					// The window is centred and sized to wrap its content after show(), so the QR
					// layout decides the dialog's size.
					Window w = myDialog.getWindow();
					WindowManager.LayoutParams lp = w.getAttributes(); 
					w.setGravity(Gravity.CENTER);
		            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;//dialog宽度
		            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//dialog高度
		            w.setAttributes(lp);
		            // Taps outside do not close it; the return row in the dialog, or the back key,
		            // does.
		            myDialog.setCanceledOnTouchOutside(false);
				}
				
				break;
			//收集方基本信息折叠框
			case R.id.order_detail_collect_entp_index_ll :
				// Each section header works the same way: a visible content block becomes GONE and
				// the arrow shows shouqi; otherwise the block becomes VISIBLE and the arrow shows
				// xiangxia.
				if(order_detail_collect_entp_contail_ll.getVisibility() == View.VISIBLE) {
					order_detail_collect_entp_contail_ll.setVisibility(View.GONE);
					order_detail_collect_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				} else {
					order_detail_collect_entp_contail_ll.setVisibility(View.VISIBLE);
					order_detail_collect_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			//收集车辆司机基本信息折叠框
			case R.id.order_detail_collect_car_info_index_ll :
				if(order_detail_collect_car_info_contair_ll.getVisibility() == View.VISIBLE) {
					order_detail_collect_car_info_contair_ll.setVisibility(View.GONE);
					order_detail_collect_car_info_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				} else {
					order_detail_collect_car_info_contair_ll.setVisibility(View.VISIBLE);
					order_detail_collect_car_info_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			//现场信息
			case R.id.order_detail_scene_index_ll :
				if(order_detail_scene_contail_ll.getVisibility() == View.VISIBLE) {
					order_detail_scene_contail_ll.setVisibility(View.GONE);
					order_detail_scene_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				} else {
					order_detail_scene_contail_ll.setVisibility(View.VISIBLE);
					order_detail_scene_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			//处置方信息
			case R.id.order_detail_deal_entp_index_ll :
				if(order_detail_deal_entp_contail_ll.getVisibility() == View.VISIBLE) {
					order_detail_deal_entp_contail_ll.setVisibility(View.GONE);
					order_detail_deal_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				} else {
					order_detail_deal_entp_contail_ll.setVisibility(View.VISIBLE);
					order_detail_deal_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			//监督部门信息
			case R.id.order_detail_supervion_dept_index_ll :
				if(order_detail_supervision_dept_contail_ll.getVisibility() == View.VISIBLE) {
					order_detail_supervision_dept_contail_ll.setVisibility(View.GONE);
					order_detail_supervion_dept_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				} else {
					order_detail_supervision_dept_contail_ll.setVisibility(View.VISIBLE);
					order_detail_supervion_dept_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			//委托方信息
			case R.id.order_detail_request_entp_index_ll :
				if(order_detail_request_entp_contair_ll.getVisibility() == View.VISIBLE) {
					order_detail_request_entp_contair_ll.setVisibility(View.GONE);
					order_detail_request_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				} else {
					order_detail_request_entp_contair_ll.setVisibility(View.VISIBLE);
					order_detail_request_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			
			//采样食品信息
			case R.id.order_detail_food_list_index_ll :
				// This case toggles the FrameLayout that wraps the list, so all food rows added to
				// the inner LinearLayout hide and show with it.
				if(order_detail_food_list_contair_fl.getVisibility() == View.VISIBLE) {
					order_detail_food_list_contair_fl.setVisibility(View.GONE);
					order_detail_food_list_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				} else {
					order_detail_food_list_contair_fl.setVisibility(View.VISIBLE);
					order_detail_food_list_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
				
			default:
				break;
			}
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the screen with ExitApp; onDestroy removes it again.
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(this);
		densityUtil = new DensityUtil(this);
		myInflater = getLayoutInflater();
		// The layout must be set before initView, because initView looks every view up with
		// findViewById.
		setContentView(R.layout.activity_onway_order_detail);
		// When no user is logged in, getOrderDetail sends nothing and the sections keep the
		// layout's own text.
		muser = SystemHelper.currentUser;
		initView();
		
		//获取派车数据的id[orderId]
		zsBussOrder = (ZsBussOrder) getIntent().getSerializableExtra("orderObj");
		orderId = zsBussOrder.getId() + "";
		// The request is only sent for a non-blank id.
		if(StringUtil.isNotBlank(orderId)) {
			getOrderDetail(orderId);
		}
	}
	private void initView() {
		// The loading dialog is created here, before any request, so getOrderDetail can show it
		// and mHandler can dismiss it.
		dialog = ProgressDialog.showProgressDialog(this, "数据加载中", false, null);
		title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		// The right side of the title bar becomes the QR code button.
		title_right_tv.setText("二维码");
		title_right_tv.setVisibility(View.VISIBLE);
		title_middle_title = (TextView) findViewById(R.id.title_middle_title);
		title_middle_title.setText("查看详情");
		
		order_detail_collect_entp_root = (LinearLayout) findViewById(R.id.order_detail_collect_entp_root);
		order_detail_collect_entp_index_ll = (LinearLayout) findViewById(R.id.order_detail_collect_entp_index_ll);
		order_detail_collect_entp_contail_ll = (LinearLayout) findViewById(R.id.order_detail_collect_entp_contail_ll);
		order_detail_collect_entp_index = (ImageView) findViewById(R.id.order_detail_collect_entp_index);
		order_detail_collect_entp_name = (TextView) findViewById(R.id.order_detail_collect_entp_name);
		order_detail_collect_entp_chargeman = (TextView) findViewById(R.id.order_detail_collect_entp_chargeman);
		order_detail_collect_entp_chargeman_tel = (TextView) findViewById(R.id.order_detail_collect_entp_chargeman_tel);
		order_detail_collect_entp_collector = (TextView) findViewById(R.id.order_detail_collect_entp_collector);
		order_detail_collect_entp_collector_tel = (TextView) findViewById(R.id.order_detail_collect_entp_collector_tel);
		order_detail_collect_car_info_index_ll = (LinearLayout) findViewById(R.id.order_detail_collect_car_info_index_ll);
		order_detail_collect_car_info_contair_ll = (LinearLayout) findViewById(R.id.order_detail_collect_car_info_contair_ll);
		order_detail_collect_car_info_index = (ImageView) findViewById(R.id.order_detail_collect_car_info_index);
		order_detail_collect_car_info_time = (TextView) findViewById(R.id.order_detail_collect_car_info_time);
		order_detail_collect_car_info_root = (LinearLayout) findViewById(R.id.order_detail_collect_car_info_root);
		
		order_detail_scene_root = (LinearLayout) findViewById(R.id.order_detail_scene_root);
		order_detail_scene_index_ll = (LinearLayout) findViewById(R.id.order_detail_scene_index_ll);
		order_detail_scene_contail_ll = (LinearLayout) findViewById(R.id.order_detail_scene_contail_ll);
		order_detail_scene_gallery = (LinearLayout) findViewById(R.id.order_detail_scene_gallery);
		order_detail_scene_index = (ImageView) findViewById(R.id.order_detail_scene_index);
		order_detail_scene_packing = (TextView) findViewById(R.id.order_detail_scene_packing);
		order_detail_scene_deal_way = (TextView) findViewById(R.id.order_detail_scene_deal_way);
		order_detail_scene_remarks = (TextView) findViewById(R.id.order_detail_scene_remarks);
		order_detail_scene_video = (ImageView) findViewById(R.id.order_detail_scene_video);
		
		order_detail_deal_entp_root = (LinearLayout) findViewById(R.id.order_detail_deal_entp_root);
		order_detail_deal_entp_index_ll = (LinearLayout) findViewById(R.id.order_detail_deal_entp_index_ll);
		order_detail_deal_entp_contail_ll = (LinearLayout) findViewById(R.id.order_detail_deal_entp_contail_ll);
		order_detail_deal_entp_sign_contair_ll = (LinearLayout) findViewById(R.id.order_detail_deal_entp_sign_contair_ll);
		order_detail_deal_entp_index = (ImageView) findViewById(R.id.order_detail_deal_entp_index);
		order_detail_deal_entp_sign = (ImageView) findViewById(R.id.order_detail_deal_entp_sign);
		order_detail_deal_entp_name = (TextView) findViewById(R.id.order_detail_deal_entp_name);
		order_detail_deal_entp_chargeman = (TextView) findViewById(R.id.order_detail_deal_entp_chargeman);
		order_detail_deal_entp_chargeman_tel = (TextView) findViewById(R.id.order_detail_deal_entp_chargeman_tel);
		
		order_detail_supervion_dept_root = (LinearLayout) findViewById(R.id.order_detail_supervion_dept_root);
		order_detail_supervion_dept_index_ll = (LinearLayout) findViewById(R.id.order_detail_supervion_dept_index_ll);
		order_detail_supervision_dept_contail_ll = (LinearLayout) findViewById(R.id.order_detail_supervision_dept_contail_ll);
		order_detail_supervion_dept_index = (ImageView) findViewById(R.id.order_detail_supervion_dept_index);
		order_detail_supervision_dept_name = (TextView) findViewById(R.id.order_detail_supervision_dept_name);
		order_detail_supervision_dept_chargeman = (TextView) findViewById(R.id.order_detail_supervision_dept_chargeman);
		order_detail_supervision_dept_chargeman_tel = (TextView) findViewById(R.id.order_detail_supervision_dept_chargeman_tel);
		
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
		
		order_detail_food_list_index_ll = (LinearLayout) findViewById(R.id.order_detail_food_list_index_ll);
		order_detail_food_list_contair_fl = (FrameLayout) findViewById(R.id.order_detail_food_list_contair_fl);
		order_detail_food_list_contair_ll = (LinearLayout) findViewById(R.id.order_detail_food_list_contair_ll);
		order_detail_food_list_index = (ImageView) findViewById(R.id.order_detail_food_list_index);
		
		
		// Wires the shared listener to the back button, the QR button and the seven collapsible
		// headers; the switch in onClickListener handles each of these ids.
		setOnClickListener(
				title_left_ll,
				title_right_ll,
				order_detail_collect_entp_index_ll,
				order_detail_collect_car_info_index_ll,
				order_detail_scene_index_ll,
				order_detail_deal_entp_index_ll,
				order_detail_supervion_dept_index_ll,
				order_detail_request_entp_index_ll,
				order_detail_food_list_index_ll
				);
	}
	
	/** 查询订单详情**/
	private void getOrderDetail(String orderId) {
		// Nothing is requested without a current user.
		if(muser != null) {
			// The endpoint comes from CommonFields under the key URL_QUERY_ORDER_DETAIL.
			String ip = commonFields.getURL("URL_QUERY_ORDER_DETAIL");
			JSONObject outObject = new JSONObject();
			try {
				// userId is only sent when non-blank. A blank cached IMEI is replaced by a fresh
				// CommonFields.getImei read, so the "imei" key is always put.
				if(StringUtil.isNotBlank(muser.getUserId())) {
					outObject.put("userId", muser.getUserId());
				} 
				if(StringUtil.isNotBlank(imei)) {
					outObject.put("imei", imei);
				} else {
					outObject.put("imei", CommonFields.getImei(this));
				}
				outObject.put("orderId", orderId);
				// Shows the loading dialog only if it is not already up, so repeated calls do not
				// stack it.
				if(!dialog.isShowing())
					dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = new AsyncHttpClient();
			// The JSON body is turned into an entity by entityBreak and posted as
			// application/json; HttpResponseHandler calls success or error.
			client.post(this, ip, commonFields.entityBreak(outObject), "application/json", new HttpResponseHandler(this, null) {
				@Override
				public void success(JSONObject response) {
					
					try {
						// The dismiss message is sent first, so the loading dialog closes whether
						// the code below matches or not.
						mHandler.sendEmptyMessage(0);	
						String result = response.getString("code");
						// Only code "1000" counts as success; any other code shows a toast and
						// leaves the screen unfilled.
						if ("1000".equals(result)) {
							resultJsonObject = response;
							//查看详情数据
							mHandler.sendEmptyMessage(1);
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(OnWayDetailOrderActivity.this, "获取单位信息失败！", Toast.LENGTH_SHORT).show();
								}
							});
							
						}
					} catch (Exception e) {
						// A reply without "code" makes getString throw; this still closes the
						// loading dialog.
						mHandler.sendEmptyMessage(0);	
						e.printStackTrace();
					}
				}
				
				@Override
				public void error(JSONObject jsonObject) {
					// On failure the loading dialog closes and a retry toast is shown; nothing is
					// retried.
					mHandler.sendEmptyMessage(0);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(OnWayDetailOrderActivity.this, "获取单位信息失败！，请检查后重试", Toast.LENGTH_SHORT).show();
							}
						});
				}
			} );
		}
	}
	
	/**
	 * Each given view gets the same shared listener; a null view here would throw
	 * NullPointerException.
	 */
	private void setOnClickListener(View ... views) {
		for(View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}
	/** 填充订单信息**/
	private void fillOrderInfo() {
		// The whole fill sits in one try, so any exception stops it at that point and keeps the
		// sections filled before it.
		try {
			// A reply without "order" leaves every section as the layout defines it.
			if(!resultJsonObject.has("order")) {
				return;
			}
			String zsBussOrderJson = resultJsonObject.getString("order");
			// fastjson maps the "order" text onto ZsBussOrder; status is compared as a string
			// below, so a null status counts as not "1" and the sections stay shown.
			zsBussOrder = JSON.parseObject(zsBussOrderJson, ZsBussOrder.class);
			//收集方信息，状态为1时隐藏模块
			if("1".equals(zsBussOrder.getStatus())) {
				// Status "1" hides the collecting side here, and the car, disposal and supervision
				// sections below.
				order_detail_collect_entp_root.setVisibility(View.GONE);
			} else {
				// Each text is set only for a non-blank value, so blank fields keep the layout's
				// default text.
				if(StringUtil.isNotBlank(zsBussOrder.getColGroupName())) {
					order_detail_collect_entp_name.setText(zsBussOrder.getColGroupName());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getColGroupUserName())) {
					order_detail_collect_entp_chargeman.setText(zsBussOrder.getColGroupUserName());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getColGroupUserTel())) {
					order_detail_collect_entp_chargeman_tel.setText(zsBussOrder.getColGroupUserTel());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getColpername())) {
					order_detail_collect_entp_collector.setText(zsBussOrder.getColpername());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getColpertel())) {
					order_detail_collect_entp_collector_tel.setText(zsBussOrder.getColpertel());
				}
			}
			
			//运输车辆信息
			if("1".equals(zsBussOrder.getStatus())) {
				order_detail_collect_car_info_root.setVisibility(View.GONE);
			} else {
				if(StringUtil.isNotBlank(zsBussOrder.getPlanttime())) {
					// The planned time is formatted with the pattern yyyy-MM-dd through
					// StringUtil.formatData.
					String time = StringUtil.formatData("yyyy-MM-dd",zsBussOrder.getPlanttime() );
					order_detail_collect_car_info_time.setText(time);
				}
				
				// Empty arrays are the defaults, so a reply without either driver key simply adds
				// no rows.
				JSONArray driverArray = new JSONArray();
				JSONArray outerDriverArray = new JSONArray();
				if(resultJsonObject.has("driverList")) {
					driverArray = resultJsonObject.getJSONArray("driverList");
				}
				if(resultJsonObject.has("outSourceDriverList")) {
					outerDriverArray = resultJsonObject.getJSONArray("outSourceDriverList");
				}
				
				if(driverArray != null && driverArray.length() > 0) {
					for(int i = 0 ; i <driverArray.length() ; i++) {
						// Inflated with no parent, the row has no layout params until addView
						// gives it ones from the container; that is why they are read and cast
						// after addView.
						View view = myInflater.inflate(R.layout.layout_car_info_item, null);
						TextView car_info = (TextView) view.findViewById(R.id.order_detail_collect_car_info_car);
						TextView car_info_driver = (TextView) view.findViewById(R.id.order_detail_collect_car_info_driver);
						TextView car_info_driver_tel = (TextView) view.findViewById(R.id.order_detail_collect_car_info_driver_tel);
						JSONObject driverObject = driverArray.getJSONObject(i);
						// Own drivers use the keys realname and tel; outsourced drivers below use
						// driverName and driverTel.
						if(driverObject.has("realname")) {
							car_info_driver.setText(StringUtil.dealEmpty(driverObject.getString("realname")));
						}
						// carColor alone decides whether the car line is written; a missing carName or
						// carNumber reads as "". The line reads color, hyphen, name,
						// three spaces, number, so "red", "van" and "8" give "red-van   8".
						if(driverObject.has("carColor")) {
							car_info.setText(
								StringUtil.dealEmpty(driverObject.getString("carColor")) +
								"-" + StringUtil.dealEmpty(driverObject.optString("carName")) + 
								"   " + StringUtil.dealEmpty(driverObject.optString("carNumber"))
							);
						}
						if(driverObject.has("tel")) {
							car_info_driver_tel.setText(StringUtil.dealEmpty(driverObject.getString("tel")));
						}
						
						order_detail_collect_car_info_contair_ll.addView(view);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
						// Adds 3dp above and 6dp below each row, converted to pixels by dip2px.
						lp.setMargins(0, commonFields.dip2px(3), 0, commonFields.dip2px(6));
						view.setLayoutParams(lp);
					}
				}
				
				// Outsourced drivers get the same row layout and are appended after the own
				// drivers in the same container.
				if(outerDriverArray != null && outerDriverArray.length() > 0) {
					for(int i = 0 ; i <outerDriverArray.length() ; i++) {
						View view = myInflater.inflate(R.layout.layout_car_info_item, null);
						TextView car_info = (TextView) view.findViewById(R.id.order_detail_collect_car_info_car);
						TextView car_info_driver = (TextView) view.findViewById(R.id.order_detail_collect_car_info_driver);
						TextView car_info_driver_tel = (TextView) view.findViewById(R.id.order_detail_collect_car_info_driver_tel);
						JSONObject driverObject = outerDriverArray.getJSONObject(i);
						// A missing key leaves that text view as inflated rather than failing the
						// row.
						if(driverObject.has("driverName")) {
							car_info_driver.setText(StringUtil.dealEmpty(driverObject.getString("driverName")));
						}
						if(driverObject.has("carColor")) {
							car_info.setText(
								StringUtil.dealEmpty(driverObject.getString("carColor")) +
								"-" + StringUtil.dealEmpty(driverObject.optString("carName")) + 
								"   " + StringUtil.dealEmpty(driverObject.optString("carNumber"))
							);
						}
						if(driverObject.has("driverTel")) {
							car_info_driver_tel.setText(StringUtil.dealEmpty(driverObject.getString("driverTel")));
						}
						
						order_detail_collect_car_info_contair_ll.addView(view);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
						lp.setMargins(0, commonFields.dip2px(3), 0, commonFields.dip2px(6));
						view.setLayoutParams(lp);
					}
				}
			}
			//现场信息
			//状态为4、5、6时才显示现场信息
			if("4".equals(zsBussOrder.getStatus()) 
					|| "5".equals(zsBussOrder.getStatus())
					|| "6".equals(zsBussOrder.getStatus())) {
				// Packing, handling method and remarks are shown only for statuses 4, 5 and 6, and
				// only when non-blank.
				if(StringUtil.isNotBlank(zsBussOrder.getPacking())) {
					order_detail_scene_packing.setText(zsBussOrder.getPacking());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getDealWay())) {
					order_detail_scene_deal_way.setText(zsBussOrder.getDealWay());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getRemarks())) {
					order_detail_scene_remarks.setText(zsBussOrder.getRemarks());
				}
				// Empty default list, so a null or empty image list adds no thumbnails.
				ArrayList<HashMap<String, Object>> sceneImages = new ArrayList<HashMap<String, Object>>();
				if(zsBussOrder.getImageResList() != null && zsBussOrder.getImageResList().size() >0) {
					sceneImages = zsBussOrder.getImageResList();
				}
				// At most three scene images are shown: five images give thumbnails for indexes 0,
				// 1 and 2.
				for(int j = 0 ; j < sceneImages.size() && j < 3 ; j ++) {
					LinearLayout view_gallery = (LinearLayout)myInflater.inflate(R.layout.gallery_item, null);
					ImageView imageView = (ImageView) view_gallery.findViewById(R.id.id_index_gallery_item_image);
					// The url value is cast to String and passed through StringUtil.dealEmpty; an
					// image is only loaded for a non-blank result.
					String urlString = StringUtil.dealEmpty((String) sceneImages.get(j).get("url"));
					if(StringUtil.isNotBlank(urlString)) {
						SystemHelper.imageLoader.displayImage(urlString, imageView);
					}
					
					// The image is detached from its inflated wrapper first, because a view may
					// have only one parent and addView throws IllegalStateException otherwise.
					view_gallery.removeView(imageView);
					order_detail_scene_gallery.addView(imageView);
					LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) imageView.getLayoutParams();
					// Gives each thumbnail 3dp on its left and right.
					lp.setMargins(commonFields.dip2px(3), 0, commonFields.dip2px(3), 0);
					imageView.setLayoutParams(lp);
					// The tag carries the URL to the click handler, which opens
					// LookImgResourceActivity with it as "path" only when it is not blank.
					imageView.setTag(urlString);
					imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(StringUtil.isNotBlank(v.getTag().toString())) {
								Intent intent = new Intent(OnWayDetailOrderActivity.this, LookImgResourceActivity.class);
								intent.putExtra("path", v.getTag().toString());
								startActivity(intent);
								overridePendingTransition(0, 0);
							}
							
						}
					});
				}
				// Only the first video entry is used; the video icon is made visible and clickable
				// only when its url is non-blank.
				if(zsBussOrder.getVideoResList() != null && zsBussOrder.getVideoResList().size() > 0) {
					String videoUrl = (String) zsBussOrder.getVideoResList().get(0).get("url");
					if(StringUtil.isNotBlank(videoUrl)) {
						order_detail_scene_video.setTag(videoUrl);
						order_detail_scene_video.setVisibility(View.VISIBLE);
						order_detail_scene_video.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The URL is handed to any app that views it; if none can, the
								// exception from startActivity is caught and printed.
								try {
									Intent intent= new Intent (Intent.ACTION_VIEW); 
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									Uri uri = Uri.parse(v.getTag().toString()); 
									intent.setData(uri);
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						});
					}
				}
			} else {
				// Any status other than 4, 5 or 6 hides the whole scene section.
				order_detail_scene_root.setVisibility(View.GONE);
			}
			
			//处置方信息
			//状态为1时隐藏模块
			if("1".equals(zsBussOrder.getStatus())) {
				// Hidden at status "1"; otherwise the disposal name, contact and phone are filled
				// when non-blank.
				order_detail_deal_entp_root.setVisibility(View.GONE);
			} else {
				if(StringUtil.isNotBlank(zsBussOrder.getDisgroupname())) {
					order_detail_deal_entp_name.setText(zsBussOrder.getDisgroupname());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getDisgroupuser())) {
					order_detail_deal_entp_chargeman.setText(zsBussOrder.getDisgroupuser());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getDisgrouptel())) {
					order_detail_deal_entp_chargeman_tel.setText(zsBussOrder.getDisgrouptel());
				}
			}
			
			//监督部门信息
			//状态为1时隐藏模块
			if("1".equals(zsBussOrder.getStatus())) {
				// Hidden at status "1", the same rule as the disposal section above.
				order_detail_supervion_dept_root.setVisibility(View.GONE);
			} else {
				if(StringUtil.isNotBlank(zsBussOrder.getSupgroupname())) {
					order_detail_supervision_dept_name.setText(zsBussOrder.getSupgroupname());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getSupgroupuser())) {
					order_detail_supervision_dept_chargeman.setText(zsBussOrder.getSupgroupuser());
				}
				if(StringUtil.isNotBlank(zsBussOrder.getSupgrouptel())) {
					order_detail_supervision_dept_chargeman_tel.setText(zsBussOrder.getSupgrouptel());
				}
			}
			
			//委托方信息
			if(StringUtil.isNotBlank(zsBussOrder.getPgroupname())) {
				// The requesting side is filled for every status; only non-blank values replace
				// the layout text.
				order_detail_request_entp_parent_entp.setText(zsBussOrder.getPgroupname());
			}
			if(StringUtil.isNotBlank(zsBussOrder.getPgroupuser())) {
				order_detail_request_entp_parent_entp_chargeman.setText(zsBussOrder.getPgroupuser());
			}
			if(StringUtil.isNotBlank(zsBussOrder.getPgrouptel())) {
				order_detail_request_entp_parent_entp_chargeman_tel.setText(zsBussOrder.getPgrouptel());
			}
			if(StringUtil.isNotBlank(zsBussOrder.getGroupname())) {
				order_detail_request_entp_name.setText(zsBussOrder.getGroupname());
			}
			if(StringUtil.isNotBlank(zsBussOrder.getUsername())) {
				order_detail_request_entp_chargeman.setText(zsBussOrder.getUsername());
			}
			if(StringUtil.isNotBlank(zsBussOrder.getUsertel())) {
				order_detail_request_entp_chargeman_tel.setText(zsBussOrder.getUsertel());
			}
			if(StringUtil.isNotBlank(zsBussOrder.getAddress())) {
				order_detail_request_entp_address.setText(zsBussOrder.getAddress());
			}
			//采样食品信息
			if(resultJsonObject.has("orderDetails")) {
				// getString returns the array's JSON text, which is parsed again into a JSONArray
				// here.
				String foodListString = resultJsonObject.getString("orderDetails");
				JSONArray foodListArray = new JSONArray(foodListString);
				for(int i = 0 ; i< foodListArray.length() ; i++) {
					View view = myInflater.inflate(R.layout.layout_food_list_item, null);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.food_name = (TextView) view.findViewById(R.id.order_detail_food_item_name);
					viewHolder.food_state = (TextView) view.findViewById(R.id.order_detail_food_item_state);
					viewHolder.food_num = (TextView) view.findViewById(R.id.order_detail_food_item_num);
					viewHolder.food_weight = (TextView) view.findViewById(R.id.order_detail_food_item_weight);
					viewHolder.food_time = (TextView) view.findViewById(R.id.order_detail_food_item_time);
					viewHolder.food_remark = (TextView) view.findViewById(R.id.order_detail_food_item_remark);
					viewHolder.food_image_gallery = (LinearLayout) view.findViewById(R.id.order_detail_food_item_gallery);
					
					JSONObject foodItem = foodListArray.getJSONObject(i);
					
					// Units default to "", so a missing or blank unit leaves only the value and
					// its trailing spaces.
					String weightUnit = "",numUnit = "";
					if(foodItem.has("weightunit")) {
						if(StringUtil.isNotBlank(foodItem.getString("weightunit"))){
							weightUnit = foodItem.getString("weightunit");
						}
					}
					if(foodItem.has("numunit")) {
						if(StringUtil.isNotBlank(foodItem.getString("numunit"))){
							numUnit = foodItem.getString("numunit");
						}
					}
					
					viewHolder.food_name.setText(foodItem.getString("name"));
					viewHolder.food_state.setText(foodItem.getString("state"));
					// Quantity and unit are joined by one space and weight and unit by two: num
					// "3" with numunit "box" shows "3 box", weight "2" with "kg" shows "2  kg".
					viewHolder.food_num.setText(foodItem.getString("num") + " " + numUnit);
					viewHolder.food_weight.setText(foodItem.getString("weight") + "  " + weightUnit);
					viewHolder.food_remark.setText(foodItem.optString("remark"));
					// The expiry time is shown as yyyy-MM-dd only when present and non-blank.
					if(foodItem.has("failtime")) {
						if(StringUtil.isNotBlank(foodItem.getString("failtime"))) {
							String time = StringUtil.formatData("yyyy-MM-dd",foodItem.getString("failtime") );
							viewHolder.food_time.setText(time);
						}
					}
					// Each food item must carry name, state, num and weight. getString throws
					// JSONException on a missing key, and the outer catch then stops filling this
					// item and every later one. A missing remark or imageResList reads as empty.
					// Unlike the scene gallery, every image is shown.
					JSONArray images = new JSONArray(foodItem.optString("imageResList", "[]"));
					for(int j = 0 ; j < images.length() ; j++) {
						LinearLayout view_gallery = (LinearLayout)myInflater.inflate(R.layout.gallery_item, null);
						ImageView imageView = (ImageView) view_gallery.findViewById(R.id.id_index_gallery_item_image);
						// Each image entry needs a "url" key, or getString throws and ends the
						// fill.
						String urlString = images.getJSONObject(j).getString("url");
						// A blank url loads a fixed drawable URI; the tag still holds the blank
						// url, so tapping that image does nothing.
						if(StringUtil.isNotBlank(urlString)) {
							SystemHelper.imageLoader.displayImage(images.getJSONObject(j).getString("url"), imageView);
						} else {
							SystemHelper.imageLoader.displayImage("drawable://2130837767", imageView);
						}
						
						// Detached from the wrapper for the same single-parent reason as the scene
						// gallery.
						view_gallery.removeView(imageView);
						viewHolder.food_image_gallery.addView(imageView);
						imageView.setTag(urlString);
						imageView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(StringUtil.isNotBlank(v.getTag().toString())) {
									Intent intent = new Intent(OnWayDetailOrderActivity.this, LookImgResourceActivity.class);
									intent.putExtra("path", v.getTag().toString());
									startActivity(intent);
									overridePendingTransition(0, 0);
								}
								
							}
						});
					}
					
					// The row is added before its layout params are read, as with the driver rows,
					// then given 3dp above and 6dp below.
					order_detail_food_list_contair_ll.addView(view);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
					lp.setMargins(0, commonFields.dip2px(3), 0, commonFields.dip2px(6));
					view.setLayoutParams(lp);
				}
			}
			
		} catch (Exception e) {
			// Any failure, such as a missing required key, is printed and the partly filled screen
			// is kept.
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onResume() {
		// Only calls through to Activity; there is no per-resume work.
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Only calls through to Activity; there is no per-pause work.
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry that onCreate added to ExitApp.
		ExitApp.getInstance().removeActivity(this);
	}
	
	/**
	 * 初始化dialog
	 */
	private AlertDialog.Builder initDialog() {
		// Builds a fresh view and builder on each call, so each dialog gets its own QR image view.
		myInflater = getLayoutInflater();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		myDialogView = myInflater.inflate(R.layout.layout_qr_code,null); 
		qrCode_iv = (ImageView) myDialogView.findViewById(R.id.qr_image);
		qr_return = (ImageView) myDialogView.findViewById(R.id.qr_return);
		LinearLayout qr_return_ll = (LinearLayout) myDialogView.findViewById(R.id.qr_return_ll);
		// The return row closes the dialog through myDialog, which the caller assigns after
		// create() and before any click can arrive.
		qr_return_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					myDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		try {
			
			// Falls back to status "0" when no order is held; the QR text is the id, a hyphen and
			// the status, so id 42 with status "3" encodes "42-3".
			String status = "0";
			if(zsBussOrder != null) {
				status = zsBussOrder.getStatus();
			}
			
			// The code is drawn at 250dp converted to pixels.
			qr_Bitmap = EncodingHandler.createQRCode(orderId + "-" + status,
					commonFields.dip2px(250));
			qrCode_iv.setImageBitmap(qr_Bitmap);
		} catch (Exception e) {
			// If encoding fails, a toast is shown and the dialog is still built, with no image
			// set.
			Toast.makeText(this, "生成二维码失败！", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		qrCode_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		// setView returns the same builder, which the caller turns into a dialog and shows.
		return builder.setView(myDialogView);
		
	}
	
	/**
	 * Holds the text views and image row of one food item while that row is filled; each loop pass
	 * makes a new one and it is not stored on the view.
	 */
	class ViewHolder {
//		采样的食品图片布局
		public LinearLayout food_image_gallery;
		public TextView food_name;
		public TextView food_state;
		public TextView food_num;
		public TextView food_time;
		public TextView food_weight;
		public TextView food_remark;
	}
}
