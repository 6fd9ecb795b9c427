/*
 * Lets a signed-in user build or edit a collection order as a list of food items, each with
 * photos, pick a pickup address, then send it to the server either as saved (status "0") or
 * submitted (status "1"). On start it loads the existing order's items in update mode, or the
 * user's first address otherwise, and it always loads the food name list and fills group details
 * from the current user. Every HTTP callback reports back by posting a message code to mHandler on
 * the UI thread, and the handler updates views or navigates. The item dialog, its click handlers,
 * initFoodListItemData and uploadImage share the image lists, currentPosition and the dialog's
 * widgets, and initDialog resets those lists each time the dialog opens. Photos picked in the
 * dialog are compressed into copies, and on save each copy is uploaded; the returned URLs and ids
 * are attached to the item once every upload has succeeded.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.adapter.FoodItemAdapter;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.AddressModel;
import com.garbedor.expiredfoodcommon.model.FoodItemModel;
import com.garbedor.expiredfoodcommon.model.ListViewForScrollView;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.ServicePhotoWindow;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.model.WheelView;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.DateUtil;
import com.garbedor.expiredfoodcommon.util.DensityUtil;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.LogUtil;
import com.garbedor.expiredfoodcommon.util.PhotoUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateOrderDetailActivity extends Activity {
	private static final String TAG = "CreateOrderDetailActivity";
	/**
	 * Message codes posted to mHandler by the HTTP callbacks. The literals 0, 4 and 5 are used
	 * alongside them: 0 dismisses the progress dialog, 4 fills loaded order items, and 5 attaches
	 * the current image lists to the edited item.
	 */
	private static final int QUERY_FOOD_SUCCESS = 10;
	private static final int QUERY_ADDRESS_SUCCESS = 1;
	private static final int SAVE_ORDER_OK = 2;
	private static final int SUBMIT_ORDER_OK = 3;
	private ListViewForScrollView create_order_food_listview;
	private FoodItemAdapter foodItemAdapter;
	private TextView title_middle_title;
	private LinearLayout title_left_ll;
	private LinearLayout title_right_ll;
	private String imei;
	private CommonFields commonFields;
	private TextView title_right_tv;
	private Dialog dialog;
	private LinearLayout create_order_address_ll;
	private TextView create_order_add;
	private TextView order_submit;
	private String orderDetailString = "";
	/**
	 * Holds the last successful order-detail response; fillOrderInfo reads it when message 4
	 * arrives.
	 */
	private JSONObject resultJsonObject;
	private DensityUtil densityUtil = null;
	private LayoutInflater myInflater;
	private Dialog myDialog;
	private View myDialogView;
	private TextView foodState_tv;
	private EditText foodNum_et;
	private EditText foodWeig_et;
	private EditText foodRemark_et;
	private TextView foodTime_tv;
	private ImageView camera_iv;
	private LinearLayout gallery_ll;
	private Button food_cancel;
	private Button food_save;
	/**
	 * Folder for camera output. createFilePath builds a file name here, and onActivityResult
	 * rebuilds the same path from the fileName field.
	 */
	private final static String path = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/expiredfood/images/camera/";
	/**
	 * Folder for the compressed copies that uploadImage sends.
	 */
	private final static String uploadPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/expiredfood/images/upload/";
	/**
	 * time holds the "yyyy-MM" part and timeOfDay the full "yyyy-MM-dd" text. getCurrentTime seeds
	 * both with today and the date picker overwrites them, so a newly opened item dialog shows the
	 * last date picked.
	 */
	private String time = "";
	private String timeOfDay = "";
	/**
	 * These hold the date picker's starting date; month is zero-based as Calendar returns it. They
	 * are only set in getCurrentTime.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Request codes for onActivityResult: camera capture and gallery pick. Address selection uses
	 * SELETE_REQUEST_CODE (100).
	 */
	private static final int PHOTO = 1;
	private static final int FROM_ALBUM = 2;
	private final static String[] FOOD_STATES = { "\u56fa\u6001", "\u6d41\u8d28", "\u7c89\u5242", "\u56fa\u6db2\u6df7\u5408" };
	/**
	 * This list is handed to FoodItemAdapter once and never reassigned, so items are added and
	 * removed in place and then followed by notifyDataSetChanged.
	 */
	private ArrayList<FoodItemModel> foodList = new ArrayList<FoodItemModel>();
	/**
	 * Local paths of photos picked in the open dialog. The list is index-aligned with
	 * imageUploadPath, so entry i of each is the same photo and its compressed copy.
	 */
	private ArrayList<String> imagePathLocalList = new ArrayList<String>();
	private ArrayList<String> imageUploadPath = new ArrayList<String>();
	/**
	 * Server URLs and ids of the edited item's images, kept index-aligned. The Temp pair holds
	 * copies taken when the dialog opens so that cancel can restore them.
	 */
	private ArrayList<String> imagePathOfFoodItem = new ArrayList<String>();
	private ArrayList<String> imageIdsOfFoodItem = new ArrayList<String>();
	private ArrayList<String> imagePathOfFoodItemTemp = new ArrayList<String>();
	private ArrayList<String> imageIdsOfFoodItemTemp = new ArrayList<String>();
	/**
	 * Gallery path picked last. It is a field because the compression thread started in
	 * onActivityResult reads it.
	 */
	private String tempPath="";
	private PhotoUtil photoUtil=new PhotoUtil();
	private Spinner foodName_sp;
	private Spinner sp_weight;
	private Spinner sp_num;
	private User muser;
	private LinearLayout create_order_request_entp_container;
	private LinearLayout create_order_request_entp_index_ll;
	private ImageView create_order_request_entp_index;
	private TextView create_order_parent_entp;
	private TextView create_order_entp;
	private TextView order_detail_request_entp_licence;
	private TextView create_order_parent_entp_chargeman;
	private TextView create_order_parent_entp_chargeman_tel;
	private TextView create_order_entp_chargeman;
	private TextView create_order_entp_chargeman_tel;
	private TextView create_order_entp_address;
	private boolean isUpdate=false;
	/**
	 * -1 means the item dialog is adding a new item; any other value is the index in foodList
	 * being edited.
	 */
	private int currentPosition=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with ExitApp here and removed in onDestroy.
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(this);
		commonFields.setFullScreen();
		imei=CommonFields.getImei(this);
		densityUtil = new DensityUtil(this);
		muser=SystemHelper.currentUser;
		myInflater = this.getLayoutInflater();
		setContentView(R.layout.activity_create_order_detail);
		initView();
		setOnClickListener(title_left_ll,title_right_ll,create_order_address_ll,
				create_order_add,order_submit,create_order_request_entp_index_ll);
		// Runs before any dialog can open, so timeOfDay and the picker's starting date are set.
		getCurrentTime();
		String type=this.getIntent().getStringExtra("type");
		// Update mode reads the order from the "orderObj" extra and loads its items; message 4
		// then fills the list.
		if(StringUtil.isNotBlank(type)&&"update".equals(type)){
			  isUpdate=true;
				zsBussOrder=(ZsBussOrder) this.getIntent().getSerializableExtra("orderObj");
				orderId=""+zsBussOrder.getId();
				if(StringUtil.isNotBlank(orderId)){
					getOrderDetail(orderId);
				}
		}else{
			// A new order asks for one address and uses it as the default (see fillEntpInfo).
			queryAddress();
		}
		queryFoodType();
		// Runs after isUpdate and zsBussOrder are set, because it reads them to show the order's
		// address.
		fillRequestEntpInfo();
	}
	private void initView() {
		// One progress dialog is shared by every request: requests show it and message 0 dismisses
		// it.
		dialog=ProgressDialog.showProgressDialog(CreateOrderDetailActivity.this, "\u6570\u636e\u52a0\u8f7d\u4e2d", false, null);
		title_left_ll=(LinearLayout) findViewById(R.id.title_left_ll);
		title_right_ll=(LinearLayout) findViewById(R.id.title_right_ll);
		create_order_food_listview=(ListViewForScrollView) findViewById(R.id.create_order_food_listview);
		title_right_tv=(TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText("\u4fdd\u5b58");
		title_right_tv.setVisibility(View.VISIBLE);
		title_middle_title=(TextView) findViewById(R.id.title_middle_title);
		title_middle_title.setText("\u586b\u5199\u4fe1\u606f");
		
		create_order_request_entp_index_ll=(LinearLayout) findViewById(R.id.create_order_request_entp_index_ll);
		create_order_request_entp_container=(LinearLayout) findViewById(R.id.create_order_request_entp_container);
		create_order_request_entp_index=(ImageView) findViewById(R.id.create_order_request_entp_index);
		
		create_order_parent_entp=(TextView) findViewById(R.id.order_detail_parent_entp_name);
		create_order_parent_entp_chargeman=(TextView) findViewById(R.id.order_detail_parent_entp_chargeman);
		create_order_parent_entp_chargeman_tel=(TextView) findViewById(R.id.order_detail_parent_entp_chargeman_tel);
		create_order_entp=(TextView) findViewById(R.id.order_detail_request_entp_name);
		order_detail_request_entp_licence=(TextView) findViewById(R.id.order_detail_request_entp_licence);
		create_order_entp_chargeman=(TextView) findViewById(R.id.order_detail_request_entp_chargeman);
		create_order_entp_chargeman_tel=(TextView) findViewById(R.id.order_detail_request_entp_chargeman_tel);
		create_order_entp_address=(TextView) findViewById(R.id.create_order_entp_address);
		create_order_address_ll=(LinearLayout) findViewById(R.id.create_order_address_ll);
		create_order_add=(TextView) findViewById(R.id.create_order_add);
		order_submit=(TextView) findViewById(R.id.order_submit);
		foodItemAdapter=new FoodItemAdapter(CreateOrderDetailActivity.this, foodList);
		create_order_food_listview.setAdapter(foodItemAdapter);
		create_order_food_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// currentPosition must be set before addFoodList, because initGalleryView loads
				// the images of the item at this index.
				currentPosition=position;
				addFoodList(foodList.get(position));
			}
		});
	}
	/**
	 * Group fields are filled only when the user has a group, and parent-group fields only when
	 * that group also has a parent.
	 */
	private void fillRequestEntpInfo(){
		if(muser.getGroup()!=null){
			create_order_entp.setText(muser.getGroup().getName());
		}
		if(muser.getGroup()!=null){
			order_detail_request_entp_licence.setText(StringUtil.dealEmpty(muser.getGroup().getLicenceNo()));
		}
		if(muser.getGroup()!=null){
			create_order_entp_chargeman.setText(muser.getGroup().getPerName());
		}
		if(muser.getGroup()!=null){
			create_order_entp_chargeman_tel.setText(muser.getGroup().getPerTel());
		}
		if(muser.getGroup()!=null&&muser.getGroup().getParentGroup()!=null){
			create_order_parent_entp.setText(muser.getGroup().getParentGroup().getName());
		}
		if(muser.getGroup()!=null&&muser.getGroup().getParentGroup()!=null){
			create_order_parent_entp_chargeman.setText(muser.getGroup().getParentGroup().getPerName());
		}
		if(muser.getGroup()!=null&&muser.getGroup().getParentGroup()!=null){
			create_order_parent_entp_chargeman.setText(muser.getGroup().getParentGroup().getPerName());
		}
		if(muser.getGroup()!=null&&muser.getGroup().getParentGroup()!=null){
			create_order_parent_entp_chargeman_tel.setText(muser.getGroup().getParentGroup().getPerTel());
		}
		// In update mode the address comes from the order. The tag holds the address id, which
		// save and submit send as "addressid".
		if(isUpdate){
			create_order_entp_address.setText(zsBussOrder.getAddress());
			create_order_entp_address.setTag(zsBussOrder.getAddressid());
		}
	}
	//查询食品类型
	private void queryFoodType(){
		// Nothing is requested when there is no current user.
		if(muser!=null){
		String ip=commonFields.getURL("QUERY_FOOD");
		JSONObject jsonObject=new JSONObject();
		try {
			if(StringUtil.isNotBlank(muser.getUserId())){
				jsonObject.put("csid", muser.getUserId());
			}
			if(StringUtil.isNotBlank(imei)){
				jsonObject.put("imei", imei);
			}else{
				jsonObject.put("imei", CommonFields.getImei(this));
			}
			if(!dialog.isShowing()){
				dialog.show();
			}
		} catch (Exception e) {
		   e.printStackTrace();	
		}
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(this, ip, commonFields.entityBreak(jsonObject), "application/json", new HttpResponseHandler(this,null) {
			@Override
			public void success(JSONObject response) {
				try {
					// Message 0 is posted first so the progress dialog closes whatever the
					// outcome. "1000" is the success code checked by every request in this class.
					mHandler.sendEmptyMessage(0);
					String result = response.getString("code");
					if ("1000".equals(result)){
						if(response.has("data")){
							// foodArray is replaced only when "data" is present. It is read later
							// by fillFoodType when an item dialog opens, not when this reply
							// arrives.
							foodArray=response.getJSONObject("data").getJSONArray("foodList");
						}
						mHandler.sendEmptyMessage(QUERY_FOOD_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(0);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	Toast.makeText(CreateOrderDetailActivity.this, "\u83b7\u53d6\u98df\u54c1\u7c7b\u578b\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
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
				mHandler.sendEmptyMessage(0);
				runOnUiThread(new Runnable() {
				    public void run() {
					   Toast.makeText(CreateOrderDetailActivity.this, "\u83b7\u53d6\u98df\u54c1\u7c7b\u578b\u5931\u8d25\uff01\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				    }
				});
			}
		});
	}
   }
	//查询地址列表
	private void queryAddress(){
		if(muser!=null){
		String ip=commonFields.getURL("URL_QUERY_ADDRESS");
		JSONObject jsonObject=new JSONObject();
		try {
			if(StringUtil.isNotBlank(muser.getUserId())){
				jsonObject.put("userId", muser.getUserId());
			}
			if(StringUtil.isNotBlank(imei)){
				jsonObject.put("imei", imei);
			}else{
				jsonObject.put("imei", CommonFields.getImei(this));
			}
			if(!dialog.isShowing()){
				dialog.show();
			}
			   // Page 0 with size 1 asks for a single address, which fillEntpInfo shows as the
			   // default.
			   jsonObject.put("pageIndex", 0);
			   jsonObject.put("pageSize", 1);
		} catch (Exception e) {
		   e.printStackTrace();	
		}
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(this, ip, commonFields.entityBreak(jsonObject), "application/json", new HttpResponseHandler(this,null) {
			@Override
			public void success(JSONObject response) {
				try {
					mHandler.sendEmptyMessage(0);
					String result = response.getString("code");
					if ("1000".equals(result)){
						if(response.has("data")){
							addressArray=response.getJSONArray("data");
						}
						mHandler.sendEmptyMessage(QUERY_ADDRESS_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(0);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	Toast.makeText(CreateOrderDetailActivity.this, "\u83b7\u53d6\u5730\u5740\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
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
				mHandler.sendEmptyMessage(0);
				runOnUiThread(new Runnable() {
				    public void run() {
					   Toast.makeText(CreateOrderDetailActivity.this, "\u83b7\u53d6\u5355\u4f4d\u4fe1\u606f\u5931\u8d25\uff01\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				    }
				});
			}
		});
	}
   }
	//保存订单
	private String orderId;
	/**
	 * The request is sent only when an address text is present. Otherwise a toast is shown and
	 * nothing is sent.
	 */
	private void saveOrder(){
		if(StringUtil.isNull(create_order_entp_address.getText().toString())){
			Toast.makeText(CreateOrderDetailActivity.this, "\u8bf7\u9009\u62e9\u5730\u5740\uff01", Toast.LENGTH_SHORT).show();	
		}else{
		  String ip=commonFields.getURL("URL_SAVE_ORDER");
		  JSONObject jsonObject=new JSONObject();
		  JSONObject jObject=new JSONObject();
		   try { 
			  // "id" is sent only when orderId is known: in update mode, or after an earlier reply
			  // returned one.
			  if(StringUtil.isNotBlank(orderId)){
			     jsonObject.put("id",orderId);
			  }
			   if(StringUtil.isNotBlank(muser.getUserId())){
					  jsonObject.put("userid",muser.getUserId());
				   }
		      if(StringUtil.isNotBlank(muser.getUserName())){
		        	jsonObject.put("username",muser.getRealName());
		        }
		      if(StringUtil.isNotBlank(muser.getuPhone())){
		        	jsonObject.put("usertel",muser.getuPhone());
		        }
			   if(muser.getGroup()!=null){
			        jsonObject.put("groupid",muser.getGroup().getId());
			        jsonObject.put("groupname", muser.getGroup().getName());
			        if(muser.getGroup().getParentGroup()!=null){
			        	jsonObject.put("pgroupid",muser.getGroup().getParentGroup().getId());
			    	    jsonObject.put("pgroupname", muser.getGroup().getParentGroup().getName());
			    	    jsonObject.put("pgroupuser",muser.getGroup().getParentGroup().getPerName());
			    	    jsonObject.put("pgrouptel",muser.getGroup().getParentGroup().getPerTel());
			        }
			    }
			   if(create_order_entp_address.getTag()!=null){
			       jsonObject.put("addressid",create_order_entp_address.getTag().toString());
			   }
			   jsonObject.put("address",create_order_entp_address.getText().toString());
			   // Positions are always sent as 0.
			   jsonObject.put("xposition",0);
			   jsonObject.put("yposition",0);
			   // Status "0" marks a save. submitOrder builds the same body with "1".
			   jsonObject.put("status","0");
			   if(StringUtil.isNotBlank(imei)){
					jsonObject.put("imei", imei);
		        }else{
		        	jsonObject.put("imei", CommonFields.getImei(this));
		        }
			   // Each item is sent with its name, state, count and unit, weight, unit and kilogram
			   // weight, expiry date and remark. Its image ids go under "imageResList" and an
			   // empty "videoResList" is added.
			   if(foodList!=null&&foodList.size()>0){
				   JSONArray array=new JSONArray();
				   for(int i=0;i<foodList.size();i++){
					   JSONObject json=new JSONObject();
					   FoodItemModel foodItemModel=foodList.get(i);
					   json.put("name",foodItemModel.getName());
					   json.put("state",foodItemModel.getState());
					   json.put("num",foodItemModel.getNum());
					   json.put("numunit",foodItemModel.getNumUnit());
					   json.put("weight",foodItemModel.getWeight());
					   json.put("weightKG",foodItemModel.getWeightKG());
					   json.put("weightunit",foodItemModel.getWeiUnit());
					   json.put("failtime",foodItemModel.getTime());
					   json.put("remark",foodItemModel.getRemark());
					   JSONArray ids=new JSONArray(foodItemModel.getImageIds());
					   json.put("imageResList", ids);
					   json.put("videoResList", new JSONArray());
					   array.put(json);
				   }
				   jsonObject.put("orderDetailList", array);
			   } 
			   // The server receives the order wrapped under an "order" key.
			   jObject.put("order", jsonObject);
			   if(!dialog.isShowing()){
					 dialog.show(); 
				}
		   } catch (Exception e) {
			   // A failure while building only dismisses the dialog; the request below is still
			   // sent with whatever fields were set.
			   mHandler.sendEmptyMessage(0);
			   e.printStackTrace();
		   }
		  AsyncHttpClient client=new AsyncHttpClient();
		  client.post(this, ip, commonFields.entityBreak(jObject), "application/json", new HttpResponseHandler(this,null) {
			@Override
			public void success(JSONObject response) {
				try {
					mHandler.sendEmptyMessage(0);
					String result = response.getString("code");
					if ("1000".equals(result)){
						if(response.has("orderId")){
							// The id returned by the server replaces orderId.
							orderId=response.getString("orderId");
						}
						mHandler.sendEmptyMessage(SAVE_ORDER_OK);
					}else{
					  mHandler.sendEmptyMessage(0);
					  runOnUiThread(new Runnable() {
						    public void run() {
							   Toast.makeText(CreateOrderDetailActivity.this, "\u53d1\u9001\u8ba2\u5355\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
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
				mHandler.sendEmptyMessage(0);
				runOnUiThread(new Runnable() {
				    public void run() {
					   Toast.makeText(CreateOrderDetailActivity.this, "\u53d1\u9001\u8ba2\u5355\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
				    }
				});
			}
		});
	}
   }
	//提交订单
	private void submitOrder(){
		// Builds the same request as saveOrder except for status "1", and a successful reply
		// triggers SUBMIT_ORDER_OK instead of SAVE_ORDER_OK.
		if(StringUtil.isNull(create_order_entp_address.getText().toString())){
			Toast.makeText(CreateOrderDetailActivity.this, "\u8bf7\u9009\u62e9\u5730\u5740\uff01", Toast.LENGTH_SHORT).show();	
		}else{
		  String ip=commonFields.getURL("URL_SAVE_ORDER");
		  JSONObject jsonObject=new JSONObject();
		  JSONObject jObject=new JSONObject();
		   try { 
			  if(StringUtil.isNotBlank(orderId)){
			     jsonObject.put("id",orderId);
			  }
			   if(StringUtil.isNotBlank(muser.getUserId())){
					  jsonObject.put("userid",muser.getUserId());
				   }
		      if(StringUtil.isNotBlank(muser.getUserName())){
		        	jsonObject.put("username",muser.getRealName());
		        }
		      if(StringUtil.isNotBlank(muser.getuPhone())){
		        	jsonObject.put("usertel",muser.getuPhone());
		        }
			   if(muser.getGroup()!=null){
			        jsonObject.put("groupid",muser.getGroup().getId());
			        jsonObject.put("groupname", muser.getGroup().getName());
			        if(muser.getGroup().getParentGroup()!=null){
			        	jsonObject.put("pgroupid",muser.getGroup().getParentGroup().getId());
			    	    jsonObject.put("pgroupname", muser.getGroup().getParentGroup().getName());
			    	    jsonObject.put("pgroupuser",muser.getGroup().getParentGroup().getPerName());
			    	    jsonObject.put("pgrouptel",muser.getGroup().getParentGroup().getPerTel());
			        }
			    }
			   if(create_order_entp_address.getTag()!=null){
			       jsonObject.put("addressid",create_order_entp_address.getTag().toString());
			   }
			   jsonObject.put("address",create_order_entp_address.getText().toString());
			   jsonObject.put("xposition",0);
			   jsonObject.put("yposition",0);
			   jsonObject.put("status","1");
			   if(StringUtil.isNotBlank(imei)){
					jsonObject.put("imei", imei);
		        }else{
		        	jsonObject.put("imei", CommonFields.getImei(this));
		        }
			   if(foodList!=null&&foodList.size()>0){
				   JSONArray array=new JSONArray();
				   for(int i=0;i<foodList.size();i++){
					   JSONObject json=new JSONObject();
					   FoodItemModel foodItemModel=foodList.get(i);
					   json.put("name",foodItemModel.getName());
					   json.put("state",foodItemModel.getState());
					   json.put("num",foodItemModel.getNum());
					   json.put("numunit",foodItemModel.getNumUnit());
					   json.put("weight",foodItemModel.getWeight());
					   json.put("weightunit",foodItemModel.getWeiUnit());
					   json.put("weightKG",foodItemModel.getWeightKG());
					   json.put("failtime",foodItemModel.getTime());
					   json.put("remark",foodItemModel.getRemark());
					   JSONArray ids=new JSONArray(foodItemModel.getImageIds());
					   json.put("imageResList", ids);
					   json.put("videoResList", new JSONArray());
					   array.put(json);
				   }
				   jsonObject.put("orderDetailList", array);
			   } 
			   jObject.put("order", jsonObject);
			   if(!dialog.isShowing()){
					 dialog.show(); 
				}
		   } catch (Exception e) {
			   mHandler.sendEmptyMessage(0);
			   e.printStackTrace();
		   }
		  AsyncHttpClient client=new AsyncHttpClient();
		  client.post(this, ip, commonFields.entityBreak(jObject), "application/json", new HttpResponseHandler(this,null) {
			@Override
			public void success(JSONObject response) {
				try {
					mHandler.sendEmptyMessage(0);
					String result = response.getString("code");
					if ("1000".equals(result)){
						if(response.has("orderId")){
							orderId=response.getString("orderId");
						}
						mHandler.sendEmptyMessage(SUBMIT_ORDER_OK);
					}else{
					  mHandler.sendEmptyMessage(0);
					  runOnUiThread(new Runnable() {
						    public void run() {
							   Toast.makeText(CreateOrderDetailActivity.this, "\u53d1\u9001\u8ba2\u5355\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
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
				mHandler.sendEmptyMessage(0);
				runOnUiThread(new Runnable() {
				    public void run() {
					   Toast.makeText(CreateOrderDetailActivity.this, "\u53d1\u9001\u8ba2\u5355\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
				    }
				});
			}
		});
	}
   }
	/**
	 * Created on the main thread without a Looper argument, so every case runs on the UI thread.
	 * Callbacks post 0 before their result code, so the dialog is dismissed first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			switch (msg.what) {
			case QUERY_ADDRESS_SUCCESS:
				fillEntpInfo();
				break;
			case SAVE_ORDER_OK:
				// After a save, the order management screen opens with "currentFragmentType" "0"
				// and this screen closes.
				intent.setClass(CreateOrderDetailActivity.this, OrderManageActivity.class);
				intent.putExtra("currentFragmentType", "0");
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				break;
            case SUBMIT_ORDER_OK:
			    intent.setClass(CreateOrderDetailActivity.this, RequestSuccessActivity.class);
			    // Navigation happens only when an order id is known. Otherwise the screen stays
			    // open with the dialog already dismissed.
			    if(StringUtil.isNotBlank(orderId)){
			       intent.putExtra("orderId", orderId);
			       startActivity(intent);
			       finish();
		           overridePendingTransition(0, 0);
			    }
			   
		       break;
			case 0:
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
            case 4:
				// Loaded items are appended to foodList and then shown.
				fillOrderInfo();
				foodItemAdapter.notifyDataSetChanged();
				break;		
            case 5:
				try {
					dialog.dismiss();
					// Attaches the current URL and id lists to the item at currentPosition, clears
					// the local picks and closes the item dialog. The try block turns an
					// out-of-range position into a logged exception.
					foodList.get(currentPosition).setImages(imagePathOfFoodItem);
					foodList.get(currentPosition).setImageIds(imageIdsOfFoodItem);
					foodItemAdapter.notifyDataSetChanged();
					imagePathLocalList=new ArrayList<String>();
					myDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			}
		};
	};
    private JSONArray addressArray=new JSONArray();
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.create_order_address_ll:
				// The address screen is opened with type "select"; its choice returns through
				// onActivityResult under SELETE_REQUEST_CODE.
				Intent addressManageIntent = new Intent(CreateOrderDetailActivity.this,
						AddressManageActivity.class);
				addressManageIntent.putExtra("type", "select");
				startActivityForResult(addressManageIntent, SELETE_REQUEST_CODE);
				overridePendingTransition(0, 0);
				break;
			case R.id.title_left_ll:
				finish();
				overridePendingTransition(0, 0);
				break;
			case R.id.title_right_ll:
				// Saving and submitting both require at least one item.
				if(foodList.size()>0){
	    			saveOrder();
	    		}else{
	    			Toast.makeText(CreateOrderDetailActivity.this, "\u8bf7\u5148\u6dfb\u52a0\u98df\u54c1\u6e05\u5355!", Toast.LENGTH_SHORT).show();	
	    		}
				break;
			case R.id.create_order_add:
				// Resets currentPosition to -1 so the dialog adds a new item instead of editing
				// one.
				imagePathLocalList=new ArrayList<String>();
				currentPosition=-1;
				addFoodList(null);
				break;
			case R.id.order_submit:
				if(foodList.size()>0){
	    			submitOrder();
	    		}else{
	    			Toast.makeText(CreateOrderDetailActivity.this, "\u8bf7\u5148\u6dfb\u52a0\u98df\u54c1\u6e05\u5355!", Toast.LENGTH_SHORT).show();	
	    		}
				break;
			case R.id.create_order_request_entp_index_ll:
				// Toggles the requesting-group panel and swaps the arrow icon to match.
				if(create_order_request_entp_container.getVisibility()==View.VISIBLE){
					create_order_request_entp_container.setVisibility(View.GONE);
					create_order_request_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.shouqi));
				}else{
					create_order_request_entp_container.setVisibility(View.VISIBLE);
					create_order_request_entp_index.setImageDrawable(getResources().getDrawable(R.drawable.xiangxia));
				}
				break;
			}
		}
	};
	private static final int SELETE_REQUEST_CODE = 100;
	private JSONArray foodArray=new JSONArray();
	private void setOnClickListener(View... views){
		for (View view : views) {
			view.setOnClickListener(onClickListener);
		}
	}
	/**
	 * Uses only the first address: its name goes into the text and its id into the tag. The id is
	 * set only when a name exists, a missing name clears the text, and an empty array leaves the
	 * view as it was.
	 */
	private void fillEntpInfo() {
		try {
			if(addressArray.length()>0){
				JSONObject addressJsonObject=addressArray.getJSONObject(0);
				if(addressJsonObject.has("name")){
					create_order_entp_address.setText(StringUtil.dealEmpty(addressJsonObject.getString("name")));
					if(addressJsonObject.has("id")){
						create_order_entp_address.setTag(StringUtil.dealEmpty(addressJsonObject.getString("id")));
					}
				}else{
					create_order_entp_address.setText("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	ArrayList<String> name_list;
	/**
	 * Fills the name spinner of the dialog being built from each entry's "foodname". With an empty
	 * foodArray the spinner gets no adapter, and name_list keeps its previous value.
	 */
	private void fillFoodType() {
		try {
			if (foodArray.length()>0) {
				name_list = new ArrayList<String>();
				for (int i = 0; i < foodArray.length(); i++) {
					name_list.add(StringUtil.dealEmpty(foodArray.getJSONObject(i).getString("foodname")));
				}
				ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(
						CreateOrderDetailActivity.this, R.layout.my_spinner,
						name_list);
				nameAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				foodName_sp.setAdapter(nameAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void addFoodList(FoodItemModel foodItemModel){
		// A dialog is built only when none is showing, so repeated taps cannot stack dialogs.
		if (myDialog==null||!myDialog.isShowing()) {
			AlertDialog.Builder builder = initDialog(foodItemModel);
			myDialog = builder.create();
			myDialog.show();
			Window w = myDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			w.setGravity(Gravity.CENTER);// 设置居中
			// The dialog takes the full screen width from densityUtil and wraps its content
			// height; a touch outside does not close it.
			lp.width = densityUtil.getWidth();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			w.setAttributes(lp);
			myDialog.setCanceledOnTouchOutside(false);
		}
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
		super.onDestroy();
		ExitApp.getInstance().removeActivity(this);
	}
	private AlertDialog.Builder initDialog(FoodItemModel foodItemModel) {
		// Every opening starts with empty image lists and a zero upload count, so nothing carries
		// over from the previous dialog.
		imageIdsOfFoodItem=new ArrayList<String>();
		imagePathOfFoodItem=new ArrayList<String>();
		imageIdsOfFoodItemTemp=new ArrayList<String>();
		imagePathOfFoodItemTemp=new ArrayList<String>();
		imageUploadPath=new ArrayList<String>();
		imagePathLocalList=new ArrayList<String>();
		uploadedCount=0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		myDialogView = myInflater.inflate(R.layout.food_list_item,null);
		foodName_sp = (Spinner) myDialogView.findViewById(R.id.order_list_item_name);
		foodState_tv = (TextView) myDialogView.findViewById(R.id.order_list_item_state);
		foodNum_et = (EditText) myDialogView.findViewById(R.id.order_list_item_count);
		foodWeig_et = (EditText) myDialogView.findViewById(R.id.order_list_item_weight);
		foodTime_tv = (TextView) myDialogView.findViewById(R.id.order_list_item_time);
		foodRemark_et=(EditText) myDialogView.findViewById(R.id.remark);
		camera_iv = (ImageView) myDialogView.findViewById(R.id.camera);
		gallery_ll = (LinearLayout) myDialogView.findViewById(R.id.id_gallery);
		food_cancel=(Button) myDialogView.findViewById(R.id.food_list_item_cancel);
		food_save=(Button) myDialogView.findViewById(R.id.food_list_item_save);
		// Shows today's date or the last date picked, even when adding a new item.
		foodTime_tv.setText(timeOfDay);
		sp_weight=(Spinner) myDialogView.findViewById(R.id.order_list_item_weight_spinner);
		ArrayList<String> data_list = new ArrayList<String>();
		// kg is the only weight unit offered.
		data_list.add("kg(\u5343\u514b)");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				CreateOrderDetailActivity.this, R.layout.my_spinner, data_list);
		//设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_weight.setAdapter(adapter);
		
		sp_num=(Spinner) myDialogView.findViewById(R.id.order_list_item_num_spinner);
		ArrayList<String> num_data_list = new ArrayList<String>();
		num_data_list.add("\u888b");
		num_data_list.add("\u7bb1");
		num_data_list.add("\u5305");
		num_data_list.add("\u652f");
		num_data_list.add("\u53ea");
		ArrayAdapter<String> numAdapter = new ArrayAdapter<String>(
				CreateOrderDetailActivity.this, R.layout.my_spinner, num_data_list);
		//设置下拉列表的风格
		numAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_num.setAdapter(numAdapter);
		// Must run after foodName_sp points to this dialog's spinner.
		fillFoodType();
		// Editing fills each field only when the item has a non-blank value; otherwise the new
		// dialog's default stays.
		if(foodItemModel!=null){
			if(StringUtil.isNotBlank(foodItemModel.getName())&&name_list!=null){
				foodName_sp.setSelection(name_list.indexOf(foodItemModel.getName()));
			}
			if(StringUtil.isNotBlank(foodItemModel.getState())){
				foodState_tv.setText(foodItemModel.getState());
			}
			if(StringUtil.isNotBlank(foodItemModel.getNum())){
				foodNum_et.setText(foodItemModel.getNum());
			}
			if(StringUtil.isNotBlank(foodItemModel.getWeight())){
				foodWeig_et.setText(foodItemModel.getWeight());
			}
			if(StringUtil.isNotBlank(foodItemModel.getRemark())){
				foodRemark_et.setText(foodItemModel.getRemark());
			}
			if(StringUtil.isNotBlank(foodItemModel.getTime())){
				String time=foodItemModel.getTime();
				// A date already containing "-" is shown as is; any other value goes through
				// StringUtil.formatData with the pattern yyyy-MM-dd.
				if(time.contains("-")){
					foodTime_tv.setText(time);
				}else{
					String timeFormat=StringUtil.formatData("yyyy-MM-dd", foodItemModel.getTime());
					foodTime_tv.setText(timeFormat);
				}
				
			}
			// Loads the edited item's existing images, using the currentPosition set by the
			// caller.
			initGalleryView();
		}
		setDialogOnClickListener(foodState_tv, foodTime_tv,food_cancel,food_save,camera_iv);
		return builder.setView(myDialogView);
	}
	private void setDialogOnClickListener(View... views){
		for (View view : views) {
			view.setOnClickListener(dialogOnClickListener);
		}
	}
	private View.OnClickListener dialogOnClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.order_list_item_state:
				showStateDialog();
				break;
			case R.id.order_list_item_time:
				showdateDialog();
				break;
			case R.id.camera:
				// The limit is three photos. When editing, server images and new local picks count
				// together: 2 existing plus 1 picked already reaches 3, so the picker is refused.
				if(currentPosition!=-1){
				if(foodList.size()>0&&imagePathOfFoodItem.size()+imagePathLocalList.size()<3){
		        	showPhoto();
		        }else{
		        	Toast.makeText(CreateOrderDetailActivity.this, "\u6700\u591a\u80fd\u6dfb\u52a0\u4e09\u5f20\u76f8\u7247\uff01", Toast.LENGTH_SHORT).show();	
		        }
				}else{
					if(imagePathLocalList.size()<3){
			        	showPhoto();
			        }else{
			        	Toast.makeText(CreateOrderDetailActivity.this, "\u6700\u591a\u80fd\u6dfb\u52a0\u4e09\u5f20\u76f8\u7247\uff01", Toast.LENGTH_SHORT).show();	
			        }
				}
				break;
			case R.id.food_list_item_cancel:
				 try {
					 // When editing, the item gets back the image lists copied when the dialog
					 // opened, so removals made in the gallery are undone.
					 if(currentPosition!=-1){
						   foodList.get(currentPosition).setImages(imagePathOfFoodItemTemp);
						   foodList.get(currentPosition).setImageIds(imageIdsOfFoodItemTemp);
					 }
					  myDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				 break;
			case R.id.food_list_item_save:
				initFoodListItemData();
				break;
			}
		}
	};
	/**
	 * The default is the same string as FOOD_STATES[0], so confirming without scrolling keeps the first
	 * entry.
	 */
	private String foodState = "\u56fa\u6001";
	/**
	 * Fields are checked in order. The first empty or invalid one shows a toast and returns,
	 * leaving the dialog open.
	 */
	private void initFoodListItemData(){
		String foodRemark=foodRemark_et.getText().toString();
		String foodName = StringUtil.dealEmpty((String) foodName_sp.getSelectedItem());
		if (StringUtil.isNull(foodName)) {
			Toast.makeText(CreateOrderDetailActivity.this, "\u98df\u54c1\u540d\u79f0\u4e3a\u7a7a\uff0c\u8bf7\u586b\u5199!",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (foodName.length() > 60) {
			Toast.makeText(CreateOrderDetailActivity.this, "\u98df\u54c1\u540d\u79f0\u4e0d\u80fd\u5927\u4e8e60\u4e2a\u5b57\uff0c\u8bf7\u91cd\u65b0\u586b\u5199!",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// This local reads the text view and hides the field of the same name used by the state
		// wheel.
		String foodState = foodState_tv.getText().toString();
		if (StringUtil.isNull(foodState)) {
			Toast.makeText(CreateOrderDetailActivity.this, "\u98df\u54c1\u5f62\u6001\u4e3a\u7a7a\uff0c\u8bf7\u9009\u62e9!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String foodNum = foodNum_et.getText().toString();
		if (StringUtil.isNull(foodNum)) {
			Toast.makeText(CreateOrderDetailActivity.this, "\u98df\u54c1\u6570\u91cf\u4e3a\u7a7a\uff0c\u8bf7\u586b\u5199!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String numUnit = sp_num.getSelectedItem().toString();
		if (StringUtil.isNull(numUnit)) {
			Toast.makeText(CreateOrderDetailActivity.this, "\u98df\u54c1\u6570\u91cf\u5355\u4f4d\u4e3a\u7a7a\uff0c\u8bf7\u9009\u62e9!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String foodWeig = foodWeig_et.getText().toString();
		if (StringUtil.isNull(foodWeig)) {
			Toast.makeText(CreateOrderDetailActivity.this, "\u98df\u54c1\u91cd\u91cf\u4e3a\u7a7a\uff0c\u8bf7\u586b\u5199!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String weiUnit = sp_weight.getSelectedItem().toString();
		if (StringUtil.isNull(weiUnit)) {
			Toast.makeText(CreateOrderDetailActivity.this, "\u98df\u54c1\u6570\u91cf\u5355\u4f4d\u4e3a\u7a7a\uff0c\u8bf7\u9009\u62e9!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String time = foodTime_tv.getText().toString();
		if (StringUtil.isNull(time)) {
			Toast.makeText(CreateOrderDetailActivity.this, "\u8fc7\u671f\u65e5\u671f\u4e3a\u7a7a\uff0c\u8bf7\u9009\u62e9!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// At least one image is required: either an existing server image or a pending upload.
		if(imagePathOfFoodItem.size()==0&&imageUploadPath.size()==0){
			Toast.makeText(CreateOrderDetailActivity.this, "\u8bf7\u4e0a\u4f20\u98df\u54c1\u56fe\u7247!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The weight is converted to kilograms by unit: g is divided by 1000, so "2500" gives
		// "2.5"; kg is copied; t is multiplied by 1000.
		String weightKg="0.0";
		if("g(\u514b)".equals(weiUnit)){
			weightKg=""+Double.parseDouble(foodWeig)/1000;
		}else if("kg(\u5343\u514b)".equals(weiUnit)){
			weightKg=foodWeig;
		}else if("t(\u5428)".equals(weiUnit)){
			weightKg=""+Double.parseDouble(foodWeig)*1000;
		}
		// Images are passed as null here and attached later by message 5.
		FoodItemModel foodItemModel=new FoodItemModel(foodName, foodState, foodNum, foodWeig,weightKg ,time,null,weiUnit,numUnit,foodRemark);
		if(currentPosition==-1){
			foodList.add(foodItemModel);	
		}else{
			// An edited item is removed and the new one appended, so it moves to the end of the
			// list. Editing index 1 of 3 items leaves it at index 2.
			foodList.remove(currentPosition);
			foodList.add(foodItemModel);	
		}
		// Points at the appended item in both cases, which is where message 5 attaches the images.
		currentPosition=foodList.size()-1;
		// Each pending local image is uploaded in turn. The counter is reset so that message 5
		// fires only after every one of them has succeeded. After a failed upload every file is
		// sent again, so the URLs and ids the last round added are dropped first.
		if(imageUploadPath.size()>0){
			   // For example, if the last round succeeded for 1 of 2 files, uploadedCount is 1 and
			   // only the final URL and the final id are cut before all files are sent again.
			   imagePathOfFoodItem.subList(imagePathOfFoodItem.size()-uploadedCount, imagePathOfFoodItem.size()).clear();
			   imageIdsOfFoodItem.subList(imageIdsOfFoodItem.size()-uploadedCount, imageIdsOfFoodItem.size()).clear();
			   uploadedCount=0;
			   for(int i=0;i<imageUploadPath.size();i++){
			      uploadImage(imageUploadPath.get(i));		
			    }
		    }else{
		      // With nothing to upload, message 5 attaches the existing lists directly.
		      mHandler.sendEmptyMessage(5);
		  }	
	}
	private ServicePhotoWindow menuWindow;
	private void showStateDialog() {
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		// The wheel always opens on index 0. Scrolling updates the foodState field, and only the
		// confirm button copies it into the text view.
		wv.setOffset(2);
		wv.setItems(Arrays.asList(FOOD_STATES));
		wv.setSeletion(0);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				foodState = item;
				Log.d("===", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
			}
		});

		AlertDialog mAlertDialog = new AlertDialog.Builder(this).setView(outerView).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				foodState_tv.setText(foodState);
			}
		}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		mAlertDialog.show();
		// The wheel dialog is sized to 80% of screen width and 50% of screen height.
		int width = (int) (densityUtil.getWidth() * 0.8);
		int height = (int) (densityUtil.getHeight() * 0.5);
		mAlertDialog.getWindow().setLayout(width, height);

	}
	private void showdateDialog() {
		// The picker always starts at the date from getCurrentTime, not at the last date picked.
		DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int pickedYear,
							int pickedMonth, int dayOfMonth) {
						// The picker's month is zero-based and is padded to two digits, as is the
						// day: month 8 and day 7 give "-09-07".
						int monthNumber=pickedMonth+1;
						String dayString=""+dayOfMonth;
						if(monthNumber<10){
							time = ""+ pickedYear + "-" + "0"+monthNumber;	
						}else{
							time = ""+ pickedYear + "-" + monthNumber;	
						}
						if(dayOfMonth<10){
							dayString="0"+dayOfMonth;	
						}
						timeOfDay=""+time+"-"+dayString;
						foodTime_tv.setText(""+time+"-"+dayString);
					}
				}, year, month, day);
		dialog.show();
	}

	private void getCurrentTime() {
		// Calendar.MONTH is zero-based, so month 0 becomes "01"; a day of 3 becomes "03".
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date(); // 获取当前日期Date对象
		mycalendar.setTime(mydate);// 为Calendar对象设置时间
		year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
		day = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取这个月的第几天
		String dayString=""+day;
		int myMonth=month+1;
		if(myMonth<10){
		   time = "" + year + "-" + "0"+myMonth ;
		}else{
		   time = "" + year + "-" + myMonth ;
		}
		if(day<10){
			dayString="0"+day;
		}
		timeOfDay=""+time+"-"+dayString;
	}
	private void showPhoto() {
        menuWindow = new ServicePhotoWindow(CreateOrderDetailActivity.this, itemsOnClick);
        // The photo-source popup is anchored to the bottom of the item dialog's view.
        menuWindow.showAtLocation(myDialogView, Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private String fileName="";
	public String createFilePath(String type) {
		// 用于保存调用相机拍照后所生成的文件.
		fileName= new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + new Random().nextInt(100) + "." + type;
		String filePath= path + fileName;
		File dirfile = new File(path);
		if (!dirfile.exists()){
			dirfile.mkdirs();
		}
		return filePath;
	}
	/**
	 * Uses the same naming as createFilePath but keeps the name in a local variable and places the
	 * file under uploadPath.
	 */
	public String createUpdateFilePath(String type) {
		// 用于保存压缩后待上传的图片.
		String filename= new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + new Random().nextInt(100) + "." + type;
		String filePath= uploadPath + filename;
		File dirfile = new File(uploadPath);
		if (!dirfile.exists()){
			dirfile.mkdirs();
		}
		return filePath;
	}

	private void addImage(String imagePath) {
		View view=myInflater.inflate(R.layout.activity_index_gallery_item,gallery_ll,false);
		ImageView img = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
		SystemHelper.imageLoader.displayImage("file://"+imagePath,img);
		view.setTag(imagePath);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Removes the same index from imagePathLocalList and imageUploadPath so the two
				 // lists stay aligned.
				 if(imagePathLocalList.contains(v.getTag().toString())){
					    for(int j=0;j<imagePathLocalList.size();j++){
					    	if(v.getTag().toString().equals(imagePathLocalList.get(j))){
					          	imagePathLocalList.remove(j);
					         	imageUploadPath.remove(j);
						        gallery_ll.removeView(v);
					      }
					   }
				  }
			}
		});
		gallery_ll.addView(view);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case PHOTO: {
				// The camera wrote to the path passed as EXTRA_OUTPUT, rebuilt here from fileName.
				imagePathLocalList.add(path+fileName);
				addImage(path+fileName);
				final String uploadString=createUpdateFilePath("jpg");
				// The upload path is recorded at once, while compression runs on a separate
				// thread. uploadImage sends a file only when it exists and is non-empty.
				imageUploadPath.add(uploadString);
				new Thread(new Runnable() {
					@Override
					public void run() {
						StringUtil.compressPicture(path+fileName,uploadString);
					}}).start();
				break;
			}
			case FROM_ALBUM: {
				// API 19 and higher need a different helper to turn the picked URI into a path.
				if(Build.VERSION.SDK_INT >= 19){ //4.4以上系统使用此方法处理照片
					tempPath=photoUtil.handleImageOnKitKat(data,this);
					imagePathLocalList.add(tempPath);
					addImage(tempPath);
				}else{ //4.4以下系统使用这个方法处理图片
					tempPath=photoUtil.handleImageBeforeKitKat(data,this);
					imagePathLocalList.add(tempPath);
					addImage(tempPath);
				}
				final String uploadString=createUpdateFilePath("jpg");
				imageUploadPath.add(uploadString);
				new Thread(new Runnable() {
					@Override
					public void run() {
						StringUtil.compressPicture(tempPath,uploadString);
					}}).start();
				break;
			}
			case SELETE_REQUEST_CODE:
				try {
					// The chosen address is shown as its name, and its id is kept in the tag for
					// save and submit.
					AddressModel selectedAddress=(AddressModel)data.getSerializableExtra("addressObj");
					if (selectedAddress != null) {
						create_order_entp_address.setText(StringUtil.dealEmpty(selectedAddress.getName()));
						create_order_entp_address.setTag(StringUtil.dealEmpty(selectedAddress.getId()));
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, e.toString());
				}
				break;
			default:
				break;
			}
		}
	}
	private ZsBussOrder zsBussOrder;
	/**
	 * Runs only when editing. The item's lists become the working lists, and copies go into the
	 * Temp lists for cancel; an index of -1 throws and is caught, leaving an empty gallery.
	 */
	private void initGalleryView(){
		try {
			 imagePathOfFoodItem=foodList.get(currentPosition).getImages();
			 imageIdsOfFoodItem=foodList.get(currentPosition).getImageIds();
			 imagePathOfFoodItemTemp.addAll(imagePathOfFoodItem);
			 imageIdsOfFoodItemTemp.addAll(imageIdsOfFoodItem);
	   if(imagePathOfFoodItem!=null&&imagePathOfFoodItem.size()!=0){
			for(int i=0;i<imagePathOfFoodItem.size();i++){
				View view=myInflater.inflate(R.layout.activity_index_gallery_item,gallery_ll,false);
				ImageView img = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
				SystemHelper.imageLoader.displayImage(imagePathOfFoodItem.get(i),img);
				view.setTag(imagePathOfFoodItem.get(i));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					       // Removes the URL and id at the same index so the two lists stay
					       // aligned.
					       for(int j=0;j<imagePathOfFoodItem.size();j++){
							   if(v.getTag().toString().equals(imagePathOfFoodItem.get(j))){
							     imagePathOfFoodItem.remove(j);
							     imageIdsOfFoodItem.remove(j);
							     gallery_ll.removeView(v);
							   }
						  }
					}
				});
				gallery_ll.addView(view);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//添加菜单点击事件
		private View.OnClickListener itemsOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				// The popup closes before the chosen action starts.
				menuWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_take_photo:
					//用于保存调用相机拍照后所生成的文件
					String photoPath = createFilePath("jpg");
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					// 下面这句指定调用相机拍照后的照片存储的路径
					File out = new File(photoPath);
					Uri uri = Uri.fromFile(out);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					// EXTRA_SIZE_LIMIT is given as a long, 300.
					cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 300L);
					startActivityForResult(cameraIntent, PHOTO); 
					break;
				case R.id.yuyin:
					// Opens a picker limited to images; the result comes back under FROM_ALBUM.
					Intent intent=new Intent(Intent.ACTION_PICK, null);
					intent.setType("image/*");
					startActivityForResult(intent, FROM_ALBUM);
					break;
				default:
					break;
				}
			}
		};
		/**
		 * Counts the uploads that succeeded in the current round; message 5 is sent when it equals
		 * imageUploadPath.size().
		 */
		private int uploadedCount=0;
		private void uploadImage(final String filePath){
			String ip="";
			RequestParams params=new RequestParams();
			File file=new File(filePath);
			// Only an existing, non-empty file is sent.
			if(file.exists()&&file.length()>0){
			try {
				ip=commonFields.getURL("URL_UPLOAD_IMAGE");
				// Multipart fields tag the image with the "orderDetail" model, media "1" and the
				// user.
				params.put("model","orderDetail");
				params.put("media","1");
				params.put("userId",muser.getUserId());
				params.put("userName",muser.getUserName());
				params.put("file",file);
				if(StringUtil.isNotBlank(imei)){
				    params.add("imei", imei);
				}else{
					params.add("imei", CommonFields.getImei(this));
				}
		         dialog.show();
			} catch (Exception e) {
			   e.printStackTrace();
			}
			AsyncHttpClient client=new AsyncHttpClient();
			// The timeout is set to 30000 ms, i.e. 30 seconds.
			client.setTimeout(30000);
			client.post(ip, params, new HttpResponseHandler(this,null) {
				@Override
				public void success(JSONObject response) {
					try {
						String  result = response.getString("code");
						if ("1000".equals(result)){
							String pathUrl=response.getJSONObject("data").getString("url");
							// The URL and id are appended together so their indexes stay aligned.
							imagePathOfFoodItem.add(pathUrl);
							imageIdsOfFoodItem.add(""+response.getJSONObject("data").getInt("id"));
							uploadedCount++;
							if(uploadedCount==imageUploadPath.size()){
								 mHandler.sendEmptyMessage(5);
							}
						}else{
							// A failed upload only dismisses the progress dialog; the item dialog
							// stays open so saving can be tried again.
							mHandler.sendEmptyMessage(0);
							runOnUiThread(new Runnable() {
							    public void run() {
							   	   Toast.makeText(CreateOrderDetailActivity.this, "\u65b0\u6dfb\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5!", Toast.LENGTH_SHORT).show();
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
					mHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() {
					     public void run() {
						     Toast.makeText(CreateOrderDetailActivity.this, "\u65b0\u6dfb\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
					      }
					});
				}
			});
		}
		}	
		
		//查询订单详情
		private void getOrderDetail(String orderId){
			// Sends userId, imei and orderId. The parameter hides the orderId field.
			if(muser!=null){
			String ip=commonFields.getURL("URL_QUERY_ORDER_DETAIL");
			JSONObject outObject=new JSONObject();
			JSONObject jsonObject=new JSONObject();
			try {
				   if(StringUtil.isNotBlank(muser.getUserId())){
					   outObject.put("userId", muser.getUserId());
				   }
				   if(StringUtil.isNotBlank(imei)){
						outObject.put("imei", imei);
			        }else{
			        	outObject.put("imei", CommonFields.getImei(this));
			        }
				   outObject.put("orderId", orderId);
				 if(!dialog.isShowing()){
					  dialog.show();
				   }
			} catch (Exception e) {
			   e.printStackTrace();
			}
			AsyncHttpClient client=new AsyncHttpClient();
			client.post(this, ip, commonFields.entityBreak(outObject), "application/json", new HttpResponseHandler(this,null) {
				@Override
				public void success(JSONObject response) {
					try {
						mHandler.sendEmptyMessage(0);
						String  result = response.getString("code");
						if ("1000".equals(result)){
							resultJsonObject=response;
							mHandler.sendEmptyMessage(4);
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
							    	Toast.makeText(CreateOrderDetailActivity.this, "\u83b7\u53d6\u8ba2\u5355\u8be6\u60c5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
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
					mHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() {
					   public void run() {
						   Toast.makeText(CreateOrderDetailActivity.this, "\u83b7\u53d6\u8ba2\u5355\u8be6\u60c5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT).show();
					    }
					});
				}
			});
		}
	   }
		private void fillOrderInfo() {
			try {
				if(resultJsonObject.has("orderDetails")){
					// The details are read with getString and parsed again, which works whether
					// the server sends a JSON string or an array, since getString returns the
					// array's JSON text.
					String foodListString=resultJsonObject.getString("orderDetails");
					JSONArray foodListArray=new JSONArray(foodListString);
					for(int i=0;i<foodListArray.length();i++){
						JSONObject foodItem=foodListArray.getJSONObject(i);
						FoodItemModel foodItemModel=new FoodItemModel();
						if(foodItem.has("name")){
							foodItemModel.setName(foodItem.getString("name"));
						}
						if(foodItem.has("state")){
							foodItemModel.setState(foodItem.getString("state"));
						}
						if(foodItem.has("num")){
							foodItemModel.setNum(foodItem.getString("num"));
						}
						if(foodItem.has("numunit")){
							foodItemModel.setNumUnit(foodItem.getString("numunit"));
						}
						if(foodItem.has("weight")){
							foodItemModel.setWeight(foodItem.getString("weight"));
						}
						if(foodItem.has("weightKG")){
							foodItemModel.setWeightKG(foodItem.getString("weightKG"));
						}
						if(foodItem.has("remark")){
							foodItemModel.setRemark(foodItem.getString("remark"));
						}
						if(foodItem.has("weightunit")){
							foodItemModel.setWeiUnit(foodItem.getString("weightunit"));
						}
						// A blank expiry date becomes today in yyyy-MM-dd format. A value without
						// "-" is formatted through StringUtil.formatData.
						if(foodItem.has("failtime")){
							String failTime=foodItem.getString("failtime");
							if(StringUtil.isNotBlank(failTime)){
								if(!failTime.contains("-")){
									String time=StringUtil.formatData("yyyy-MM-dd", failTime);
									foodItemModel.setTime(time);
								}else{
									foodItemModel.setTime(failTime);
								}
							}else{
								foodItemModel.setTime(DateUtil.getCurrentTime("yyyy-MM-dd"));
							}
						}
						// "imageResList" is required. If an item lacks it, get throws, and the
						// catch stops loading the remaining items while keeping those already
						// added.
						JSONArray foodImages=new JSONArray(foodItem.get("imageResList").toString());
						ArrayList<String> itemImageList=new ArrayList<String>();
						ArrayList<String> itemImageIdsList=new ArrayList<String>();
						for(int j=0;j<foodImages.length();j++){
							// Each image entry gives a "url" and a "resId", kept index-aligned in
							// the item's two lists.
							String urlString=foodImages.getJSONObject(j).getString("url");
							String urlId=foodImages.getJSONObject(j).getString("resId");
							itemImageList.add(urlString);
							itemImageIdsList.add(urlId);
						}
						foodItemModel.setImages(itemImageList);
						foodItemModel.setImageIds(itemImageIdsList);
					    // Items are appended, so existing entries in foodList are kept.
					    foodList.add(foodItemModel);
					}
				}
			    } catch (Exception e) {
					e.printStackTrace();
				}
		}
}
