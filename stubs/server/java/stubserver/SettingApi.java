/*
 * Server stand-in calls: version check, download, about page (issue 5).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SettingApi {

	static final String DOWNLOAD = "/FoodManageSys/download/";
	static final String ABOUT = "/FoodManageSys/pages/bussiness/mobileView/aboutUs.html";

	static void register(final StubServer server) {
		final Store store = server.store;
		// {userId, imei} -> top-level version and androidDownUrl of the app version held
		server.on("URL_CHECK_VISITION", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				JSONObject app = store.data.getJSONObject("app");
				JSONObject answer = Store.ok();
				answer.put("version", app.getString("version"));
				answer.put("androidDownUrl", store.url(app.getString("androidDownUrl")));
				return answer;
			}
		});
		// The download: a small archive built from the version held. It is not this app signed like
		// this app, so the app's own check refuses it.
		server.raw(DOWNLOAD, new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(bytes);
				zip.putNextEntry(new ZipEntry("version.txt"));
				zip.write(("version=" + store.data.getJSONObject("app").getString("version")).getBytes(StandardCharsets.UTF_8));
				zip.close();
				StubServer.reply(ex, "application/vnd.android.package-archive", bytes.toByteArray());
			}
		});
		server.raw(ABOUT, new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				JSONObject app = store.data.getJSONObject("app");
				String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body>"
						+ "<h3>" + app.getString("about") + "</h3><p>版本 " + app.getString("version") + "</p></body></html>";
				StubServer.reply(ex, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
			}
		});
	}
}
