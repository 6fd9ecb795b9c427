/*
 * Server stand-in calls: the users' addresses (issue 6).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class AddressApi {

	static final String[] FIELDS = { "province", "city", "county", "street", "others", "name" };

	static void register(final StubServer server) {
		final Store store = server.store;
		// {userId, imei, pageIndex (offset), pageSize} -> data[] of that user's addresses
		server.on("URL_QUERY_ADDRESS", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				JSONArray mine = store.ofUser("addresses", req.getString("userId"));
				JSONObject answer = Store.ok();
				answer.put("data", new JSONArray(Store.page(mine, req, mine.size())));
				return answer;
			}
		});
		// {userid, imei, province, city, county, street, others, name}
		server.on("URL_ADD_ADDRESS", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				if (store.find("users", "id", req.getString("userid")) == null) {
					return Store.fail("1001", "用户不存在");
				}
				JSONObject address = new JSONObject();
				address.put("id", store.nextId("addresses"));
				// The add and update requests spell the user key userid, while query and delete
				// use userId; the stored field is always userId.
				address.put("userId", req.getString("userid"));
				address.put("country", "中国");
				fill(address, req);
				// The lookup runs before the add, so a user's first address gets "1" and every
				// later one gets "0"; update and delete never change it.
				address.put("firstidx", store.find("addresses", "userId", req.getString("userid")) == null ? "1" : "0");
				store.list("addresses").add(address);
				return Store.ok();
			}
		});
		// {id, userid, imei, province, city, county, street, others, name}
		server.on("URL_UPDATE_ADDRESS", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				JSONObject address = mine(store, req.getString("id"), req.getString("userid"));
				if (address == null) {
					return Store.fail("1002", "地址不存在");
				}
				fill(address, req);
				return Store.ok();
			}
		});
		// {userId, imei, id}
		server.on("URL_DELETE_ADDRESS", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				JSONObject address = mine(store, req.getString("id"), req.getString("userId"));
				if (address == null) {
					return Store.fail("1002", "地址不存在");
				}
				store.list("addresses").remove(address);
				return Store.ok();
			}
		});
	}

	/** The address of that id, when it belongs to that user. */
	static JSONObject mine(Store store, String id, String userId) {
		JSONObject address = store.find("addresses", "id", id);
		// An address belonging to another user gives null, the same answer as an unknown id.
		return address != null && address.getString("userId").equals(userId) ? address : null;
	}

	static void fill(JSONObject address, JSONObject req) {
		for (String field : FIELDS) {
			String value = req.getString(field);
			// On update, a field left out of the request is overwritten with "" rather than kept.
			address.put(field, value == null ? "" : value);
		}
	}
}
