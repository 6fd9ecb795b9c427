/*
 * Handles push-service broadcasts by matching the intent action string. It logs registration ids
 * and shows a toast for custom messages. When a notification arrives, it rebroadcasts the
 * "com.garbedor.message.receiver" action. When a notification is tapped, it opens HomePageActivity
 * unless SystemConstant.JUDGEMHOME is set. Rich-push callbacks and connection changes are only
 * logged. Every call first logs all extras through printBundle, and unknown actions are only
 * logged.
 */
package com.garbedor.expiredfoodcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.garbedor.expiredfoodcommon.activity.HomePageActivity;
import com.garbedor.expiredfoodcommon.util.SystemConstant;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			// The registration id is only logged here, not stored.
			String regId = bundle
					.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString("cn.jpush.android.MESSAGE"));
			// The message text is logged above; processCustomMessage does not read it.
			processCustomMessage(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// Bundle.getInt returns 0 when the key is absent.
			int notifactionId = bundle
					.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			// Components listening for this action learn that a notification arrived, but they get
			// neither its id nor its content.
			Intent msgIntent = new Intent();
			msgIntent.setAction("com.garbedor.message.receiver");
			context.sendBroadcast(msgIntent);

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// 打开自定义的Activity
			Intent i = new Intent(context, HomePageActivity.class);
			// Every push extra is handed on to HomePageActivity.
			i.putExtras(bundle);
			// NEW_TASK is needed because a receiver Context is not an Activity; CLEAR_TOP brings
			// an existing HomePageActivity to the front by closing the activities above it.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!SystemConstant.JUDGEMHOME) {// 仅在 JUDGEMHOME 为 false 时打开主页
				context.startActivity(i);
			}

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString("cn.jpush.android.EXTRA"));

		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent
				.getAction())) {
			// Defaults to false when the extra is absent.
			boolean connected = intent.getBooleanExtra(
					"cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per key in the form "\nkey:K, value:V". The notification id and
		// connection flag are read with typed getters because they hold an int and a boolean.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty extra is skipped, so nothing is appended for that key.
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					JSONObject json = new JSONObject(
							bundle.getString("cn.jpush.android.EXTRA"));
					// Each JSON field gets its own line; for example, an extra of {"a":"1"}
					// appends "key:cn.jpush.android.EXTRA, value: [a - 1]".
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey
								+ " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// If the JSON is malformed, nothing is appended for this key.
					Log.e(TAG, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 提示收到自定义消息
	private void processCustomMessage(Context context, Bundle bundle) {
		// Shows a fixed toast; the bundle is not read.
		Toast.makeText(context, "接收消息", 1000).show();
	}
}
