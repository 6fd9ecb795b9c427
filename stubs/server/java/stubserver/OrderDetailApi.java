/*
 * Server stand-in calls: order detail with drivers, items and files (issue 9).
 * The detail of an order the user sees (as the lists choose them): the order with the addresses of its scene
 * images and videos, its food items with the addresses of their images, the own and outsourced drivers sent
 * with it, and the files of its handling result. Images are resources by id; an address is the resource's path
 * on this server.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

class OrderDetailApi {

	static void register(final StubServer server) {
		final Store store = server.store;
		// {userId, imei, orderId} -> order, orderDetails[] {..., imageResList[{url, resId}]}, driverList[],
		// outSourceDriverList[], handleFiles[] {type, filePath}
		server.on("URL_QUERY_ORDER_DETAIL", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				JSONObject order = null;
				for (JSONObject o : OrderListApi.orders(store, req, null)) {
					if (o.getString("id").equals(req.getString("orderId"))) {
						order = o;
					}
				}
				if (order == null) {
					return Store.fail("1001", "订单不存在");
				}
				JSONObject plain = OrderListApi.plain(order);
				plain.put("imageResList", resources(store, order.getJSONArray("imageResList")));
				plain.put("videoResList", resources(store, order.getJSONArray("videoResList")));
				if (order.containsKey("supgroupusersign")) {
					plain.put("supgroupusersign", url(store, order.getString("supgroupusersign")));
				}
				JSONArray items = new JSONArray();
				for (Object o : OrderListApi.items(order)) {
					JSONObject item = new JSONObject(new LinkedHashMap<String, Object>((JSONObject) o));
					item.put("imageResList", resources(store, item.getJSONArray("imageResList")));
					items.add(item);
				}
				JSONArray files = new JSONArray();
				for (Object o : store.list("handleFiles")) {
					JSONObject f = (JSONObject) o;
					if (!order.getString("id").equals(f.getString("orderId"))) {
						continue;
					}
					JSONObject file = new JSONObject();
					file.put("type", f.getString("type"));
					file.put("filePath", url(store, f.getString("resId")));
					files.add(file);
				}
				JSONObject answer = Store.ok();
				answer.put("order", plain);
				answer.put("orderDetails", items);
				answer.put("driverList", sentWith(store, "drivers", order));
				answer.put("outSourceDriverList", sentWith(store, "outSourceDrivers", order));
				answer.put("handleFiles", files);
				return answer;
			}
		});
	}

	/** The entries of the list that name the order among their orderIds, without that field. */
	static JSONArray sentWith(Store store, String list, JSONObject order) {
		JSONArray found = new JSONArray();
		for (Object o : store.list(list)) {
			JSONObject entry = (JSONObject) o;
			JSONArray orderIds = entry.getJSONArray("orderIds");
			if (orderIds != null && orderIds.contains(order.getString("id"))) {
				JSONObject copy = new JSONObject(new LinkedHashMap<String, Object>(entry));
				copy.remove("orderIds");
				found.add(copy);
			}
		}
		return found;
	}

	/** Images or videos given by resource id (or as {resId, url}) as [{url, resId}]. */
	static JSONArray resources(Store store, JSONArray refs) {
		JSONArray list = new JSONArray();
		for (int i = 0; refs != null && i < refs.size(); i++) {
			Object ref = refs.get(i);
			String id = ref instanceof JSONObject ? ((JSONObject) ref).getString("resId") : String.valueOf(ref);
			String given = ref instanceof JSONObject ? ((JSONObject) ref).getString("url") : null;
			JSONObject res = new JSONObject();
			res.put("url", given != null && !given.isEmpty() ? given : url(store, id));
			res.put("resId", id);
			list.add(res);
		}
		return list;
	}

	/** The address of a resource, or "" when there is no such resource. */
	static String url(Store store, String resId) {
		JSONObject res = store.find("resources", "id", resId);
		return res == null ? "" : store.url(res.getString("path"));
	}
}
