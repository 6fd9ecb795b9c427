/*
 * Lets a user build an order made of food items, then save it as a draft or submit it to a server.
 * Each item has a name, state, count, weight, date and up to three pictures. onCreate either
 * fetches the user's unit details for a new order or, when the intent's "type" is "update", loads
 * an existing order. Each network callback posts a message code to mHandler, which makes the
 * screen changes on the main thread. Items are kept in foodListMap and their picture URLs in
 * foodListImagesMap, both keyed by a string form of the foodViewTag counter. Save and submit
 * flatten foodListMap into foodList just before posting.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.ServicePhotoWindow;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.model.WheelView;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.DensityUtil;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.JacksonJsonUtil;
import com.garbedor.expiredfoodcommon.util.PhotoUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ToDoOrderDetailActivity extends Activity{
	
	/**
	 * Camera captures are written here; createFilePath names the file and onActivityResult finds
	 * it again as path plus fileName.
	 */
	private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/expiredfood/camera/";
	/**
	 * Compressed copies of chosen pictures go here, and uploadImage posts files from this folder.
	 */
	private static final String uploadPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/expiredfood/upload/";
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. They only share
	 * values with the handler message codes below; the two sets are never compared with each
	 * other.
	 */
	private static final int PHOTO = 1;  //  拍照   
	private static final int FROM_ALBUM = 2;  //  从相册中选择   
	
	//获取dept下级单位信息
	private static final int GET_DEPT_INFO_OK = 1;
	//保存为草稿
	private static final int SAVE_ORDER_OK = 2;
	//提交订单
	private static final int SUBMIT_ORDER_OK = 3;
	
	/**
	 * One progress dialog shared by every request; each request shows it and message 0 dismisses
	 * it.
	 */
	private Dialog dialog;
	
	//外层LinearLayout
	private LinearLayout create_order_food_list_contair;
	/**
	 * The title bar's left area closes the screen and its right area saves a draft; both go
	 * through onClickListener.
	 */
	private LinearLayout title_left_ll,title_right_ll;
	private TextView title_right_tv;
	private TextView title_middle_title;
	private TextView create_order_parent_entp,create_order_parent_entp_chargeman,create_order_parent_entp_chargeman_tel;
	private TextView create_order_entp,create_order_entp_chargeman,create_order_entp_chargeman_tel,create_order_entp_address;
	private TextView create_order_add;
	private TextView order_submit;
	
	//用于存放从服务器查到的Entp信息
	private JSONObject requestEntpInfoJsonObject = new JSONObject();
	/**
	 * Supplies server URLs by key and dp-to-pixel conversion for the row margins.
	 */
	private CommonFields commonFields;
	private String imei;
	private DensityUtil densityUtil=null;
	/**
	 * time holds the "yyyy-MM" part of the last built date; year, month and day seed the date
	 * picker, with month 0-based as Calendar.MONTH returns it.
	 */
	private String time = "";
	private int year,day,month;
	private LayoutInflater myInflater;
	
	/**
	 * currentView and currentViewIndex record the row being edited and its position, so message 5
	 * can put the new row back in the same place.
	 */
	private View currentView;
	private int currentViewIndex;
	/**
	 * A blank value means the editor is adding a new item; otherwise it holds the foodListMap key
	 * of the item being edited.
	 */
	private String currentFoodViewTag = "";
	/**
	 * A flat snapshot of foodListMap, rebuilt only when Save or Submit is tapped, and serialised
	 * into the request.
	 */
	private List<HashMap<String,Object>> foodList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Item fields keyed by view tag; the same key tags the item's row, so a row click finds its
	 * data here.
	 */
	private HashMap<String,HashMap<String,Object>> foodListMap = new HashMap<String, HashMap<String,Object>>();
	/**
	 * Server picture URLs of each item, under the same keys as foodListMap; the editor's gallery
	 * and its three-picture limit read it.
	 */
	private HashMap<String,ArrayList<String>> foodListImagesMap = new HashMap<String,ArrayList<String>>();
	/**
	 * Local picture paths of each item, written only when message 5 places a saved item.
	 */
	private HashMap<String,ArrayList<String>> foodListImagesLocalMap = new HashMap<String,ArrayList<String>>();
	/**
	 * Local paths of pictures added in the open editor. Index i here and index i in
	 * imageUploadPath describe the same picture, which is how addImage deletes both.
	 */
	private ArrayList<String> imagePathLocalList = new ArrayList<String>();
	private ArrayList<String> imageUploadPath = new ArrayList<String>();
	/**
	 * Collects the URLs returned by uploadImage until every queued file has answered.
	 */
	private ArrayList<String> imagePathOfFoodItem = new ArrayList<String>();
	/**
	 * Path of the album picture most recently chosen; the compression thread started in
	 * onActivityResult reads it.
	 */
	private String tempPath = "";
	private PhotoUtil photoUtil = new PhotoUtil();
	/**
	 * The popup that offers camera or album, created fresh each time showPhoto runs.
	 */
	private ServicePhotoWindow menuWindow;              //弹出的更多选择框
	private boolean isUpdate = false;
	private ZsBussOrder zsBussOrder;
	/**
	 * Raw "data" string from the order-detail response, parsed later by fillOrderInfo.
	 */
	private String orderDetailString="";
	private User muser;
	/**
	 * Created on the thread that builds the activity, so every message below runs on the UI
	 * thread. Codes: 0 hides progress, 1 fills unit info, 2 opens the success screen, 3 opens
	 * order management, 4 fills a loaded order, 5 places a saved item row.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent();
			switch (msg.what){
				// Any exception from dismissing the progress dialog is printed and ignored so the
				// other messages still run.
				case 0:
					try {
						dialog.dismiss();
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				case GET_DEPT_INFO_OK:
					fillEntpInfo();
					break;
				// Moves on only when an order id is known; with no id the user stays here, and the
				// progress dialog is already hidden by message 0.
				case SAVE_ORDER_OK:
					intent = new Intent();
					intent.setClass(ToDoOrderDetailActivity.this, RequestSuccessActivity.class);
					if(StringUtil.isNotBlank(orderId)){
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						finish();
						overridePendingTransition(0,0);
					}
					break;
				case SUBMIT_ORDER_OK:
					intent = new Intent();
					intent.setClass(ToDoOrderDetailActivity.this, OrderManageActivity.class);
					// Passes type "2" to the order management screen.
					intent.putExtra("type", "2");
					startActivity(intent);
					finish();
					overridePendingTransition(0,0);
					break;
				case 4:
					fillOrderInfo();
					break;
				// The tag is a key only when an existing item was edited. That row is removed and
				// the rebuilt row is inserted at the recorded index, keeping the list order. A
				// blank tag never matches, because keys start at "1", so new items are appended.
				case 5:
					if(foodListMap.containsKey(currentFoodViewTag +"")){
						create_order_food_list_contair.removeView(currentView);
						View view = addToFoodLayout(tempFoodData);
						create_order_food_list_contair.addView(view,currentViewIndex);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
						// The 3dp top and 6dp bottom margins match the rows built in
						// fillOrderInfo.
						lp.setMargins(0, commonFields.dip2px(3f), 0, commonFields.dip2px(6f));
						view.setLayoutParams(lp);
					}else{
						View view = addToFoodLayout(tempFoodData);
						create_order_food_list_contair.addView(view);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
						lp.setMargins(0, commonFields.dip2px(3f), 0, commonFields.dip2px(6f));
						view.setLayoutParams(lp);
					}
					// An edited item keeps its key; a new item is stored under the counter value
					// that was raised when Add was tapped.
					if(StringUtil.isNotBlank(currentFoodViewTag)){
						foodListMap.put(currentFoodViewTag, tempFoodData);
						foodListImagesLocalMap.put(currentFoodViewTag, imagePathLocalList);
					}else{
						foodListMap.put(foodViewTag +"", tempFoodData);
						foodListImagesLocalMap.put(foodViewTag +"", imagePathLocalList);
					}
					// The lists just stored in the maps are replaced, not cleared. Clearing them
					// would also empty the stored copies.
					imagePathLocalList = new ArrayList<String>();
					tempFoodData = new HashMap<String,Object>();
					myDialog.dismiss();
					break;
			}
		}
	};

	/**
	 * The editor dialog's widgets, found again each time initDialog inflates a new layout.
	 */
	private Button food_cancel,food_save;
	private EditText foodName_et,foodNum_et,foodWeig_et;
	private TextView foodState_tv,foodTime_tv;
	private LinearLayout gallery_ll;
	private ImageView camera_iv;
	private View myDialogView;
	private Dialog myDialog;
	
	/**
	 * Set from the order passed in update mode, or from the id returned by a successful save.
	 */
	private String orderId;
	
	
	/**
	 * Default date for new items as "yyyy-MM-dd"; getCurrentTime sets it and picking a date
	 * replaces it.
	 */
	private String timeOfDay = "";
	/**
	 * Raised once for each new or loaded item, so every item gets its own key for as long as this
	 * activity lives.
	 */
	private int foodViewTag = 0;
		
	/**
	 * initView must run before the listeners are attached because it finds the views.
	 * getCurrentTime must run before any editor opens so timeOfDay has a value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		commonFields = CommonFields.getInstance(ToDoOrderDetailActivity.this);
		commonFields.setFullScreen();
		imei = CommonFields.getImei(ToDoOrderDetailActivity.this);
		densityUtil = new DensityUtil(ToDoOrderDetailActivity.this);
		muser = SystemHelper.currentUser;
		myInflater = getLayoutInflater();
		setContentView(R.layout.activity_create_order);
		initView();
		setOnClickListener(title_left_ll,title_right_ll,create_order_add,order_submit);
		getCurrentTime();

		// Only the exact value "update" opens an existing order; any other value, or none, starts
		// a new order.
		String type = getIntent().getStringExtra("type");
		if(StringUtil.isNotBlank(type)&&"update".equals(type)){
			isUpdate = true;
			zsBussOrder = (ZsBussOrder)getIntent().getSerializableExtra("orderObj");
			orderId = zsBussOrder.getId()+"" ;
			if (StringUtil.isNotBlank(orderId)){
				getOrderDetail(orderId);
			}
		}else
			initEntpData();
	}

	/**
	 * Finds the screen's views and sets the title texts, and gets the progress dialog that every
	 * request uses.
	 */
	private void initView() {
		dialog= ProgressDialog.showProgressDialog(ToDoOrderDetailActivity.this,
				"数据加载中",false,null);
		title_left_ll = (LinearLayout)findViewById(R.id.title_left_ll);
		title_right_ll = (LinearLayout)findViewById(R.id.title_right_ll);

		create_order_food_list_contair = (LinearLayout)findViewById(R.id.create_order_food_list_contair);

		title_right_tv = (TextView)findViewById(R.id.title_right_tv);
		title_right_tv.setText("保存");
		title_right_tv.setVisibility(View.VISIBLE);

		title_middle_title = (TextView)findViewById(R.id.title_middle_title);
		title_middle_title.setText("填写信息");
		create_order_parent_entp = (TextView)findViewById(R.id.create_order_parent_entp);
		create_order_parent_entp_chargeman = (TextView)findViewById(R.id.create_order_parent_entp_chargeman);
		create_order_parent_entp_chargeman_tel = (TextView)findViewById(R.id.create_order_parent_entp_chargeman_tel);
		create_order_entp = (TextView)findViewById(R.id.create_order_entp);
		create_order_entp_chargeman = (TextView)findViewById(R.id.create_order_entp_chargeman);
		create_order_entp_chargeman_tel = (TextView)findViewById(R.id.create_order_entp_chargeman_tel);
		create_order_entp_address = (TextView)findViewById(R.id.create_order_entp_address);

		create_order_add = (TextView)findViewById(R.id.create_order_add);
		order_submit = (TextView)findViewById(R.id.order_submit);
	}


	/**
	 * Does nothing without a current user. On "success" the whole response is kept and message 1
	 * fills the form; other results and errors only show a toast.
	 */
	private void initEntpData() {
		if (muser != null) {
			String urlString = commonFields.getURL("URL_CREATE_ORDER_GET_ENTP_INFO");
			RequestParams params = new RequestParams();
			try {
				// The dialog is shown only if it is not already up, so overlapping requests do not
				// stack dialogs.
				if (!dialog.isShowing()) {
					dialog.show();
				}
				if (StringUtil.isNotBlank(muser.getGroup().getId())) {
					params.add("departmentId", muser.getGroup().getId());
				}
				if (StringUtil.isNotBlank(muser.getUserId())) {
					params.add("userId", muser.getUserId());
				}
				// If the stored IMEI is blank it is read again for this request.
				if (StringUtil.isNotBlank(imei)) {
					params.add("imei", imei);
				} else {
					params.add("imei", CommonFields.getImei(ToDoOrderDetailActivity.this));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(urlString, params, new HttpResponseHandler(ToDoOrderDetailActivity.this, null) {
				@Override
				public void success(JSONObject response) {
					try {
						// The progress dialog is hidden first, whatever the result turns out to
						// be.
						mHandler.sendEmptyMessage(0);
						String result = response.getString("result");
						if ("success".equals(result)) {
							// fillEntpInfo reads its keys straight from the top level of this
							// response.
							requestEntpInfoJsonObject = response;
							mHandler.sendEmptyMessage(GET_DEPT_INFO_OK);
						} else
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ToDoOrderDetailActivity.this, "获取单位信息失败！", Toast.LENGTH_SHORT).show();
								}
							});
					} catch (Exception e) {
						mHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}

				@Override
				public void error(JSONObject jsonObject) {
					mHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ToDoOrderDetailActivity.this, "获取单位信息失败！，请检查后重试", Toast.LENGTH_SHORT).show();
						}
					});

				}

			});

		}
	}



	/**
	 * Posts the draft with the same identity fields as the other requests. Message 2 then moves on
	 * only if an order id is known.
	 */
	private void saveOrder() {
		if (muser == null) {
			return;
		}
		String urlString = commonFields.getURL("URL_SAVE_ORDER");
		RequestParams params = new RequestParams();
		try {
			if (!dialog.isShowing()) {
				dialog.show();
			}
			// The id of the opened or last saved order keeps a save from adding a second order.
			if (StringUtil.isNotBlank(orderId)) {
				params.add("orderId", orderId);
			}
			if (StringUtil.isNotBlank(muser.getGroup().getId())) {
				params.add("departmentId", muser.getGroup().getId());
			}
			if (StringUtil.isNotBlank(muser.getUserId())) {
				params.add("userId", muser.getUserId());
			}
			if (StringUtil.isNotBlank(imei)) {
				params.add("imei", imei);
			} else {
				params.add("imei", CommonFields.getImei(ToDoOrderDetailActivity.this));
			}
			// An address id is sent only when the address view carries a tag.
			if (create_order_entp_address.getTag()!=null) {
				String addressId = create_order_entp_address.getTag().toString();
				params.add("addressId", addressId);
			}
			// An empty item list sends no foodList field at all.
			if (foodList != null && foodList.size() > 0) {
				String arrayStr = JSONArray.toJSONString(foodList);
				params.add("foodList", arrayStr);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(urlString, params, new HttpResponseHandler(ToDoOrderDetailActivity.this, null) {
			@Override
			public void success(JSONObject response) {
				try {
					mHandler.sendEmptyMessage(0);
					String result = response.getString("result");
					if ("success".equals(result)) {
						// Keeping the returned id means later saves or a submit refer to the same
						// order.
						if (response.has("orderId")) {
							orderId = response.getString("orderId");
						}
						mHandler.sendEmptyMessage(SAVE_ORDER_OK);
					} else
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ToDoOrderDetailActivity.this, "保存订单失败！", Toast.LENGTH_SHORT).show();
							}
						});
				} catch (Exception e) {
					mHandler.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}

			@Override
			public void error(JSONObject jsonObject) {
				mHandler.sendEmptyMessage(0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ToDoOrderDetailActivity.this, "保存订单失败！，请检查后重试", Toast.LENGTH_SHORT).show();
					}
				});

			}

		});


	}

	/**
	 * Builds the same fields as saveOrder but posts to the submit URL; on "success", message 3
	 * opens order management.
	 */
	private void submitOrder() {
		if (muser != null) {
			String urlString = commonFields.getURL("URL_SUBMIT_ORDER");
			RequestParams params = new RequestParams();
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
				if (StringUtil.isNotBlank(orderId)) {
					params.add("orderId", orderId);
				}
				if (StringUtil.isNotBlank(muser.getGroup().getId())) {
					params.add("departmentId", muser.getGroup().getId());
				}
				if (StringUtil.isNotBlank(muser.getUserId())) {
					params.add("userId", muser.getUserId());
				}
				if (StringUtil.isNotBlank(imei)) {
					params.add("imei", imei);
				} else {
					params.add("imei", CommonFields.getImei(ToDoOrderDetailActivity.this));
				}
				if (create_order_entp_address.getTag()!=null) {
					String addressId = create_order_entp_address.getTag().toString();
					params.add("addressId", addressId);
				}
				if (foodList != null && foodList.size() > 0) {
					String arrayStr = JSONArray.toJSONString(foodList);
					params.add("foodList", arrayStr);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(urlString, params, new HttpResponseHandler(ToDoOrderDetailActivity.this, null) {
				@Override
				public void success(JSONObject response) {
					try {
						mHandler.sendEmptyMessage(0);
						String result = response.getString("result");
						if ("success".equals(result)) {
							mHandler.sendEmptyMessage(SUBMIT_ORDER_OK);
						} else
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ToDoOrderDetailActivity.this, "发送订单请求失败，请检查后重试！", Toast.LENGTH_SHORT).show();
								}
							});
					} catch (Exception e) {
						mHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}

				@Override
				public void error(JSONObject jsonObject) {
					mHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ToDoOrderDetailActivity.this, "发送订单请求失败！，请检查后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}

			});

		}
	}

	/**
	 * Attaches the one shared onClickListener to each given view.
	 */
	private void setOnClickListener(View... views) {
		for(View view:views){
			view.setOnClickListener(onClickListener);
		}
	}
	
	/**
	 * Handles the screen's four buttons by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_right_ll:
				// foodList must be rebuilt from foodListMap here, because edits go only into the
				// map.
				foodList = StringUtil.mapTransitionList(foodListMap);
				saveOrder();
				break;
			case R.id.title_left_ll:
				finish();
				overridePendingTransition(0,0);
				break;
			case R.id.create_order_add:
				// Raising the counter first gives the new item a key that no other item uses.
				foodViewTag ++;
				// A blank tag marks add mode for the camera limit, for message 5 and for
				// uploadImage.
				currentFoodViewTag = "";
				imagePathLocalList = new ArrayList<String>();
				addFoodList(null);
				break;
			case R.id.order_submit:
				foodList = StringUtil.mapTransitionList(foodListMap);
				submitOrder();
				break;
			}
		}
	};

	/**
	 * Fills the parent unit's name, contact and phone when the response has them, and clears the
	 * unit's own four fields.
	 */
	private void fillEntpInfo(){
		try {
			if (requestEntpInfoJsonObject.has("requestParentEntpName"))
				create_order_parent_entp.setText(requestEntpInfoJsonObject.getString("requestParentEntpName"));
			if (requestEntpInfoJsonObject.has("requestParentEntpChargeMan"))
				create_order_parent_entp_chargeman.setText(requestEntpInfoJsonObject.getString("requestParentEntpChargeMan"));
			if (requestEntpInfoJsonObject.has("requestParentEntpChargeManTel"))
				create_order_parent_entp_chargeman_tel.setText(requestEntpInfoJsonObject.getString("requestParentEntpChargeManTel"));
			create_order_entp.setText("");
			create_order_entp_chargeman.setText("");
			create_order_entp_chargeman_tel.setText("");
			create_order_entp_address.setText("");
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The window is sized after show(). Width is the full screen width from densityUtil and height
	 * wraps its content. Touches outside do not close it, so only Cancel or a finished Save closes
	 * it.
	 */
	private void addFoodList(Map<String, Object> params){
		AlertDialog.Builder builder = initDialog(params);
		myDialog = builder.create();
		myDialog.show();
		Window w = myDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER);
		lp.width= densityUtil.getWidth();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;				
		w.setAttributes(lp);
		myDialog.setCanceledOnTouchOutside(false);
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
		ExitApp.getInstance().removeActivity(ToDoOrderDetailActivity.this);
	}
	
	/**
	 * Inflates a fresh editor and prefills it from params. A null or empty map means a new item,
	 * so the date stays at timeOfDay and the stored gallery is not loaded.
	 */
	private AlertDialog.Builder initDialog(Map<String, Object> params){
		// Each editor starts with no pending local pictures.
		imagePathLocalList = new ArrayList<String>();
		imageUploadPath = new ArrayList<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(ToDoOrderDetailActivity.this);
		myDialogView = myInflater.inflate(R.layout.food_list_item, null);
		foodName_et = (EditText)myDialogView.findViewById(R.id.order_list_item_name);
		foodState_tv = (TextView)myDialogView.findViewById(R.id.order_list_item_state);
		foodNum_et = (EditText)myDialogView.findViewById(R.id.order_list_item_count);
		foodWeig_et = (EditText)myDialogView.findViewById(R.id.order_list_item_weight);
		foodTime_tv = (TextView)myDialogView.findViewById(R.id.order_list_item_time);
		camera_iv = (ImageView)myDialogView.findViewById(R.id.camera);
		gallery_ll = (LinearLayout)myDialogView.findViewById(R.id.id_gallery);
		food_cancel = (Button)myDialogView.findViewById(R.id.food_list_item_cancel);
		food_save = (Button)myDialogView.findViewById(R.id.food_list_item_save);
		// Default date; an item's own "time" below replaces it.
		foodTime_tv.setText(timeOfDay);
		if(params!=null && !params.isEmpty()){
			if(params.get("name")!=null)
				foodName_et.setText(params.get("name").toString());
			if(params.get("state")!=null)
				foodState_tv.setText(params.get("state").toString());
			if(params.get("num")!=null)
				foodNum_et.setText(params.get("num").toString());
			if(params.get("weight")!=null)
				foodWeig_et.setText(params.get("weight").toString());
			if(params.get("time")!=null)
				foodTime_tv.setText(params.get("time").toString());
			initGalleryView();
		}
		setDialogOnClickListener(foodState_tv,foodTime_tv,food_cancel,food_save,camera_iv);
		return builder.setView(myDialogView);
	}
	
	private void setDialogOnClickListener(View... views){
		for(View view:views){
			view.setOnClickListener(dialogOnClickListener);
		}
	}
	
	/**
	 * Handles the editor's state, date, camera, cancel and save controls.
	 */
	private View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.order_list_item_state:
				showStateDialog();
				break;
			case R.id.order_list_item_time:
				showdateDialog();
				break;
			case R.id.camera:
				// When editing, stored URLs count toward the limit of three. For example, 2 URLs
				// plus 1 new local picture is 3, so the toast shows instead of the picker. In add
				// mode only the new local pictures count.
				if(StringUtil.isNotBlank(currentFoodViewTag)){
					if(foodListImagesMap.get(currentFoodViewTag).size()+imagePathLocalList.size()<3){
						showPhoto();
					}else{
						Toast.makeText(ToDoOrderDetailActivity.this, "最多能添加三张相片！", Toast.LENGTH_SHORT).show();
					}
				}else{
					if(imagePathLocalList.size()<3){
						showPhoto();
					}else{
						Toast.makeText(ToDoOrderDetailActivity.this, "最多能添加三张相片！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.food_list_item_cancel:
				myDialog.dismiss();
				break;
			case R.id.food_list_item_save:
				initFoodListItemData();
				break;
			}
		}
	};
	
	/**
	 * Fields of the item being saved. After message 5 stores it, it is replaced by a new map.
	 */
	private HashMap<String, Object> tempFoodData = new HashMap<String, Object>();
	
	/**
	 * Checks name, state, count and weight in that order; the first empty one shows a toast and
	 * stops the save. Fields checked before that stay in tempFoodData for the next try.
	 */
	private void initFoodListItemData(){
		String foodName = foodName_et.getText().toString();
		if(StringUtil.isNull(foodName)){
			Toast.makeText(ToDoOrderDetailActivity.this, "食品名称为空，请填写!", Toast.LENGTH_SHORT).show();
		}else{
			tempFoodData.put("name", foodName);
			String foodState = foodState_tv.getText().toString();
			if(StringUtil.isNull(foodState)){
				Toast.makeText(ToDoOrderDetailActivity.this, "食品形态为空，请选择!", Toast.LENGTH_SHORT).show();
			}else{
				tempFoodData.put("state", foodState);
				String foodNum = foodNum_et.getText().toString();
				if(StringUtil.isNull(foodNum)){
					Toast.makeText(ToDoOrderDetailActivity.this, "食品数量为空，请填写!", Toast.LENGTH_SHORT).show();
				}else{
					tempFoodData.put("num", foodNum);
					String foodWeig = foodWeig_et.getText().toString();
					if(StringUtil.isNull(foodWeig)){
						Toast.makeText(ToDoOrderDetailActivity.this, "食品重量为空，请填写!", Toast.LENGTH_SHORT).show();
					}else{
						tempFoodData.put("weight", foodWeig);
						tempFoodData.put("time", foodTime_tv.getText().toString());
						// Until uploads finish, the item carries the list in placeholderImages.
						// This list is stored in foodListImagesMap under the current counter key.
						ArrayList<String> placeholderImages = new ArrayList<String>();
						placeholderImages.add("http://a3.topitme.com/0/1c/12/1128107705fd5121c0l.jpg"); 
						placeholderImages.add("http://pic54.nipic.com/file/20141202/19938643_174717192175_2.jpg");
						foodListImagesMap.put(foodViewTag+"", placeholderImages);
						tempFoodData.put("images", placeholderImages);
						// With pictures queued, message 5 comes from uploadImage once all uploads
						// succeed; without any, the row is placed at once.
						if(imageUploadPath.size()>0){
							// Each round of uploads counts and collects afresh.
							uploadedCount = 0;
							imagePathOfFoodItem = new ArrayList<String>();
							for(int i=0;i<imageUploadPath.size();i++) {
								uploadImage(imageUploadPath.get(i));
							}
						}else{
							mHandler.sendEmptyMessage(5);
						}
					}
				}
				
			}
		}
	}
	
	/**
	 * Builds a read-only row from an item map. Each of the five text keys must be present, because
	 * toString on a missing one throws. The exception is printed and the method returns null.
	 */
	@SuppressWarnings("unchecked")
	private View addToFoodLayout(Map<String, Object> foodData){
		try{
		View view = myInflater.inflate(R.layout.layout_food_list_item, null);
		TextView foodName_tv =  (TextView)view.findViewById(R.id.order_detail_food_item_name);
		TextView foodState_tv =  (TextView)view.findViewById(R.id.order_detail_food_item_state);
		TextView foodNum_tv =  (TextView)view.findViewById(R.id.order_detail_food_item_num);
		TextView foodWeight_tv =  (TextView)view.findViewById(R.id.order_detail_food_item_weight);
		TextView foodTime_tv =  (TextView)view.findViewById(R.id.order_detail_food_item_time);
		LinearLayout foodGallery_ll = (LinearLayout)view.findViewById(R.id.order_detail_food_item_gallery);
		foodName_tv.setText(foodData.get("name").toString());
		foodState_tv.setText(foodData.get("state").toString());
		foodNum_tv.setText(foodData.get("num").toString());
		foodWeight_tv.setText(foodData.get("weight").toString());
		foodTime_tv.setText(foodData.get("time").toString());
		List<String> imagesUrl = (List<String>)foodData.get("images");
		// Each URL gets a thumbnail that opens LookImgResourceActivity with that URL when tapped.
		for(int i=0;i<imagesUrl.size();i++){
			LinearLayout imageView_contair = (LinearLayout)myInflater.inflate(R.layout.gallery_item, null);
			ImageView imageView = (ImageView)imageView_contair.findViewById(R.id.id_index_gallery_item_image);
			SystemHelper.imageLoader.displayImage(imagesUrl.get(i), imageView);
			// The image view must leave its inflated container first, because a view that already
			// has a parent cannot be added elsewhere.
			imageView_contair.removeView(imageView);
			foodGallery_ll.addView(imageView);
			imageView.setTag(imagesUrl.get(i).toString());
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtil.isNotBlank(v.getTag().toString())){
						Intent intent = new Intent(ToDoOrderDetailActivity.this, LookImgResourceActivity.class);
						intent.putExtra("path", v.getTag().toString());
						startActivity(intent);
						overridePendingTransition(0,0);
					}
				}
			});

		}
		// This tag is the foodListMap key, which the row's click handler uses to reopen the editor
		// with the stored data.
		view.setTag(StringUtil.isNotBlank(currentFoodViewTag) ? currentFoodViewTag : foodViewTag+"");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				String viewTag = paramView.getTag().toString();
				currentFoodViewTag = viewTag;
				Map<String, Object> temp = foodListMap.get(viewTag);
				currentView = paramView;
				// The index is recorded so message 5 can put the edited row back at the same
				// position.
				currentViewIndex = create_order_food_list_contair.indexOfChild(paramView);
				addFoodList(temp);
			}
		});
		return view;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Shows a wheel of FOOD_STATES starting at the first option. Scrolling only updates foodState;
	 * the text view changes only on the confirm button. The window is sized to 80% of screen width
	 * and 50% of height after show().
	 */
	private void showStateDialog(){
		 View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);

        WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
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

        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setView(outerView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        foodState_tv.setText(foodState);

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        mAlertDialog.show();
		int width = (int)(densityUtil.getWidth()*0.8);
		int height = (int)(densityUtil.getHeight()*0.5);
		mAlertDialog.getWindow().setLayout(width,height);
	}
	
	/**
	 * This starts equal to FOOD_STATES[0], matching setSeletion(0), so confirming without scrolling
	 * gives the first option.
	 */
	private String foodState = "固态" ;
	/**
	 * The choices offered by the state wheel.
	 */
	private static final String[] FOOD_STATES = {"固态","流质"};
	
	
	/**
	 * The picker opens on the values from getCurrentTime and cannot go past today. DatePicker
	 * months are 0-based, so pickedMonth 2 becomes month 3. Month and day are zero-padded to two
	 * digits, so month 3 and day 5 are written "03" and "05".
	 */
	private void showdateDialog() {
		DatePickerDialog datePickerDialog = new DatePickerDialog(
				ToDoOrderDetailActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view,
										  int pickedYear, int pickedMonth,
										  int dayOfMonth) {
						int month = pickedMonth+1;
						String dayString = "" + dayOfMonth;
						if (month < 10) {
							time = pickedYear + "-"
									+ "0" + month;
						} else {
							time = pickedYear + "-"
									+ month;
						}
						if (dayOfMonth < 10) {
							dayString = "0"+dayOfMonth;
						}
						// The picked date also becomes the default for items added later.
						timeOfDay = time + "-" + dayString;
						foodTime_tv.setText(time+"-"+dayString);
					}
				}, year, month, day);
		// 设置可以选的最大日期
		datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
		datePickerDialog.show();
	}
	
	/**
	 * Reads today's year, 0-based month and day for the date picker, then builds timeOfDay with
	 * the same zero-padding as showdateDialog.
	 */
	private void getCurrentTime() {
		// 获取当前时间，年月日，初始化DatePickerDialog的参数
		Calendar mycalendar = Calendar.getInstance(Locale.CHINA);
		Date mydate = new Date();
		mycalendar.setTime(mydate);
		year = mycalendar.get(Calendar.YEAR); // 获取Calendar对象中的年
		month = mycalendar.get(Calendar.MONTH);// 获取Calendar对象中的月
		day = mycalendar.get(Calendar.DAY_OF_MONTH);
		String dayString = "" + day;
		int myMonth = month+1;
		if (myMonth < 10) {
			time = year + "-" + "0" + myMonth;
		} else {
			time = year + "-" + myMonth;
		}
		if (day < 10) {
			dayString = "0"+day;
		}
		timeOfDay = time + "-" + dayString;
	}

	/**
	 * Anchors the camera-or-album popup to the bottom centre of the editor's view.
	 */
	private void showPhoto(){
		menuWindow = new ServicePhotoWindow(ToDoOrderDetailActivity.this, itemsOnClick);
		menuWindow.showAtLocation(myDialogView, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	//为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The popup is closed before either choice starts another activity.
			menuWindow.dismiss();
			String photoPath;
			switch(v.getId()){
				case R.id.btn_take_photo:
					// createFilePath also sets fileName, which onActivityResult uses to find the
					// captured file.
					photoPath = createFilePath("jpg");
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
						File out = new File(photoPath);  
						
						Uri uri = Uri.fromFile(out);  
						// EXTRA_OUTPUT tells the camera app to write the full image to this file.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
				    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				    cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,300L); 
					startActivityForResult(cameraIntent,PHOTO);
					break;
				case R.id.yuyin:
					Intent albumIntent = new Intent(Intent.ACTION_PICK,null);  
					albumIntent.setType("image/*");  
					startActivityForResult(albumIntent, FROM_ALBUM);  
					break;
			}
		}
	};
	/**
	 * Successful uploads for the current save; reset before each round in initFoodListItemData.
	 */
	private int uploadedCount = 0;

	/**
	 * Name of the latest camera file. A second capture before the first returns replaces it.
	 */
	private String fileName = "";
	/**
	 * Names a file from the time to the second, a random number from 0 to 99 and the extension,
	 * and creates the camera folder if needed.
	 */
	public String createFilePath(String type) {
		fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())+ new Random().nextInt(100)+"."+type;
		String filePath = path +fileName;
		File dirfile =new File(path);
		if(!dirfile.exists()){
			dirfile.mkdirs();
		}
		return filePath;
	}

	/**
	 * Builds a name the same way, but in the upload folder, and leaves fileName unchanged.
	 */
	public String createUpdateFilePath(String type){
		String filename = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).format(new Date())+new Random().nextInt(100)+"."+type;
		String filePath = uploadPath+filename;
		File dirfile = new File(uploadPath);
		if(!dirfile.exists()){
			dirfile.mkdirs();
		}
		return filePath;
	}

	private void addImage(String imagePath){
		View view = myInflater.inflate(R.layout.activity_index_gallery_item, gallery_ll, false);
		ImageView img = (ImageView) view
				.findViewById(R.id.id_index_gallery_item_image);
		SystemHelper.imageLoader.displayImage("file://" + imagePath,
				img);
		view.setTag(imagePath);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (imagePathLocalList.contains(v.getTag().toString())) {
					for (int j = 0; j < imagePathLocalList.size(); j++) {
						if (v.getTag().toString().equals(imagePathLocalList.get(j))) {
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

	/**
	 * Only RESULT_OK is handled, so a cancelled camera or album leaves the lists unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch(requestCode){  
				case PHOTO :{
					// Each new picture adds one local path and one reserved upload path, at the
					// same index in both lists.
					imagePathLocalList.add(path +fileName);
					addImage(path +fileName);
					final String uploadString = createUpdateFilePath("jpg");
					imageUploadPath.add(uploadString);
					// Compression runs on a background thread to keep the UI thread free.
					new Thread(new Runnable() {
						@Override
						public void run() {
							StringUtil.compressPicture(path +fileName,uploadString);
						}
					}).start();
					break;
				}
				case FROM_ALBUM:{
					// API 19 and above need the KitKat-specific handler to turn the picked content
					// into a file path.
					if(Build.VERSION.SDK_INT >= 19){  
		                //4.4及以上系统使用这个方法处理图片  
						tempPath = photoUtil.handleImageOnKitKat(data,this);
						imagePathLocalList.add(tempPath);
						addImage(tempPath);
					}else{  
						tempPath = photoUtil.handleImageBeforeKitKat(data,this);
						imagePathLocalList.add(tempPath);
						addImage(tempPath);
					}
					final String uploadString = createUpdateFilePath("jpg");
					imageUploadPath.add(uploadString);
					new Thread(new Runnable() {
						@Override
						public void run() {
							StringUtil.compressPicture(tempPath,uploadString);
						}
					}).start();
					break;
				}
			}
		}
	}
	/**
	 * Shows the stored picture URLs of the item being edited. Tapping one removes it from that
	 * item's list in foodListImagesMap and takes it off the gallery. If the item has no entry, the
	 * exception is printed and no gallery is shown.
	 */
	private void initGalleryView(){
		try{
			for(int i=0;i<foodListImagesMap.get(currentFoodViewTag).size();i++){
				View view = myInflater.inflate(R.layout.activity_index_gallery_item, null, false);
				ImageView img = (ImageView) view
						.findViewById(R.id.id_index_gallery_item_image);
				SystemHelper.imageLoader.displayImage(foodListImagesMap.get(currentFoodViewTag).get(i), img);
				view.setTag(foodListImagesMap.get(currentFoodViewTag).get(i));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int i = 0; i < foodListImagesMap.get(currentFoodViewTag).size(); i++) {
							if (v.getTag().toString().equals(foodListImagesMap.get(currentFoodViewTag).get(i))) {
								foodListImagesMap.get(currentFoodViewTag).remove(i);
								gallery_ll.removeView(v);
							}
						}
					}
				});
				gallery_ll.addView(view);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Sends only a file that exists and is not empty, as a multipart post with a new client each
	 * time. Code "1000" means success. A failure shows a toast, uploadedCount then never reaches
	 * the queued total, and message 5 is not sent for that save.
	 */
	private void uploadImage(String resourcePath){
		String ip="";
		RequestParams params=new RequestParams();
		File file = new File(resourcePath);
		if(file.exists()&&file.length()>0){	
			try{
				ip = commonFields.getURL("URL_UPLOAD_IMAGE");
				params.put("model", "orderDetail");
				params.put("media", "1");
				params.put("userId","1");
				params.put("userName", "测试用户");
				params.put("file",file);
				dialog.show();

			}catch(Exception e){
				e.printStackTrace();
			}
			
			AsyncHttpClient client = new AsyncHttpClient();
		
		client.post(ip, params, new HttpResponseHandler(ToDoOrderDetailActivity.this,null) {
			@Override
			public void success(JSONObject response) {
				try {
					mHandler.sendEmptyMessage(0);
					String result=response.getString("code");
					if("1000".equals(result)){
						String pathUrl = response.getString("imageUrl");
						imagePathOfFoodItem.add(pathUrl);
						uploadedCount++;
						// uploadedCount counts successful uploads across callbacks. The item is finished
						// only when it equals the count of queued upload files; for example, two
						// pictures need two "1000" responses before message 5 fires. URLs are
						// appended in the order uploads complete, not the order they were queued.
						if(uploadedCount == imageUploadPath.size()){
							// The URLs returned by the server replace the list the item was given
							// in initFoodListItemData.
							tempFoodData.put("images",imagePathOfFoodItem);
							foodListImagesMap.put(StringUtil.isNotBlank(currentFoodViewTag) ? currentFoodViewTag : foodViewTag+"",imagePathOfFoodItem);
							imagePathOfFoodItem = new ArrayList<String>();
							mHandler.sendEmptyMessage(5);
						}
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(ToDoOrderDetailActivity.this, "新添失败，请检查后重试!", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void error(JSONObject jsonObject) {
				mHandler.sendEmptyMessage(0);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(ToDoOrderDetailActivity.this, "新添失败，请检查后重试",Toast.LENGTH_SHORT).show();
					}
				});

			}
		});
		}
	}

	/**
	 * Holds the views of one row while fillOrderInfo fills it.
	 */
	class ViewHolder {
		public TextView food_name;
		public TextView food_state;
		public TextView food_num;
		public TextView food_weight;
		public TextView food_time;
		public LinearLayout food_image_gallery;
	}
	
	/**
	 * Posts userId, orderId and imei. On "success" it keeps the "data" string and posts message 4,
	 * which parses it.
	 */
	private void getOrderDetail(String orderId){
		if (muser != null) {
			String urlString = commonFields.getURL("URL_QUERY_ORDER_DETAIL");
			RequestParams params = new RequestParams();
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
				if (StringUtil.isNotBlank(muser.getUserId())) {
					params.add("userId", muser.getUserId());
				}
				params.add("orderId",orderId);
				if (StringUtil.isNotBlank(imei)) {
					params.add("imei", imei);
				} else {
					params.add("imei", CommonFields.getImei(ToDoOrderDetailActivity.this));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(urlString,params,new HttpResponseHandler(ToDoOrderDetailActivity.this,null) {
				@Override
				public void success(JSONObject response) {
					try{
						mHandler.sendEmptyMessage(0);
						String result = response.getString("result");
						if("success".equals(result)){
							orderDetailString = response.getString("data");
							mHandler.sendEmptyMessage(4);
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ToDoOrderDetailActivity.this, "获取单位信息失败！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}catch(Exception e){
						mHandler.sendEmptyMessage(0);
						e.printStackTrace();
					}
				}

				@Override
				public void error(JSONObject jsonObject) {
					mHandler.sendEmptyMessage(0);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ToDoOrderDetailActivity.this, "获取单位信息失败！，请检查后重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Fills the form from orderDetailString. Unit fields come from the nested "requestEntpInfo";
	 * when it is absent an empty object is used, so every has() check fails and the fields stay as
	 * they are. Each food item then gets a row, map entries and a click handler, like rows made by
	 * addToFoodLayout.
	 */
	@SuppressWarnings("unchecked")
	private void fillOrderInfo(){
		try{
			JSONObject orderDetail = new JSONObject(orderDetailString);
			JSONObject requestJSONObject = new JSONObject();
			if(orderDetail.has("requestEntpInfo")){
				requestJSONObject = orderDetail.getJSONObject("requestEntpInfo");
			}
			if(requestJSONObject.has("requestParentEntpName"))
				create_order_parent_entp.setText(requestJSONObject.getString("requestParentEntpName"));
			if(requestJSONObject.has("requestParentEntpChargeMan"))
				create_order_parent_entp_chargeman.setText(requestJSONObject.getString("requestParentEntpChargeMan"));
			if(requestJSONObject.has("requestParentEntpChargeManTel"))
				create_order_parent_entp_chargeman_tel.setText(requestJSONObject.getString("requestParentEntpChargeManTel"));

			if(requestJSONObject.has("requestEntpName"))
				create_order_entp.setText(requestJSONObject.getString("requestEntpName"));
			if(requestJSONObject.has("requestEntpChargeMan"))
				create_order_entp_chargeman.setText(requestJSONObject.getString("requestEntpChargeMan"));
			if(requestJSONObject.has("requestEntpChargeManTel"))
				create_order_entp_chargeman_tel.setText(requestJSONObject.getString("requestEntpChargeManTel"));
			if(requestJSONObject.has("requestEntpAddress"))
				create_order_entp_address.setText(requestJSONObject.getString("requestEntpAddress"));

			if(orderDetail.has("foodList")){
				String foodListString = orderDetail.getString("foodList");
				org.json.JSONArray foodListArray = new org.json.JSONArray(foodListString);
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
					// Units are appended only when present and not blank. For example, weight "2"
					// with unit "kg" shows "2  kg", and a count adds its unit after a single
					// space.
					String weightUnit = "";
					String numUnit = "";
					if(foodItem.has("weightunit") && StringUtil.isNotBlank(foodItem.getString("weightunit"))){
						weightUnit = foodItem.getString("weightunit");
					}
					if(foodItem.has("numunit") && StringUtil.isNotBlank(foodItem.getString("numunit"))){
						numUnit = foodItem.getString("numunit");
					}
					if(foodItem.has("name"))
						viewHolder.food_name.setText(foodItem.getString("name"));
					if(foodItem.has("state"))
						viewHolder.food_state.setText(foodItem.getString("state"));
					if(foodItem.has("num"))
						viewHolder.food_num.setText(foodItem.getString("num")+" "+numUnit);
					if(foodItem.has("weight"))
						viewHolder.food_weight.setText(foodItem.getString("weight") + "  "+weightUnit);
					if(foodItem.has("time"))
						viewHolder.food_time.setText(foodItem.getString("time"));
					// "images" must be present; get throws when it is not. The outer catch then
					// stops the loop, and rows already added stay.
					org.json.JSONArray foodImages = new org.json.JSONArray(foodItem.get("images").toString());
					ArrayList<String> itemImageList = new ArrayList<String>();
					for(int j=0;j<foodImages.length();j++){
						itemImageList.add(foodImages.get(j).toString());
						LinearLayout view_gallery = (LinearLayout)myInflater.inflate(R.layout.gallery_item, null);
						ImageView imageView = (ImageView)view_gallery.findViewById(R.id.id_index_gallery_item_image);
						SystemHelper.imageLoader.displayImage(foodImages.get(j).toString(),imageView);
						view_gallery.removeView(imageView);
						viewHolder.food_image_gallery.addView(imageView);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
						lp.setMargins(commonFields.dip2px(3f), 0, commonFields.dip2px(3f), 0);
						imageView.setLayoutParams(lp);
						imageView.setTag(foodImages.get(j).toString());
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(StringUtil.isNotBlank(v.getTag().toString())){
									Intent intent = new Intent(ToDoOrderDetailActivity.this, LookImgResourceActivity.class);
									intent.putExtra("path", v.getTag().toString());
									startActivity(intent);
									overridePendingTransition(0,0);
								}
							}
						});
					}
					// The counter is raised before use, so loaded items take keys "1", "2" and so
					// on, and items added later continue from there.
					foodViewTag ++;
					// The whole item is converted to a map, so the editor finds name, state, num,
					// weight and time under the same keys it writes.
					HashMap<String, Object> foodData = (HashMap<String, Object>) JacksonJsonUtil.jsonToBean(foodItem.toString(),Map.class,true);
					foodListMap.put(foodViewTag+"", foodData);
					foodListImagesMap.put(foodViewTag+"", itemImageList);
					view.setTag(foodViewTag+"");
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							String viewTag = paramView.getTag().toString();
							currentFoodViewTag = viewTag;
							Map<String, Object> temp = foodListMap.get(viewTag);
							currentView = paramView;
							currentViewIndex = create_order_food_list_contair.indexOfChild(paramView);
							addFoodList(temp);
						}
					});
					create_order_food_list_contair.addView(view);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
					lp.setMargins(0, commonFields.dip2px(3f), 0, commonFields.dip2px(6f));
					view.setLayoutParams(lp);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
}
