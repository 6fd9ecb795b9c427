/*
 * The server stand-in's data: everything in memory, seeded from stubs/server/data.json.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class Store {

	public static final String DATA = "stubs/server/data.json";

	/** Scheme, host and port the server answers at, for the addresses it hands out. */
	public final String base;
	public JSONObject data;

	Store(String base) throws Exception {
		this.base = base;
		reset();
	}

	/** Reloads the seed data, dropping every change. */
	public synchronized void reset() throws Exception {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
	}

	public JSONArray list(String name) {
		JSONArray list = data.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** The first object of the list whose field reads as the value's text, or null. */
	public JSONObject find(String list, String field, Object value) {
		for (Object o : list(list)) {
			JSONObject item = (JSONObject) o;
			if (value != null && String.valueOf(value).equals(item.getString(field))) {
				return item;
			}
		}
		return null;
	}

	/** The entries of the list that belong to the user. */
	public JSONArray ofUser(String list, String userId) {
		JSONArray mine = new JSONArray();
		for (Object o : list(list)) {
			if (((JSONObject) o).getString("userId").equals(userId)) {
				mine.add(o);
			}
		}
		return mine;
	}

	/** The part of the list the request's pageIndex (an offset) and pageSize ask for. */
	public static <T> List<T> page(List<T> list, JSONObject req, int defaultSize) {
		int from = Math.min(Math.max(req.getIntValue("pageIndex"), 0), list.size());
		int size = req.containsKey("pageSize") ? req.getIntValue("pageSize") : defaultSize;
		return list.subList(from, Math.min(from + size, list.size()));
	}

	/** One more than the highest numeric id of the list. */
	public String nextId(String list) {
		long max = 0;
		for (Object o : list(list)) {
			max = Math.max(max, Long.parseLong(((JSONObject) o).getString("id")));
		}
		return String.valueOf(max + 1);
	}

	/** The full address of a path on this server. */
	public String url(String path) {
		return base + path;
	}

	public static JSONObject ok() {
		JSONObject answer = new JSONObject();
		answer.put("code", "1000");
		return answer;
	}

	public static JSONObject fail(String code, String msg) {
		JSONObject answer = new JSONObject();
		answer.put("code", code);
		answer.put("msg", msg);
		return answer;
	}
}
