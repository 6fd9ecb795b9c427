// Stand-in for the Baidu Trace client (a remote track service that can't be had). queryHistoryTrack asks
// the server stand-in (stubs/server, TraceApi) over HTTP for the points recorded for the entity in the
// time window, one page of them, and hands the answer to the listener on the app's main thread. The
// server's address is the `server` key of the app's assets/config.properties.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class LBSTraceClient {

	/** Path of the track query on the server stand-in. */
	private static final String HISTORY_PATH = "/trace/history";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public LBSTraceClient(Context context) {
		this.context = context;
	}

	public void queryHistoryTrack(final HistoryTrackRequest request, final OnTrackListener listener) {
		final String query = "?entity=" + encode(request.getEntityName()) + "&start_time=" + request.getStartTime()
				+ "&end_time=" + request.getEndTime() + "&page_index=" + request.getPageIndex()
				+ "&page_size=" + request.getPageSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final HistoryTrackResponse response = fetch(query);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onHistoryTrackCallback(response);
					}
				});
			}
		}).start();
	}

	/** The SDK frees the client's cache here; this client keeps none. */
	public void clear() {
	}

	private HistoryTrackResponse fetch(String query) {
		try {
			Properties config = new Properties();
			InputStream in = context.getAssets().open("config.properties");
			config.load(in);
			in.close();
			HttpURLConnection connection = (HttpURLConnection) new URL(config.getProperty("server") + HISTORY_PATH + query).openConnection();
			in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONObject answer = new JSONObject(out.toString("UTF-8"));
			List<TrackPoint> points = new ArrayList<TrackPoint>();
			JSONArray array = answer.optJSONArray("points");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject point = array.getJSONObject(i);
				points.add(new TrackPoint(new LatLng(point.getDouble("latitude"), point.getDouble("longitude"))));
			}
			return new HistoryTrackResponse(answer.getInt("status"), answer.optString("message"), answer.optInt("total"), points);
		} catch (Exception e) {
			// 网络或服务不可用
			return new HistoryTrackResponse(-1, String.valueOf(e), 0, null);
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(String.valueOf(text), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
