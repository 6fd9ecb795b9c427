/*
 * Routes raw HTTP responses to success or error by checking whether the "result" field equals the
 * string "success". Any body containing "Error" is taken to mean the login was lost: LoginActivity
 * is started and neither callback runs. Any other result is shown as a toast and passed to error
 * in a new object that holds only "result". Transport failures show a network toast and dismiss
 * the Dialog without calling error.
 */
package com.garbedor.expiredfoodcommon.http;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.ResponseHandlerInterface;
import com.garbedor.expiredfoodcommon.LoginActivity;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * http请求返回 用户登录判断
 * 
 * 
 */
public abstract class MyHttpResponse implements ResponseHandlerInterface {
	private Context context;
	private Dialog proDialog;

	public MyHttpResponse(Context context, Dialog proDialog) {
		this.context = context;
		this.proDialog = proDialog;
	}

	public abstract void success(JSONObject jobj);

	public abstract void error(JSONObject jobj);

	public Header[] getRequestHeaders() {
		return null;
	}

	public URI getRequestURI() {
		return null;
	}

	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Subclasses get no error() call when the network fails, so any cleanup they do in error()
		// is skipped on this path.
		HttpUtil.showToast("请求服务失败,请检查网络", context);
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	public void sendFinishMessage() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	public void sendProgressMessage(int bytesWritten, int totalSize) {

	}

	public void sendResponseMessage(HttpResponse response) throws IOException {
		String content = HttpUtil.getString(response.getEntity().getContent());
		Log.d("Http", "content:[" + content + "]");
		if (content.indexOf("Error") != -1) {
			// The dialog is not dismissed on this path.
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			try {
				JSONObject jobj = new JSONObject(content);
				// A missing or non-string result throws and reaches the catch.
				String result = (String) jobj.get("result");
				if ("success".equals(result)) {
					success(jobj);
				} else {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					// For example, {"result":"expired","id":3} shows the toast "expired", and
					// error receives {"result":"expired"}, so id is dropped.
					HttpUtil.showToast(result, context);
					error(new JSONObject().put("result", result));
				}
			} catch (Exception e) {
				// A parse failure yields error() with an empty object, as in HttpResponseHandler.
				error(new JSONObject());
				e.printStackTrace();
				Log.d("Http", "", e);
			}
		}
	}

	public void sendRetryMessage() {
	}

	public void sendStartMessage() {

	}

	public void sendSuccessMessage(int statusCode, Header[] headers,
			byte[] responseBody) {
	}

	public void setRequestHeaders(Header[] requestHeaders) {
	}

	public void setRequestURI(URI requestURI) {
	}

	public void setUseSynchronousMode(boolean useSynchronousMode) {
	}
}
