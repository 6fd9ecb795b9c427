/*
 * Server stand-in calls: the users' messages (issue 10).
 * A message belongs to a user (userId); an order message (type "0") names its order (orderId) and is
 * answered with that order's food items.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MessageApi {

	static void register(final StubServer server) {
		final Store store = server.store;
		// {userId, imei, pageIndex (offset), pageSize} -> data[] {id, title, content, type, orderDetailList[]}
		server.on("URL_MESSAGE_LIST", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				JSONArray page = new JSONArray();
				for (Object o : Store.page(store.ofUser("messages", req.getString("userId")), req, 10)) {
					JSONObject m = (JSONObject) o;
					JSONObject message = new JSONObject();
					for (String key : new String[] { "id", "title", "content", "type" }) {
						message.put(key, m.getString(key));
					}
					JSONObject order = store.find("orders", "id", m.getString("orderId"));
					message.put("orderDetailList", order == null ? new JSONArray() : order.getJSONArray("orderDetailList"));
					page.add(message);
				}
				JSONObject answer = Store.ok();
				answer.put("data", page);
				return answer;
			}
		});
	}
}
