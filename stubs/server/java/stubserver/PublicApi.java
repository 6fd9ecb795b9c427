/*
 * Server stand-in calls: notice banner, enterprise names and figures, chart pages (issue 4).
 * An enterprise's figures for a month come from the orders created in that month by it and its child
 * enterprises: produced = every order but drafts, collected = status 5, 6 or 8, disposed = status 8,
 * weight = the kilograms of the produced orders' items.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

class PublicApi {

	static final String PAGES = "/FoodManageSys/pages/bussiness/mobileView/";
	static final String[] NAMES = { "产生", "收运", "处置" };
	static final String[] COLOURS = { "#2E7D32", "#1565C0", "#EF6C00" };

	static void register(final StubServer server) {
		final Store store = server.store;
		// {userId, imei} -> info.comment: the notice text
		server.on("URL_QUERY_INFO", new StubServer.Api() {
			public JSONObject answer(JSONObject req) {
				JSONObject info = new JSONObject();
				info.put("comment", store.data.getString("notice"));
				JSONObject answer = Store.ok();
				answer.put("info", info);
				return answer;
			}
		});
		// {} -> data: the names of the top-level enterprises
		server.on("URL_QUERY_TOP_GROUP", new StubServer.Api() {
			public JSONObject answer(JSONObject req) {
				JSONArray names = new JSONArray();
				for (Object o : store.list("groups")) {
					JSONObject g = (JSONObject) o;
					if (g.getString("parentId") == null && "entp".equals(g.getString("type"))) {
						names.add(g.getString("name"));
					}
				}
				JSONObject answer = Store.ok();
				answer.put("data", names);
				return answer;
			}
		});
		// {groupName, searchDate yyyy-MM} -> data {chansheng, shouyun, chuzhi, weight, groupId}
		server.on("URL_QUERY_TOP_GROUP_DETAIL", new StubServer.Api() {
			public JSONObject answer(JSONObject req) {
				JSONObject group = store.find("groups", "name", req.getString("groupName"));
				if (group == null) {
					return Store.fail("1001", "企业不存在");
				}
				String id = group.getString("id");
				int[] counts = new int[3];
				BigDecimal weight = BigDecimal.ZERO;
				for (JSONObject order : orders(store, id, req.getString("searchDate"))) {
					count(order, counts);
					if (!"0".equals(order.getString("status"))) {
						for (Object item : order.getJSONArray("orderDetailList")) {
							JSONObject it = (JSONObject) item;
							String kg = it.getString("weightKG");
							weight = weight.add(new BigDecimal(kg != null ? kg : it.getString("weight")));
						}
					}
				}
				JSONObject data = new JSONObject();
				data.put("chansheng", String.valueOf(counts[0]));
				data.put("shouyun", String.valueOf(counts[1]));
				data.put("chuzhi", String.valueOf(counts[2]));
				data.put("weight", weight.stripTrailingZeros().toPlainString());
				data.put("groupId", id);
				JSONObject answer = Store.ok();
				answer.put("data", data);
				return answer;
			}
		});
		// Bars: produced / collected / disposed of the enterprise and of each child enterprise in the month
		server.raw(PAGES + "statisticBar.html", new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> q = StubServer.query(ex);
				String month = q.get("searchDate");
				StringBuilder rows = new StringBuilder();
				for (JSONObject g : family(store, q.get("groupId"))) {
					List<JSONObject> own = new ArrayList<JSONObject>();
					for (JSONObject o : orders(store, null, month)) {
						if (g.getString("id").equals(o.getString("groupid"))) {
							own.add(o);
						}
					}
					int[] counts = new int[3];
					for (JSONObject o : own) {
						count(o, counts);
					}
					rows.append("<p>").append(g.getString("name")).append("</p>");
					for (int i = 0; i < 3; i++) {
						rows.append("<div class=\"bar\"><span>").append(NAMES[i]).append(' ').append(counts[i])
								.append("</span><i style=\"width:").append(counts[i] * 12).append("px;background:")
								.append(COLOURS[i]).append("\"></i></div>");
					}
				}
				page(ex, q, month + " 各企业订单数", rows.toString());
			}
		});
		// Lines: produced / collected / disposed per day of the month
		server.raw(PAGES + "statistitMultLine.html", new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> q = StubServer.query(ex);
				String month = q.get("searchDate");
				Calendar c = Calendar.getInstance();
				c.setTime(new SimpleDateFormat("yyyy-MM").parse(month));
				int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				int[][] perDay = new int[days][3];
				for (JSONObject o : orders(store, q.get("groupId"), month)) {
					c.setTime(o.getDate("createtime"));
					count(o, perDay[c.get(Calendar.DAY_OF_MONTH) - 1]);
				}
				int w = Integer.parseInt(q.get("width")), h = Integer.parseInt(q.get("height"));
				int step = (w - 40) / days, top = 10;
				for (int[] d : perDay) {
					top = Math.max(top, Math.max(d[0], Math.max(d[1], d[2])));
				}
				StringBuilder svg = new StringBuilder("<svg width=\"" + w + "\" height=\"" + h + "\">");
				int[] total = new int[3];
				for (int i = 0; i < 3; i++) {
					svg.append("<polyline fill=\"none\" stroke=\"").append(COLOURS[i]).append("\" points=\"");
					for (int d = 0; d < days; d++) {
						total[i] += perDay[d][i];
						svg.append(20 + d * step).append(',').append(h - 30 - perDay[d][i] * (h - 60) / top).append(' ');
					}
					svg.append("\"/>");
				}
				for (int d = 0; d < days; d += 5) {
					svg.append("<text x=\"").append(20 + d * step).append("\" y=\"").append(h - 10).append("\">")
							.append(d + 1).append("日</text>");
				}
				svg.append("</svg>");
				StringBuilder legend = new StringBuilder();
				for (int i = 0; i < 3; i++) {
					legend.append("<span style=\"color:").append(COLOURS[i]).append("\">").append(NAMES[i])
							.append(' ').append(total[i]).append("</span> ");
				}
				page(ex, q, month + " 每日订单数", "<p>" + legend + "</p>" + svg);
			}
		});
	}

	/** Adds the order to the produced / collected / disposed counts. */
	static void count(JSONObject order, int[] counts) {
		String status = order.getString("status");
		if (!"0".equals(status)) {
			counts[0]++;
		}
		if ("5".equals(status) || "6".equals(status) || "8".equals(status)) {
			counts[1]++;
		}
		if ("8".equals(status)) {
			counts[2]++;
		}
	}

	/** The group and all its child groups. */
	static List<JSONObject> family(Store store, String id) {
		List<JSONObject> family = new ArrayList<JSONObject>();
		JSONObject g = store.find("groups", "id", id);
		if (g != null) {
			family.add(g);
			for (Object o : store.list("groups")) {
				if (id.equals(((JSONObject) o).getString("parentId"))) {
					family.addAll(family(store, ((JSONObject) o).getString("id")));
				}
			}
		}
		return family;
	}

	/** The orders created in the month (yyyy-MM) by the group and its children, or by anyone when groupId is null. */
	static List<JSONObject> orders(Store store, String groupId, String month) {
		List<String> ids = new ArrayList<String>();
		for (JSONObject g : family(store, groupId)) {
			ids.add(g.getString("id"));
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (Object o : store.list("orders")) {
			JSONObject order = (JSONObject) o;
			Date created = order.getDate("createtime");
			if (created != null && format.format(created).equals(month)
					&& (groupId == null || ids.contains(order.getString("groupid")))) {
				orders.add(order);
			}
		}
		return orders;
	}

	static void page(HttpExchange ex, Map<String, String> q, String title, String body) throws Exception {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><style>"
				+ "body{font-family:sans-serif;color:#333;width:" + q.get("width") + "px}"
				+ ".bar{display:flex;align-items:center;margin:4px 0}.bar span{width:80px}"
				+ ".bar i{display:inline-block;height:16px}</style></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
		StubServer.reply(ex, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
