/*
 * Shows the current user's saved addresses in a list where they can be added, edited or deleted,
 * or, when opened with type "select", picked and handed back to the caller. Each time the screen
 * starts, queryAddress posts a JSON request. Its HTTP callback only posts message codes to
 * mHandler, which on the main thread dismisses the progress dialog, rebuilds addressList from
 * addressArray through fillAddressInfo and refreshes the adapter. A delete passes through a
 * confirmation dialog and deleteAddress, and its success triggers a fresh query. Adding and
 * editing open AddAddressActivity, and the list reloads because onStart queries again when this
 * screen comes back into view.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.adapter.AddressAdapter;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.AddressModel;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址管理
 */
public class AddressManageActivity extends Activity {

    private CommonFields commonFields;
    /**
     * Static, so every instance shares it; each onCreate overwrites it from the intent extra, and
     * only while it is true does tapping a row return a result.
     */
    public static boolean isSelect = true;// true: 选择地址  false:非选择地址

    private LinearLayout title_left_ll;
    private LinearLayout title_right_ll;
    private TextView title_middle_title;
    private TextView title_right_tv;

    private ListView listView;

    /**
     * Raw "data" array from the last successful query; the network callback replaces it and
     * fillAddressInfo reads it on the main thread.
     */
    private JSONArray addressArray = new JSONArray();
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * reassigned; the adapter shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<AddressModel> addressList = new ArrayList<AddressModel>();
    /**
     * Row most recently chosen for edit or delete; the delete confirmation reads it only when the
     * positive button is pressed.
     */
    private AddressModel currAddressModel;// 当前地址
    private AddressAdapter addressAdapter;

    private User muser;

    /**
     * Message codes posted to mHandler from the HTTP callbacks; code 0 has no constant and means
     * only "dismiss the progress dialog".
     */
    private static final int QUERY_ADDRESS_SUCCESS = 1; // 查询地址 成功
    private static final int QUERY_ADDRESS_FAILURE = 2; // 查询地址失败
    private static final int DELETE_SUCCESS = 3;// 删除成功
    private static final int DELETE_FAILURE = 4;// 删除失败
    private static final int EDIT_SUCCESS = 5;// 编辑成功
    private static final int EDIT_FAILURE = 6;// 编辑失败

    private String imei;
    private PreferenceUtil preferenceUtil;
    private Dialog dialog;// 加载进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        muser = SystemHelper.currentUser;
        ExitApp.getInstance().addActivity(this);
        commonFields = CommonFields.getInstance(this);
        commonFields.setFullScreen();
        // Read once here; both requests ask CommonFields again if this cached value is blank.
        imei = CommonFields.getImei(this);
        preferenceUtil = new PreferenceUtil(this);

        // The layout must be set before initView looks up its views, and initView must run before
        // the next call, which registers listeners on the title views it assigns.
        setContentView(R.layout.activitity_address_manage);
        initView();

        this.setOnClickListener(title_left_ll, title_right_ll);

        // Only the exact value "select" turns on select mode; a missing, blank or different extra
        // such as "edit" turns it off.
        String type = getIntent().getStringExtra("type");
        if (StringUtil.isNotBlank(type) && "select".equals(type)) {
            isSelect = true;
        } else {
            isSelect = false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Querying here rather than in onCreate reloads the list whenever this screen becomes
        // visible again, for example after returning from AddAddressActivity.
        queryAddress();
    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        // Created once and reused by both requests, which show it only if it is not already
        // showing.
        dialog = ProgressDialog.showProgressDialog(this, "数据加载中", false, null);
        title_left_ll = (LinearLayout) this.findViewById(R.id.title_left_ll);
        title_right_ll = (LinearLayout) this.findViewById(R.id.title_right_ll);
        title_middle_title = (TextView) this.findViewById(R.id.title_middle_title);
        title_middle_title.setText("地址");
        title_right_tv = (TextView) this.findViewById(R.id.title_right_tv);
        title_right_tv.setText("添加");
        title_right_tv.setVisibility(View.VISIBLE);

        listView = (ListView) this.findViewById(R.id.address_listview);
        addressAdapter = new AddressAdapter(this, addressList);
        listView.setAdapter(addressAdapter);
        // The adapter reports the row position as a String, which is parsed back into an index
        // into addressList.
        addressAdapter.setOnAddressDealListener(new AddressAdapter.AddressDealListener() {
            @Override
            public void edit(String position) {
                currAddressModel = addressList.get(Integer.parseInt(position));
                Intent addIntent = new Intent(AddressManageActivity.this, AddAddressActivity.class);
                // AddAddressActivity receives "edit" together with the model under "cityObj"; the
                // title-bar add button sends "add" with no model.
                addIntent.putExtra("type", "edit");
                addIntent.putExtra("cityObj", currAddressModel);
                AddressManageActivity.this.startActivity(addIntent);
                AddressManageActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void delete(String position) {
                currAddressModel = addressList.get(Integer.parseInt(position));
                AlertDialog mAlertDialog = new AlertDialog.Builder(AddressManageActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("提示")// 设置对话框标题
                        .setIcon(android.R.drawable.btn_star_big_on)// 设置对话框图标
                        .setMessage("确定删除吗？")// 设置显示的内容
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pressing confirm does nothing when no row was chosen or its id
                                // is blank, so no request is sent without an id.
                                if (currAddressModel != null && StringUtil.isNotBlank(currAddressModel.getId())) {
                                    deleteAddress(currAddressModel.getId());
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create(); // 创建
                mAlertDialog.show();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // In select mode a tap returns the tapped model under "addressObj" with RESULT_OK
                // and closes; otherwise row taps are ignored and only the adapter's edit and
                // delete actions respond.
                if (isSelect) {
                    AddressModel addressModel = addressList.get(position);
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("addressObj", addressModel);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

            }
        });
    }

    /**
     * 公共监听事件
     * @param views
     */
    private void setOnClickListener(View... views) {
        // Every view gets the same listener, which tells them apart by view id.
        for (View view : views) {
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_ll:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case R.id.title_right_ll:
                    Intent addIntent = new Intent(AddressManageActivity.this, AddAddressActivity.class);
                    addIntent.putExtra("type", "add");
                    AddressManageActivity.this.startActivity(addIntent);
                    AddressManageActivity.this.overridePendingTransition(0, 0);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 公共handle
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {
                // Each success callback posts 0 before its result code, so the dialog closes on
                // any server reply whatever its code; the try keeps a failing dismiss from
                // crashing the handler.
                case 0:
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The list is rebuilt first, then the adapter is told to redraw from it.
                case QUERY_ADDRESS_SUCCESS:
                    fillAddressInfo();
                    addressAdapter.notifyDataSetChanged();
                    break;
                case QUERY_ADDRESS_FAILURE:
                    try {
                        dialog.dismiss();
                        Toast.makeText(AddressManageActivity.this, "查询地址失败了，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A successful delete reloads the whole list from the server instead of removing
                // the row locally; queryAddress shows the progress dialog again.
                case DELETE_SUCCESS:// 删除成功
                    try {
                        queryAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DELETE_FAILURE:
                    try {
                        dialog.dismiss();
                        Toast.makeText(AddressManageActivity.this, "刪除地址失败了，请检查网络后重试！", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case EDIT_SUCCESS:// 编辑成功
                    try {
                        queryAddress();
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
     * 查询地址
     */
    private void queryAddress() {
        // With no current user no request is sent, the dialog is never shown and the list stays as
        // it was.
        if (muser != null) {
            String ip = commonFields.getURL("URL_QUERY_ADDRESS");
            JSONObject jsonObject = new JSONObject();
            try {
                // userId is added only when non-blank, while imei is always present, taken from
                // the cached value or looked up again.
                if (StringUtil.isNotBlank(muser.getUserId())) {
                    jsonObject.put("userId", muser.getUserId());
                }
                if (StringUtil.isNotBlank(imei)) {
                    jsonObject.put("imei", imei);
                } else {
                    jsonObject.put("imei", CommonFields.getImei(this));
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                // Asks for page 0 with size 10; no other page is requested anywhere in this class.
                jsonObject.put("pageIndex", 0);
                jsonObject.put("pageSize", 10);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new client is made per request, and the callbacks only post messages so that all
            // view work happens on the main thread inside mHandler.
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(this, ip, commonFields.entityBreak(jsonObject), "application/json",
                    new HttpResponseHandler(this, null) {
                        @Override
                        public void success(JSONObject response) {// 成功时的返回信息
                            try {
                                mHandler.sendEmptyMessage(0);
                                String result = response.getString("code");// 状态码
                                // "1000" is the only code treated as success. If the reply has no
                                // "data", addressArray keeps its previous contents, so the earlier
                                // rows are rebuilt and shown again.
                                if ("1000".equals(result)) {
                                    if (response.has("data")) {
                                        addressArray = response.getJSONArray("data");
                                    }
                                    mHandler.sendEmptyMessage(QUERY_ADDRESS_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(QUERY_ADDRESS_FAILURE);
                                }
                            } catch (Exception e) {
                                // Also reached when the reply has no "code" field, because
                                // getString throws and the catch reports a query failure.
                                mHandler.sendEmptyMessage(QUERY_ADDRESS_FAILURE);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(JSONObject jsonObject) {// 失败时的返回信息
                            mHandler.sendEmptyMessage(QUERY_ADDRESS_FAILURE);
                        }
                    }
            );
        }
    }

    /**
     * 删除地址
     *
     * @param id
     */
    private void deleteAddress(String id) {
        if (muser != null) {
            String ip = commonFields.getURL("URL_DELETE_ADDRESS");
            JSONObject jsonObject = new JSONObject();
            try {
                if (StringUtil.isNotBlank(muser.getUserId())) {
                    jsonObject.put("userId", muser.getUserId());
                }
                if (StringUtil.isNotBlank(imei)) {
                    jsonObject.put("imei", imei);
                } else {
                    jsonObject.put("imei", CommonFields.getImei(this));
                }
                // The id of the address to remove, taken from currAddressModel by the confirmation
                // dialog.
                jsonObject.put("id", id);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(this, ip, commonFields.entityBreak(jsonObject), "application/json",
                    new HttpResponseHandler(this, null) {
                        @Override
                        public void success(JSONObject response) {// 成功时的返回信息
                            try {
                                // Closes the dialog before reporting the result; on DELETE_SUCCESS
                                // the following query reopens it.
                                mHandler.sendEmptyMessage(0);
                                String result = response.getString("code");// 状态码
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
                        public void error(JSONObject jsonObject) {// 失败时的返回信息
                            mHandler.sendEmptyMessage(DELETE_FAILURE);
                        }
                    }
            );
        }
    }

    /**
     * 填充地址信息
     */
    private void fillAddressInfo() {
        try {
            // Clearing first makes the list hold only the latest array; if parsing throws partway
            // through, the rows parsed before the error remain.
            addressList.clear();
            if (addressArray.length() > 0) {
                for (int i = 0; i < addressArray.length(); i++) {
                    // Each field defaults to the empty string, so a missing or blank key adds
                    // nothing to the joined name below.
                    String id = "", country = "", province = "", city = "", county = "", street = "", others = "", firstidx = "";
                    JSONObject addressJsonObject = addressArray.getJSONObject(i);
                    if (addressJsonObject.has("id")) {
                        id = addressJsonObject.getString("id");
                    }
                    if (addressJsonObject.has("name")&&StringUtil.isNotBlank(addressJsonObject.getString("name"))) {
                        addressJsonObject.getString("name");
                    }
                    if (addressJsonObject.has("country")&&StringUtil.isNotBlank(addressJsonObject.getString("country"))) {
                        country = addressJsonObject.getString("country");
                    }
                    if (addressJsonObject.has("province")&&StringUtil.isNotBlank(addressJsonObject.getString("province"))) {
                        province = addressJsonObject.getString("province");
                    }
                    if (addressJsonObject.has("city")&&StringUtil.isNotBlank(addressJsonObject.getString("city"))) {
                        city = addressJsonObject.getString("city");
                    }
                    if (addressJsonObject.has("county")&&StringUtil.isNotBlank(addressJsonObject.getString("county"))) {
                        county = addressJsonObject.getString("county");
                    }
                    if (addressJsonObject.has("street")&&StringUtil.isNotBlank(addressJsonObject.getString("street"))) {
                        street = addressJsonObject.getString("street");
                    }
                    if (addressJsonObject.has("others")&&StringUtil.isNotBlank(addressJsonObject.getString("others"))) {
                        others = addressJsonObject.getString("others");
                    }
                    if (addressJsonObject.has("firstidx")&&StringUtil.isNotBlank(addressJsonObject.getString("firstidx"))) {
                        firstidx = addressJsonObject.getString("firstidx");
                    }
                    // Parts are joined without separators, for example country "中国", province
                    // "广东", city "深圳", others "1号" and the rest blank give "中国广东深圳1号".
                    String name = country + province + city + county + street + others;
                    AddressModel temp = new AddressModel(id, country, province, city, county, street, others, name, "", firstidx);
                    addressList.add(temp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this screen from the shared ExitApp registry so it is no longer held there
        // after destruction.
        ExitApp.getInstance().removeActivity(this);
        dialog.dismiss();
    }

}
