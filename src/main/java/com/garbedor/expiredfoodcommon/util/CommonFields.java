/*
 * Gives shared app helpers: server URLs read from the bundled config.properties, JSON request
 * bodies, full-screen setup, dp-to-pixel conversion, a device id and the app version. The instance
 * methods need the Context given to the constructor. The parsed properties sit in a static cache,
 * so the asset is read at most once per process, whichever instance asks first.
 */
package com.garbedor.expiredfoodcommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 公共字段：服务器地址、请求实体、设备信息。
 * 服务器地址与各接口路径取自随应用发布的 assets/config.properties。
 */
public class CommonFields {

	/**
	 * Static, so all instances share one parsed copy of the properties.
	 */
	private static Properties config;
	private Context context;

	public CommonFields(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new instance on each call; only the properties cache is shared.
	 */
	public static CommonFields getInstance(Context context) {
		return new CommonFields(context);
	}

	/**
	 * 全屏显示，须在 setContentView 之前调用
	 */
	public void setFullScreen() {
		// The cast throws ClassCastException unless the Context is an Activity.
		Activity activity = (Activity) context;
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private Properties config() {
		// If the asset cannot be opened or parsed, an empty Properties is still cached, so later
		// lookups return null and the file is not read again.
		if (config == null) {
			Properties properties = new Properties();
			try {
				InputStream in = context.getAssets().open("config.properties");
				properties.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			config = properties;
		}
		return config;
	}

	/**
	 * 服务器地址（协议、主机与端口）
	 */
	public String getURLToPort() {
		return config().getProperty("server");
	}

	/**
	 * 接口地址
	 */
	public String getURL(String key) {
		// Joins the server value and the path stored under key as plain text, so the path entry
		// must carry its own leading slash if one is needed.
		return getURLToPort() + config().getProperty(key);
	}

	public HttpEntity entityLogin(JSONObject json) {
		return new StringEntity(json.toString(), "UTF-8");
	}

	/**
	 * Sends the same UTF-8 JSON body as entityLogin.
	 */
	public HttpEntity entityBreak(JSONObject json) {
		return entityLogin(json);
	}

	public int dip2px(float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 7dp at density 1.5 gives
		// 10.5 + 0.5 = 11.
		return (int) (dpValue * scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Throws SecurityException without phone-state permission; the catch falls through to
			// ANDROID_ID.
			String imei = tm.getDeviceId();
			if (StringUtil.isNotBlank(imei)) {
				return imei;
			}
		} catch (Exception e) {
			// 无权限时改用设备标识
		}
		// dealEmpty turns a null or blank ANDROID_ID into "", so the result is never null.
		return StringUtil.dealEmpty(Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	private static PackageInfo packageInfo(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	/**
	 * Returns "" if the package lookup fails.
	 */
	public static String getVersion(Context context) {
		try {
			return packageInfo(context).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		try {
			return packageInfo(context).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
