/*
 * Uses the same routing as MyHttpResponse: a body containing "Error" opens LoginActivity, a
 * "result" equal to "success" calls success, and anything else is shown as a toast and passed to
 * error. Unlike MyHttpResponse, error here receives the whole parsed object. Transfer progress is
 * also forwarded to the abstract size hook. Transport failures only show a network toast; the
 * ProgressDialog is dismissed in sendFinishMessage, or before error.
 */
package com.garbedor.expiredfoodcommon.http;

import android.app.ProgressDialog;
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
 * HTTP调用回调类
 */
public abstract class ProgressHttpResponseHandler implements ResponseHandlerInterface {

	private Context context;
	private ProgressDialog proDialog; // 进度条

	public ProgressHttpResponseHandler(Context context, ProgressDialog proDialog) {
		this.context = context;
		this.proDialog = proDialog;
	}

	/**
	 * 成功
	 * 
	 * @param jobj
	 */
	public abstract void success(JSONObject jobj);

	/**
	 * 失败
	 * 
	 * @param jobj
	 */
	public abstract void error(JSONObject jobj);

	/**
	 * 进度（已写入的字节数）
	 * 
	 * @param length
	 */
	public abstract void size(int length);

	public Header[] getRequestHeaders() {
		return null;
	}

	public URI getRequestURI() {
		return null;
	}

	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Unlike MyHttpResponse, this neither dismisses the dialog nor calls error.
		HttpUtil.showToast("请求服务失败,请检查网络", context);
	}

	public void sendFinishMessage() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	public void sendProgressMessage(int bytesWritten, int totalSize) {
		// Only bytesWritten is forwarded and totalSize is dropped, so size() cannot work out a
		// percentage on its own.
		size(bytesWritten);
	}

	public void sendResponseMessage(HttpResponse response) throws IOException {
		String content = HttpUtil.getString(response.getEntity().getContent());
		Log.d("Http", "content:[" + content + "]");
		if (content.indexOf("Error") != -1) {
			Intent intent = new Intent(context, LoginActivity.class);
			// No callback runs on this path and the dialog stays open.
			context.startActivity(intent);
		} else {
			try {
				JSONObject jobj = new JSONObject(content);
				// The cast fails for a non-string result, such as a number, which sends control to
				// the catch.
				String result = (String) jobj.get("result");
				if ("success".equals(result)) {
					success(jobj);
				} else {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					HttpUtil.showToast(result, context);
					// Every field of the reply reaches error, not just "result".
					error(jobj);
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
