/*
 * Server stand-in calls: order lists, counts, search, delete (issue 8).
 * A user sees the orders of its group and the group's child groups (a headquarters, role 20, sees its shops'),
 * or, without a group, its own orders. Tabs group the statuses as the app's lists ask for them:
 * to-do 0, on the way 1 3 4 5 6, finished 7 8 (2, refused, is in none). Newest first, offset paging.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

class OrderListApi {

	static final List<String> TODO = Arrays.asList("0");
	static final List<String> ONWAY = Arrays.asList("1", "3", "4", "5", "6");
	static final List<String> FINISHED = Arrays.asList("7", "8");

	static void register(final StubServer server) {
		final Store store = server.store;
		// {userid, imei, statuses[], pageIndex, pageSize, type} -> counts, data[] {name, url, orderDetailListCount, order}
		server.on("URL_ORDER_LIST", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				List<JSONObject> orders = orders(store, req, null);
				JSONObject answer = counts(orders);
				JSONArray data = new JSONArray();
				for (JSONObject order : page(orders, req)) {
					JSONObject row = new JSONObject();
					row.put("name", firstItemName(order));
					row.put("url", picUrl(store, order));
					row.put("orderDetailListCount", items(order).size());
					row.put("order", plain(order));
					data.add(row);
				}
				answer.put("data", data);
				return answer;
			}
		});
		// {userid, imei, type "1", name?, statuses[]?, pageIndex?, pageSize?} -> counts of the user's orders
		// (matching the name), and with statuses data.orderList[] (flat orders with name, picUrl, count)
		server.on("URL_SEARCH", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				List<JSONObject> orders = orders(store, req, req.getString("name"));
				JSONObject answer = counts(orders);
				if (req.containsKey("statuses")) {
					JSONArray list = new JSONArray();
					for (JSONObject order : page(orders, req)) {
						JSONObject row = plain(order);
						row.put("name", firstItemName(order));
						row.put("picUrl", picUrl(store, order));
						row.put("count", items(order).size());
						list.add(row);
					}
					JSONObject data = new JSONObject();
					data.put("orderList", list);
					answer.put("data", data);
				}
				return answer;
			}
		});
		// {userId, imei, id}
		server.on("URL_ORDER_DELETE", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				String id = req.getString("id");
				for (JSONObject order : orders(store, req, null)) {
					if (order.getString("id").equals(id)) {
						store.list("orders").remove(order);
						return Store.ok();
					}
				}
				return Store.fail("1001", "订单不存在");
			}
		});
	}

	/** The orders the requesting user sees, whose items match the name when one is given, newest first. */
	static List<JSONObject> orders(Store store, JSONObject req, String name) {
		String userId = req.containsKey("userid") ? req.getString("userid") : req.getString("userId");
		JSONObject user = store.find("users", "id", userId);
		List<String> groups = new ArrayList<String>();
		if (user != null && user.getString("groupId") != null) {
			for (JSONObject g : PublicApi.family(store, user.getString("groupId"))) {
				groups.add(g.getString("id"));
			}
		}
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Object o : store.list("orders")) {
			JSONObject order = (JSONObject) o;
			boolean mine = user != null && (groups.isEmpty() ? user.getString("id").equals(order.getString("userid"))
					: groups.contains(order.getString("groupid")));
			if (mine && (name == null || name.isEmpty() || matches(order, name))) {
				orders.add(order);
			}
		}
		Collections.sort(orders, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(b.getLongValue("createtime"), a.getLongValue("createtime"));
				return c != 0 ? c : Long.compare(b.getLongValue("id"), a.getLongValue("id"));
			}
		});
		return orders;
	}

	static boolean matches(JSONObject order, String name) {
		for (Object item : items(order)) {
			String itemName = ((JSONObject) item).getString("name");
			if (itemName != null && itemName.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/** The top-level counts of the three tabs. */
	static JSONObject counts(List<JSONObject> orders) {
		int[] counts = new int[3];
		for (JSONObject order : orders) {
			String status = order.getString("status");
			counts[0] += TODO.contains(status) ? 1 : 0;
			counts[1] += ONWAY.contains(status) ? 1 : 0;
			counts[2] += FINISHED.contains(status) ? 1 : 0;
		}
		JSONObject answer = Store.ok();
		answer.put("noStartCount", String.valueOf(counts[0]));
		answer.put("startingCount", String.valueOf(counts[1]));
		answer.put("endCount", String.valueOf(counts[2]));
		return answer;
	}

	/** The orders with the asked statuses, from the offset pageIndex, at most pageSize of them. */
	static List<JSONObject> page(List<JSONObject> orders, JSONObject req) {
		JSONArray statuses = req.getJSONArray("statuses");
		List<JSONObject> matching = new ArrayList<JSONObject>();
		for (JSONObject order : orders) {
			if (statuses == null || statuses.contains(order.getString("status"))) {
				matching.add(order);
			}
		}
		return Store.page(matching, req, 10);
	}

	static JSONArray items(JSONObject order) {
		JSONArray items = order.getJSONArray("orderDetailList");
		return items == null ? new JSONArray() : items;
	}

	static String firstItemName(JSONObject order) {
		return items(order).isEmpty() ? "" : items(order).getJSONObject(0).getString("name");
	}

	/** The address of the first item's first image, or "" when it has none. */
	static String picUrl(Store store, JSONObject order) {
		JSONArray images = items(order).isEmpty() ? null : items(order).getJSONObject(0).getJSONArray("imageResList");
		return images == null || images.isEmpty() ? ""
				: OrderDetailApi.resources(store, images).getJSONObject(0).getString("url");
	}

	/** The order's own fields, without its items. */
	static JSONObject plain(JSONObject order) {
		JSONObject copy = new JSONObject(new LinkedHashMap<String, Object>(order));
		copy.remove("orderDetailList");
		return copy;
	}
}
