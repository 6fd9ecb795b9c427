/*
 * Sends a blocking POST with a JSON content type through a new Apache client on each call and
 * returns the response body read as UTF-8 text.
 */
package com.garbedor.expiredfoodcommon.http;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 同步 HTTP 请求，须在后台线程调用
 */
public class HttpClientUtil {

	/**
	 * 以 application/json 提交实体，返回应答正文
	 */
	public static String httpClientPost(String url, HttpEntity entity) throws Exception {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(url);
			post.setHeader("Content-Type", "application/json");
			post.setEntity(entity);
			HttpResponse response = client.execute(post);
			return HttpUtil.getString(response.getEntity().getContent());
		} finally {
			// Shutting down the connection manager in finally releases the connection even when
			// execute or reading throws; on success the body is fully read before this runs.
			client.getConnectionManager().shutdown();
		}
	}
}
