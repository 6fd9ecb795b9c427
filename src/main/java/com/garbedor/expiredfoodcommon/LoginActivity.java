/*
 * Runs the sign-in screen. Tapping the login button calls login(), which checks for a non-empty
 * name and password, shows the loading dialog and posts JSON with the password as a SHA-512
 * digest. The HTTP callbacks only turn the reply into one of four message codes and send it to
 * mHandler. mHandler dismisses the dialog and either shows a toast or calls dealUserData.
 * dealUserData builds a User from the stored reply, saves it, opens PublicActivity and closes this
 * screen. loginResponseString and userPwd carry state from login to dealUserData, so both must be
 * set before LOGIN_SUCCESS is sent.
 */
package com.garbedor.expiredfoodcommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.garbedor.expiredfoodcommon.activity.PublicActivity;
import com.garbedor.expiredfoodcommon.http.HttpResponseHandler;
import com.garbedor.expiredfoodcommon.model.Group;
import com.garbedor.expiredfoodcommon.model.LoadingDialog;
import com.garbedor.expiredfoodcommon.model.ProgressDialog;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.CommonFields;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.SHAUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.garbedor.expiredfoodcommon.util.SystemHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    private CommonFields commonFields;
    private TextView loginBt, reggister;
    private EditText loginname, loginpass;
    /**
     * The raw "data" text of a successful reply. The success callback writes it before posting
     * LOGIN_SUCCESS, and dealUserData parses it.
     */
    private String loginResponseString;
    private Dialog dialog;
    /**
     * Device id read once in onCreate; login reads it again only if this copy is blank.
     */
    private String mImei;
    private LoadingDialog mLD;

    /**
     * Message codes for mHandler. Success leads to dealUserData; the other three only dismiss the
     * dialog and show different toasts.
     */
    private static final int LOGIN_SUCCESS = 1;
    private static final int LOGIN_FAILURE = 2;
    private static final int LOGIN_USER_NOT_EXISTENCE = 3;
    private static final int LOGIN_PSD_ERROR = 4;

    /**
     * 设备超级管理员
     */
    private DevicePolicyManager dpm;
    /**
     * GPS是否开启标记位，0：未开启；1：已开启
     */
    private String gpsOpenMark = "0";

    private Handler myHandler = new Handler();

    private String contentString = "";

    /**
     * Kept from login so dealUserData can store its SHA-512 digest with the user. It is assigned
     * before the empty check, so it holds the last entered text even after a refused attempt.
     */
    private String userPwd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This instance serves setFullScreen here and later getURL and entityLogin in login.
        commonFields = new CommonFields(this);
        commonFields.setFullScreen();
        setContentView(R.layout.activity_login);

        dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        mImei = CommonFields.getImei(this);
        // 初始化控件
        initView();
        // Only the login button gets the shared listener; the register link gets its own listener
        // in initView.
        setOnClickListener(loginBt);
    }

    private void initView() {
        // Created once and reused for every attempt: login shows it, and each mHandler branch
        // dismisses it.
        dialog = ProgressDialog.showProgressDialog(this, "数据加载中", false,
                null);

        loginBt = (TextView) findViewById(R.id.login_bt);
        loginname = (EditText) findViewById(R.id.loginname);
        loginpass = (EditText) findViewById(R.id.password);
        reggister = (TextView) findViewById(R.id.reggister);
        reggister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LoginActivity.this, RegesiterActivity.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation when the register screen opens.
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * 为控件添加一般点击事件
     *
     * @param views
     */
    private void setOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(onClickListener);
        }
    }

    /**
     * 点击时间监听器
     **/
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id so one listener can serve several views; ids not listed are
            // ignored.
            switch (v.getId()) {
                case R.id.login_bt:
                    login();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 用户登录
     */
    private void login() {
        String ip = commonFields.getURL("URL_LOGIN");
        JSONObject jsonObject = new JSONObject();
        try {
            String userName = loginname.getText().toString();
            // If dealEmpty reduces the name to an empty string, the method returns with a toast
            // before any dialog or request.
            if ("".equals(StringUtil.dealEmpty(userName))) {
                Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            userPwd = loginpass.getText().toString();
            if ("".equals(StringUtil.dealEmpty(userPwd))) {
                Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            jsonObject.put("userName", userName);
            // Only the SHA-512 digest of the password goes into the request body, not the typed
            // text.
            jsonObject.put("userPass", SHAUtil.SHA(userPwd, "SHA-512"));
            // Uses the id cached in onCreate and falls back to a fresh read when that copy is
            // blank.
            if (StringUtil.isNotBlank(mImei)) {
                jsonObject.put("imei", mImei);
            } else {
                jsonObject.put("imei", CommonFields.getImei(this));
            }
            // The isShowing check stops a second tap from showing the same dialog again.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new client is made for each attempt. The callbacks below only post codes to mHandler,
        // so all screen changes happen in handleMessage.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(this, ip, commonFields.entityLogin(jsonObject),
                "application/json", new HttpResponseHandler(this, null) {
                    @Override
                    public void success(JSONObject response) {
                        try {

                            String code = response.getString("code");
                            // Only code "1000" counts as success. Any other code leads to
                            // LOGIN_FAILURE, and so does a missing code or data key, because
                            // getString throws.
                            if ("1000".equals(code)) {

                                // Stored before the message is sent, because dealUserData reads
                                // this field when the handler runs.
                                loginResponseString = response.getString("data");
                                mHandler.sendEmptyMessage(LOGIN_SUCCESS);

                            } else {
                                mHandler.sendEmptyMessage(LOGIN_FAILURE);
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(LOGIN_FAILURE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void error(JSONObject jsonObject) {
                        // Error replies are sorted by substrings of msg. Text containing the word
                        // for password gives LOGIN_PSD_ERROR, and text containing the
                        // user-does-not-exist phrase gives LOGIN_USER_NOT_EXISTENCE. The password
                        // test runs first, so a message with both counts as a password error. A
                        // missing msg or any other text gives LOGIN_FAILURE.
                        if (jsonObject.has("msg")) {
                            try {
                                String msg = jsonObject.getString("msg");
                                if (StringUtil.isNotBlank(msg)
                                        && msg.contains("密码")) {
                                    mHandler.sendEmptyMessage(LOGIN_PSD_ERROR);
                                } else if (StringUtil.isNotBlank(msg)
                                        && msg.contains("用户不存在")) {
                                    mHandler.sendEmptyMessage(LOGIN_USER_NOT_EXISTENCE);
                                } else {
                                    mHandler.sendEmptyMessage(LOGIN_FAILURE);
                                }
                            } catch (JSONException e) {
                                mHandler.sendEmptyMessage(LOGIN_FAILURE);
                                e.printStackTrace();
                            }
                        } else {
                            mHandler.sendEmptyMessage(LOGIN_FAILURE);
                        }
                    }
                });

    }

    /**
     * 将登陆后返回的用户信息数据保存入对象中
     */
    private void dealUserData() {
        try {
            // Parses the text saved by the success callback. If it is absent or malformed, the
            // parse throws and the catch at the end reports LOGIN_FAILURE.
            JSONObject dataJsonObject = new JSONObject(loginResponseString);
            User user = new User();
            // Each field is copied only when its key exists; missing keys leave the User's default
            // value.
            if (dataJsonObject.has("id")) {
                user.setUserId(dataJsonObject.getString("id"));
            }
            if (dataJsonObject.has("username")) {
                user.setUserName(dataJsonObject.getString("username"));
            }
            user.setUserPsd(SHAUtil.SHA(userPwd, "SHA-512"));// 只保存摘要，不保存明文密码
            if (dataJsonObject.has("realname")) {
                user.setRealName(dataJsonObject.getString("realname"));
            }
            if (dataJsonObject.has("tel")) {
                user.setuPhone(dataJsonObject.getString("tel"));
            }
            if (dataJsonObject.has("face")) {
                user.setuFace(dataJsonObject.getString("face"));
            }

            // The group counts as absent when the key is missing or when its text is empty after
            // removing "null" and trimming. For example, a JSON null gives the optString "null",
            // which becomes "", so the user gets no group.
            String hasGroup = dataJsonObject.optString("group")
                    .replace("null", "").trim();
            if (!dataJsonObject.has("group") || "".equals(hasGroup)) {
                user.setGroup(null);
            } else {
                // Throws if group holds something other than an object, which ends in the catch
                // with LOGIN_FAILURE.
                JSONObject groupJson = dataJsonObject.getJSONObject("group");
                Group group = new Group();
                if (groupJson.has("id")) {
                    group.setId(groupJson.getString("id"));
                }
                if (groupJson.has("no")) {
                    group.setNo(groupJson.getString("no"));
                }
                if (groupJson.has("name")) {
                    group.setName(groupJson.getString("name"));
                }
                if (groupJson.has("licenceNo")) {
                    group.setLicenceNo(groupJson.getString("licenceNo"));
                }
                if (groupJson.has("orgCode")) {
                    group.setOrgCode(groupJson.getString("orgCode"));
                }
                if (groupJson.has("perId")) {
                    group.setPerId(groupJson.getString("perId"));
                }
                if (groupJson.has("perName")) {
                    group.setPerName(groupJson.getString("perName"));
                }
                if (groupJson.has("perTel")) {
                    group.setPerTel(groupJson.getString("perTel"));
                }
                // Read only when the key exists and its text is not blank. The same eight fields
                // are copied as for the group itself, and the result is attached as the parent.
                if (groupJson.has("parentGroup") && StringUtil.isNotBlank(groupJson.getString("parentGroup"))) {
                    JSONObject groupParentJson = groupJson
                            .getJSONObject("parentGroup");
                    Group groupParent = new Group();
                    if (groupParentJson.has("id")) {
                        groupParent.setId(groupParentJson.getString("id"));
                    }
                    if (groupParentJson.has("no")) {
                        groupParent.setNo(groupParentJson.getString("no"));
                    }
                    if (groupParentJson.has("name")) {
                        groupParent.setName(groupParentJson.getString("name"));
                    }
                    if (groupParentJson.has("licenceNo")) {
                        groupParent.setLicenceNo(groupParentJson
                                .getString("licenceNo"));
                    }
                    if (groupParentJson.has("orgCode")) {
                        groupParent.setOrgCode(groupParentJson.getString("orgCode"));
                    }
                    if (groupParentJson.has("perId")) {
                        groupParent.setPerId(groupParentJson.getString("perId"));
                    }
                    if (groupParentJson.has("perName")) {
                        groupParent
                                .setPerName(groupParentJson.getString("perName"));
                    }
                    if (groupParentJson.has("perTel")) {
                        groupParent.setPerTel(groupParentJson.getString("perTel"));
                    }
                    group.setParentGroup(groupParent);
                }
                user.setGroup(group);
            }
            // CURRENT_ROLE_ID is written before the role check below, so it is set even when the
            // login is then refused.
            if (dataJsonObject.has("role")) {
                user.setRoleId(dataJsonObject.getJSONObject("role").getString(
                        "id"));
                String roleId = dataJsonObject.getJSONObject("role").getString("id");
                PreferenceUtil.CURRENT_ROLE_ID = roleId;
                // Only role ids "16", "1" and "20" continue. Any other id shows a toast and
                // returns without storing the user or leaving the screen. A reply with no role
                // skips this check.
                if (!"16".equals(roleId) && !"1".equals(roleId) && !"20".equals(roleId)) {
                    Toast.makeText(this, "用户名不正确！", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }

            // Once role exists, roleName is required: if the key is missing, getString throws and
            // the result is LOGIN_FAILURE.
            if (dataJsonObject.has("role")) {
                user.setRoleName(dataJsonObject.getJSONObject("role")
                        .getString("roleName"));
            }
            // The user is held in memory on SystemHelper and also saved under the key
            // "currentuser" so later screens can read it.
            SystemHelper.currentUser = user;
            // 将用户信息缓存入偏好设置
            PreferenceUtil.saveObject(this, "currentuser", user);
            // 在此跳转至公共界面，选择要进入的管理界面
            Intent intent = new Intent(LoginActivity.this, PublicActivity.class);
            this.startActivity(intent);
            // finish drops the login screen so Back from PublicActivity does not return here; the
            // enter/out animations apply to this switch.
            this.finish();
            overridePendingTransition(R.anim.enter, R.anim.out);
        } catch (Exception e) {
            // A parse failure is reported through the handler the same way as a server failure.
            mHandler.sendEmptyMessage(LOGIN_FAILURE);
            e.printStackTrace();
        }

    }

    /**
     * Receives codes from the HTTP callbacks and from dealUserData. Each branch dismisses the
     * loading dialog first; exceptions inside a branch are only printed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case LOGIN_SUCCESS:
                    // The dialog is dismissed before dealUserData, so a refused role or a parse
                    // failure leaves no dialog showing.
                    try {
                        dialog.dismiss();
                        dealUserData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOGIN_FAILURE:
                    try {
                        dialog.dismiss();
                        Toast.makeText(LoginActivity.this, "登录失败！，请检查后重试", Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOGIN_USER_NOT_EXISTENCE:
                    try {
                        dialog.dismiss();
                        Toast.makeText(LoginActivity.this, "您输入的用户不存在！", Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LOGIN_PSD_ERROR:
                    try {
                        dialog.dismiss();
                        Toast.makeText(LoginActivity.this, "您输入的密码不正确！", Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a repeat count of 0 closes the screen and consumes the event. Held-down
        // repeats and other keys go to the default handling.
        boolean flag = false;
        // 按Back按钮时关闭当前界面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * GPS是否开启判断，提示开启
     */
    private void initGPS() {
        // 获取位置管理服务
        LocationManager locationManager;
        // Checks the GPS provider. If it is off, a toast and a dialog appear, and the dialog's
        // confirm button opens the location settings screen.
        String serviceName = Context.LOCATION_SERVICE;
        locationManager = (LocationManager) this.getSystemService(serviceName);

        // 判断GPS是否正常启动
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请打开GPS", Toast.LENGTH_SHORT).show();
            // 返回开启GPS导航设置界面
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("请打开GPS");
            dialog.setPositiveButton("确定", new
                    android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        }
                    });
            dialog.setNeutralButton("取消", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int arg1) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        } else {
            // The mark becomes "1" only here; this method never sets it back to "0".
            gpsOpenMark = "1";
        }
    }

    /**
     * Opens the system prompt that asks to make this app a device administrator, with the given
     * explanation text, using request code 0.
     */
    private void startDeviceManager() {
        Intent intent = new Intent(
                DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                "该软件为过期食品，请放心使用");
        startActivityForResult(intent, 0);
    }

}
