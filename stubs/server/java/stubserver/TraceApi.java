/*
 * Server stand-in calls: track points for the trace client stand-in (issue 9).
 * GET /trace/history?entity=&start_time=&end_time=&page_index=&page_size= answers the points recorded for
 * the entity (a collector's user id, an order's colperid) from start_time to end_time (seconds, both included),
 * oldest first, page page_index (from 1) of page_size points:
 * {status 0, message, total (points in the window), points[] {latitude, longitude, locTime}}.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class TraceApi {

	static void register(final StubServer server) {
		final Store store = server.store;
		server.raw("/trace/history", new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> q = StubServer.query(ex);
				JSONObject answer = history(store, q.get("entity"), Long.parseLong(q.get("start_time")), Long.parseLong(q.get("end_time")),
						Integer.parseInt(q.get("page_index")), Integer.parseInt(q.get("page_size")));
				StubServer.reply(ex, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	static JSONObject history(Store store, String entity, long start, long end, int pageIndex, int pageSize) {
		List<JSONObject> points = new ArrayList<JSONObject>();
		for (Object o : store.list("trackPoints")) {
			JSONObject p = (JSONObject) o;
			long time = p.getLongValue("locTime");
			if (entity.equals(p.getString("entity")) && time >= start && time <= end) {
				points.add(p);
			}
		}
		Collections.sort(points, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.getLongValue("locTime"), b.getLongValue("locTime"));
			}
		});
		JSONArray page = new JSONArray();
		long from = (long) (pageIndex - 1) * pageSize;
		for (long i = from; i < points.size() && i < from + pageSize; i++) {
			JSONObject p = points.get((int) i);
			JSONObject point = new JSONObject();
			point.put("latitude", p.getDoubleValue("latitude"));
			point.put("longitude", p.getDoubleValue("longitude"));
			point.put("locTime", p.getLongValue("locTime"));
			page.add(point);
		}
		JSONObject answer = new JSONObject();
		answer.put("status", 0);
		answer.put("message", "成功");
		answer.put("total", points.size());
		answer.put("points", page);
		return answer;
	}
}
