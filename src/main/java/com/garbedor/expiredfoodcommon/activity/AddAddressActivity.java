/*
 * Lets the user create a new address or edit an existing one, then saves it through a JSON POST to
 * the add or update server URL. The "type" intent extra picks the mode in onCreate, and the mode
 * stays fixed for the screen's life. curAddressModel is the shared state: it is seeded from the
 * intent, filled with province, city and county by the CitySelectActivity result, and completed
 * with the typed detail text when Save is clicked. The HTTP callbacks only post message codes to
 * mHandler, which dismisses the progress dialog, shows the failure toast or closes the screen.
 */
package com.garbedor.expiredfoodcommon.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.R;
import com.garbedor.expiredfoodcommon.address.City;
import com.garbedor.expiredfoodcommon.address.CitySelectActivity;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.AddressModel;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.ExitApp;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import org.json.JSONObject;

/**
 * Holds the address form, one AddressModel being edited and the save request's progress dialog.
 */
public class AddAddressActivity extends Activity {
    private LinearLayout title_left_ll;
    private LinearLayout title_right_ll;
    private TextView title_middle_title;
    private TextView title_right_tv;
    private LinearLayout add_address_select_ll;
    private LinearLayout add_address_street_select_ll;
    private TextView add_address_province;
    private TextView add_address_city;
    private TextView add_address_county;
    private TextView add_address_street;
    private EditText add_address_others;

    /**
     * Set only in onCreate; addAddress reads it to choose the update URL and to send the record
     * id.
     */
    private boolean isUpdate = false;// 是否为编辑地址，默认为添加地址，false
    /**
     * Last region returned by the picker; stays null until a result with request code 1 and result
     * code 8 arrives.
     */
    private City city;

    private User muser;
    private String imei;
    /**
     * Read by addAddress as the request body, so every field must be copied into it before saving.
     */
    private AddressModel curAddressModel;
    private CommonFields commonFields;

    /**
     * These two message codes and code 0 (dismiss dialog) are the only values handleMessage acts
     * on.
     */
    private static final int ADD_SUCCESS = 4;
    private static final int ADD_FAILURE = 5;

    /**
     * Created in initView, shown by addAddress and dismissed by handler messages 0 and
     * ADD_FAILURE.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; if it is null, addAddress does nothing, so Save sends no request.
        muser = SystemHelper.currentUser;
        // Registered with ExitApp here and removed again in onDestroy.
        ExitApp.getInstance().addActivity(this);
        commonFields = CommonFields.getInstance(this);
        commonFields.setFullScreen();
        // Cached device id; addAddress reads it again if this value is blank.
        imei = CommonFields.getImei(this);
        String type = getIntent().getStringExtra("type");
        // The constant-first equals is null-safe, so a missing or different "type" extra falls
        // through to add mode.
        if ("edit".equals(type)) {
            isUpdate = true;
            curAddressModel = (AddressModel) getIntent().getSerializableExtra("cityObj");
        } else {
            curAddressModel = new AddressModel();
            isUpdate = false;
        }
        // Must run before initView, because findViewById needs the inflated layout.
        setContentView(R.layout.activity_add_address);
        // 初始化view并设置监听
        initView();
        setOnClickListener(title_left_ll, title_right_ll, add_address_select_ll,
                add_address_street_select_ll);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        // 初始化进度条
        dialog = ProgressDialog.showProgressDialog(AddAddressActivity.this, "数据加载中", false, null);
        title_left_ll = (LinearLayout) findViewById(R.id.title_left_ll);
        title_right_ll = (LinearLayout) findViewById(R.id.title_right_ll);
        title_middle_title = (TextView) findViewById(R.id.title_middle_title);
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setText("保存");
        title_right_tv.setVisibility(View.VISIBLE);

        add_address_select_ll = (LinearLayout) findViewById(R.id.add_address_select_ll);
        add_address_street_select_ll = (LinearLayout) findViewById(R.id.add_address_street_select_ll);
        add_address_province = (TextView) findViewById(R.id.add_address_province);
        add_address_city = (TextView) findViewById(R.id.add_address_city);
        add_address_street = (TextView) findViewById(R.id.add_address_street);
        add_address_county = (TextView) findViewById(R.id.add_address_county);
        add_address_others = (EditText) findViewById(R.id.add_address_others);
        // In edit mode the form is pre-filled from the passed model; add mode leaves the fields as
        // the layout defines them.
        if (isUpdate) {
            title_middle_title.setText("编辑地址");
            add_address_province.setText(curAddressModel.getProvince());
            add_address_city.setText(curAddressModel.getCity());
            add_address_county.setText(curAddressModel.getCounty());
            add_address_street.setText(curAddressModel.getStreet());
            add_address_others.setText(curAddressModel.getOthers());
        } else {
            title_middle_title.setText("添加地址");
        }

    }

    /**
     * Gives every passed view the one shared listener, which branches on the view id.
     */
    private void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(onClickListener);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left_ll:
                    finish();
                    // Passing 0 for both animations closes the screen with no transition.
                    overridePendingTransition(0, 0);
                    break;
                case R.id.title_right_ll:// 点击保存
                    // Checks run in order and the first failing one shows its toast and stops:
                    // only the city text stands for the region, then the detail must be non-empty,
                    // then at most 65 characters. A 66-character detail gets the "too long" toast.
                    if (StringUtil.isNull(add_address_city.getText().toString())) {
                        Toast.makeText(AddAddressActivity.this, "请选择所在地区！", Toast.LENGTH_SHORT).show();
                    } else if (StringUtil.isNull(add_address_others.getText().toString())) {
                        Toast.makeText(AddAddressActivity.this, "请填写详细地址！", Toast.LENGTH_SHORT).show();
                    } else if (add_address_others.getText().toString().length() > 65) {
                        Toast.makeText(AddAddressActivity.this, "您填写详细地址太长，请重新填写！", Toast.LENGTH_SHORT).show();
                    } else {

                        curAddressModel.setOthers(add_address_others.getText().toString());
                        // The display name is "中国" followed by province, city, county, street and
                        // detail, each passed through StringUtil.dealEmpty and joined with no
                        // separator.
                        curAddressModel.setName("中国" + StringUtil.dealEmpty(curAddressModel.getProvince())
                                + StringUtil.dealEmpty(curAddressModel.getCity())
                                + StringUtil.dealEmpty(curAddressModel.getCounty())
                                + StringUtil.dealEmpty(curAddressModel.getStreet())
                                + StringUtil.dealEmpty(curAddressModel.getOthers()));
                        // 添加地址
                        addAddress();
                    }

                    break;
                case R.id.add_address_select_ll:// 点击地址选择信息
                    // 打开地址选择页面
                    Intent addressSelectIntent = new Intent(AddAddressActivity.this,
                            CitySelectActivity.class);
                    // Request code 1 is what onActivityResult matches on to accept the picked
                    // region.
                    startActivityForResult(addressSelectIntent, 1);
                    overridePendingTransition(0, 0);
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * 处理回传回来的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled picker, leaves the form and the model
        // unchanged.
        if (resultCode == 8 && requestCode == 1) {
            city = data.getParcelableExtra("city");
            // Updates both the visible text and the model; the picker's district becomes the
            // county, and the street is not touched.
            if (city != null) {
                add_address_province.setText(city.getProvince());
                add_address_city.setText(city.getCity());
                add_address_county.setText(city.getDistrict());

                curAddressModel.setProvince(city.getProvince());
                curAddressModel.setCity(city.getCity());
                curAddressModel.setCounty(city.getDistrict());
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unused")
            Intent intent = new Intent();
            switch (msg.what) {
                // Sent first by every successful response, before its code is checked.
                case 0:
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ADD_SUCCESS:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                // The screen stays open after a failure, so the user can press Save again with the
                // same data.
                case ADD_FAILURE:
                    try {
                        dialog.dismiss();
                        Toast.makeText(AddAddressActivity.this, "保存地址失败了，请检查网络后重试！",
                                Toast.LENGTH_SHORT).show();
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
     * 添加地址
     */
    private void addAddress() {
        // Both guards must pass; otherwise the method returns without a request or the dialog.
        if (muser != null && curAddressModel != null) {
            String url = "";
            JSONObject jsonObject = new JSONObject();
            try {
                // Updates send the existing record id to the update URL; new addresses omit "id"
                // and use the add URL.
                if (isUpdate) {
                    // 走更新接口
                    url = commonFields.getURL("URL_UPDATE_ADDRESS");
                    jsonObject.put("id", curAddressModel.getId());
                } else {
                    url = commonFields.getURL("URL_ADD_ADDRESS");
                }
                // "userid" is left out of the body when the user id is blank.
                if (StringUtil.isNotBlank(muser.getUserId())) {
                    jsonObject.put("userid", muser.getUserId());
                }
                // Falls back to a fresh CommonFields.getImei call when the cached value is blank.
                if (StringUtil.isNotBlank(imei)) {
                    jsonObject.put("imei", imei);
                } else {
                    jsonObject.put("imei", CommonFields.getImei(this));
                }

                jsonObject.put("province", curAddressModel.getProvince());
                jsonObject.put("city", curAddressModel.getCity());
                jsonObject.put("county", curAddressModel.getCounty());
                jsonObject.put("street", curAddressModel.getStreet());
                jsonObject.put("others", curAddressModel.getOthers());
                jsonObject.put("name", curAddressModel.getName());

                // Checking isShowing stops a second show call when Save is pressed again during a
                // pending request.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 把数据传到服务器，获取服务器返回数据
            AsyncHttpClient client = new AsyncHttpClient();
            // The body comes from commonFields.entityBreak(jsonObject) and is posted with the
            // "application/json" content type.
            client.post(this, url, commonFields.entityBreak(jsonObject),
                    "application/json", new HttpResponseHandler(this, null) {
                        @Override
                        public void success(JSONObject response) {
                            // 获取返回数据
                            try {
                                mHandler.sendEmptyMessage(0);
                                String result = response.getString("code");
                                // Only the string code "1000" counts as success; any other code
                                // goes to ADD_FAILURE. A missing "code" key makes getString throw,
                                // and the catch below also sends ADD_FAILURE.
                                if ("1000".equals(result)) {
                                    mHandler.sendEmptyMessage(ADD_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(ADD_FAILURE);
                                }
                            } catch (Exception e) {
                                mHandler.sendEmptyMessage(ADD_FAILURE);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(JSONObject jsonObject) {
                            // Transport or server errors take the same path as a rejected save:
                            // dismiss the dialog and show the retry toast.
                            mHandler.sendEmptyMessage(ADD_FAILURE);
                        }
                    });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate, so ExitApp stops listing this closed screen.
        ExitApp.getInstance().removeActivity(this);
    }
}
