/*
 * Turns raw HTTP responses into one of two abstract outcomes, success or error.
 * sendResponseMessage reads the body as text and treats any body containing "Error" as a failure.
 * Otherwise it parses the body as JSON and calls success only when "code" is the string "1000".
 * The optional progress dialog is dismissed on finish, and also before error when the code
 * differs. Transport failures call error with an empty object.
 */
package com.garbedor.expiredfoodcommon.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * HTTP调用回调类
 * 
 */
public abstract class HttpResponseHandler implements ResponseHandlerInterface {

	private Context context;
	private ProgressDialog proDialog; // 进度条

	public HttpResponseHandler(Context context, ProgressDialog proDialog) {
		this.context = context;
		this.proDialog = proDialog;
	}

	public abstract void success(JSONObject jobj);

	public abstract void error(JSONObject jobj);

	public void sendFinishMessage() {
		if (proDialog != null) {
			proDialog.dismiss();
		}
	}

	public Header[] getRequestHeaders() {
		return null;
	}

	public URI getRequestURI() {
		return null;
	}

	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		error(new JSONObject());

	}

	public void sendProgressMessage(int bytesWritten, int totalSize) {

	}

	public void sendResponseMessage(HttpResponse response) throws IOException {
		String content = HttpUtil.getString(response.getEntity().getContent());
		Log.d("Http", "content:[" + content + "]");
		// The match is case-sensitive and can fall anywhere in the body, so a valid reply such as
		// {"code":"1000","msg":"NoError"} still goes to error.
		if (content.indexOf("Error") != -1) {
			error(new JSONObject());
		} else {
			try {
				JSONObject jobj = new JSONObject(content);
				// A missing key, or a numeric code such as 1000, throws here and lands in the
				// catch, which passes error an empty object.
				String result = (String) jobj.get("code");
				if ("1000".equals(result)) {
					success(jobj);
				} else {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					error(jobj);
				}
			} catch (Exception e) {
				// Exceptions thrown inside success() also land here and lead to an error call.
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
