/*
 * Server stand-in calls: food types, image upload, saving orders (issue 7).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class OrderCreateApi {

	/** Where uploaded files are served. */
	static final String UPLOADS = "/FoodManageSys/upload/";
	/** Uploaded file contents by path. */
	static final Map<String, byte[]> files = new HashMap<String, byte[]>();

	static void register(final StubServer server) {
		final Store store = server.store;

		// {csid, imei} -> data.foodList[{foodname}]
		server.on("QUERY_FOOD", new StubServer.Api() {
			public JSONObject answer(JSONObject req) {
				JSONObject data = new JSONObject();
				data.put("foodList", store.list("foodTypes"));
				JSONObject answer = Store.ok();
				answer.put("data", data);
				return answer;
			}
		});

		// multipart {model, media, userId, userName, imei, file} -> data{url, id}; the file is kept and served at url
		final String uploadPath = server.config.getProperty("URL_UPLOAD_IMAGE");
		server.raw(uploadPath, new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] file = type == null || !type.contains("boundary=") ? null
						: part(StubServer.body(ex), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), "file");
				JSONObject answer;
				if (file == null || file.length == 0) {
					answer = Store.fail("1001", "没有文件");
				} else {
					String id = store.nextId("resources");
					String path = UPLOADS + id + ".jpg";
					files.put(path, file);
					JSONObject res = new JSONObject();
					res.put("id", id);
					res.put("type", "image");
					res.put("path", path);
					store.list("resources").add(res);
					JSONObject data = new JSONObject();
					data.put("id", Integer.parseInt(id));
					data.put("url", store.url(path));
					answer = Store.ok();
					answer.put("data", data);
				}
				StubServer.reply(ex, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.raw(UPLOADS, new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				String path = ex.getRequestURI().getPath();
				byte[] bytes = store.find("resources", "path", path) == null ? null : files.get(path);
				if (bytes == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
				} else {
					StubServer.reply(ex, "image/jpeg", bytes);
				}
			}
		});

		// {order{id?, userid, ..., status, orderDetailList[]}} -> orderId. Without an id the order is added;
		// with one, the fields sent replace the stored ones (a to-do submit sends only id, status, userid).
		server.on("URL_SAVE_ORDER", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				JSONObject in = req.getJSONObject("order");
				if (in == null) {
					return Store.fail("1001", "没有订单");
				}
				in.remove("imei");
				JSONObject order;
				if (in.getString("id") == null) {
					order = new JSONObject();
					order.put("id", store.nextId("orders"));
					order.put("createtime", System.currentTimeMillis());
					order.put("remarks", "");
					store.list("orders").add(order);
				} else {
					order = store.find("orders", "id", in.getString("id"));
					if (order == null) {
						return Store.fail("1002", "订单不存在");
					}
				}
				JSONArray items = in.getJSONArray("orderDetailList");
				if (items != null) {
					// expiry dates come as yyyy-MM-dd and are kept as milliseconds, like the stored ones
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					for (Object o : items) {
						JSONObject item = (JSONObject) o;
						String failtime = item.getString("failtime");
						if (failtime != null && failtime.contains("-")) {
							item.put("failtime", String.valueOf(df.parse(failtime).getTime()));
						}
					}
				}
				order.putAll(in);
				JSONObject answer = Store.ok();
				answer.put("orderId", order.getString("id"));
				return answer;
			}
		});
	}

	/** The content of the named part of a multipart body. */
	static byte[] part(byte[] body, String boundary, String name) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headerStart = start + delimiter.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
			int next = indexOf(body, delimiter, headerStart);
			if (headerEnd < 0 || next < 0) {
				return null;
			}
			String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			if (headers.contains("name=\"" + name + "\"")) {
				// the content ends with the CRLF before the next delimiter
				return Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
