/*
 * Server stand-in calls: log in and register (issue 3).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class UserApi {

	static void register(final StubServer server) {
		final Store store = server.store;
		// {userName, userPass: SHA-512 of the password, imei}
		server.on("URL_LOGIN", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				JSONObject user = store.find("users", "username", req.getString("userName"));
				if (user == null) {
					return Store.fail("1001", "用户不存在");
				}
				if (!sha512(user.getString("password")).equalsIgnoreCase(req.getString("userPass"))) {
					return Store.fail("1002", "密码不正确");
				}
				JSONObject data = new JSONObject();
				data.put("id", user.getString("id"));
				data.put("username", user.getString("username"));
				data.put("realname", user.getString("realname"));
				data.put("tel", user.getString("tel"));
				data.put("face", user.getString("face"));
				data.put("group", group(store, user.getString("groupId")));
				data.put("role", store.find("roles", "id", user.getString("roleId")));
				JSONObject answer = Store.ok();
				answer.put("data", data);
				return answer;
			}
		});
		// {username, userpass (plain), imei}: a new enterprise user
		server.on("URL_ADD_COMMON_USER", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				String name = req.getString("username");
				if (store.find("users", "username", name) != null) {
					return Store.fail("1005", "该用户已经注册");
				}
				JSONObject user = new JSONObject();
				user.put("id", store.nextId("users"));
				user.put("username", name);
				user.put("password", req.getString("userpass"));
				user.put("realname", name);
				user.put("tel", name);
				user.put("face", "");
				user.put("groupId", null);
				user.put("roleId", "16");
				store.list("users").add(user);
				return Store.ok();
			}
		});
	}

	/** The group with its parent group nested, as the app reads it; null when there is none. */
	static JSONObject group(Store store, String id) {
		JSONObject g = store.find("groups", "id", id);
		if (g == null) {
			return null;
		}
		JSONObject group = new JSONObject();
		for (String key : new String[] { "id", "no", "name", "licenceNo", "orgCode", "perId", "perName", "perTel" }) {
			group.put(key, g.getString(key));
		}
		group.put("parentGroup", group(store, g.getString("parentId")));
		return group;
	}

	static String sha512(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%0128x", new BigInteger(1, digest));
	}
}
