/*
 * Server stand-in calls: order figures and chart pages (issue 10).
 * A user's figures for a month range (yyyy-MM to yyyy-MM) come from the orders its lists show (OrderListApi)
 * that were created in it:
 * counts by status (0 to do, 1 requesting, 3 or 4 to collect, 5 loaded, 6 to dispose, 8 finished) and,
 * per month, the kilograms of the items of every order but drafts by food state.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

class StatisticsApi {

	static final String[] COUNTS = { "noStartCount", "requestingCount", "stayTransportCount", "alreadyCarCount",
			"stayDealListCount", "endCount" };
	static final String[][] STATUSES = { { "0" }, { "1" }, { "3", "4" }, { "5" }, { "6" }, { "8" } };
	static final String[] STATES = { "固态", "流质", "粉剂", "固液混合" };
	static final String[] COLOURS = { "#2E7D32", "#1565C0", "#EF6C00", "#8E24AA" };

	static void register(final StubServer server) {
		final Store store = server.store;
		// {userid, imei, startTime, endTime, type} -> the six counts and timeWeightList[] {month, 固态, 流质, 粉剂, 固液混合}
		server.on("URL_STSTISTICS_COUNT", new StubServer.Api() {
			public JSONObject answer(JSONObject req) throws Exception {
				String user = req.getString("userid");
				List<JSONObject> orders = orders(store, user, req.getString("startTime"), req.getString("endTime"));
				JSONObject answer = Store.ok();
				for (int i = 0; i < COUNTS.length; i++) {
					int n = 0;
					for (JSONObject o : orders) {
						if (Arrays.asList(STATUSES[i]).contains(o.getString("status"))) {
							n++;
						}
					}
					answer.put(COUNTS[i], String.valueOf(n));
				}
				JSONArray list = new JSONArray();
				for (String month : months(req.getString("startTime"), req.getString("endTime"))) {
					JSONObject weights = new JSONObject(true);
					weights.put("month", month);
					BigDecimal[] kg = weights(store, user, month, month);
					for (int i = 0; i < STATES.length; i++) {
						weights.put(STATES[i], kg[i].stripTrailingZeros().toPlainString());
					}
					list.add(weights);
				}
				answer.put("timeWeightList", list);
				return answer;
			}
		});
		// Line: the user's kilograms per month over the six months up to endTime
		server.raw(PublicApi.PAGES + "statisticLine.html", new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> q = StubServer.query(ex);
				Calendar c = Calendar.getInstance();
				c.setTime(new SimpleDateFormat("yyyy-MM").parse(q.get("endTime")));
				c.add(Calendar.MONTH, -5);
				List<String> months = months(new SimpleDateFormat("yyyy-MM").format(c.getTime()), q.get("endTime"));
				int w = Integer.parseInt(q.get("width")), h = Integer.parseInt(q.get("height"));
				int step = (w - 60) / (months.size() - 1);
				BigDecimal[] totals = new BigDecimal[months.size()];
				BigDecimal top = BigDecimal.TEN;
				for (int m = 0; m < months.size(); m++) {
					totals[m] = BigDecimal.ZERO;
					for (BigDecimal kg : weights(store, q.get("userid"), months.get(m), months.get(m))) {
						totals[m] = totals[m].add(kg);
					}
					top = top.max(totals[m]);
				}
				StringBuilder svg = new StringBuilder("<svg width=\"" + w + "\" height=\"" + h + "\">")
						.append("<polyline fill=\"none\" stroke=\"").append(COLOURS[0]).append("\" points=\"");
				for (int m = 0; m < months.size(); m++) {
					svg.append(30 + m * step).append(',').append(y(totals[m], top, h)).append(' ');
				}
				svg.append("\"/>");
				for (int m = 0; m < months.size(); m++) {
					svg.append("<text x=\"").append(20 + m * step).append("\" y=\"").append(y(totals[m], top, h) - 6)
							.append("\">").append(totals[m].stripTrailingZeros().toPlainString()).append("</text><text x=\"")
							.append(10 + m * step).append("\" y=\"").append(h - 10).append("\">")
							.append(months.get(m).substring(2)).append("</text>");
				}
				PublicApi.page(ex, q, "近六个月重量（KG）", svg.append("</svg>").toString());
			}
		});
		// Pie: the user's kilograms by food state in the range
		server.raw(PublicApi.PAGES + "statisticPie.html", new StubServer.Raw() {
			public void handle(HttpExchange ex) throws Exception {
				Map<String, String> q = StubServer.query(ex);
				BigDecimal[] kg = weights(store, q.get("userid"), q.get("startTime"), q.get("endTime"));
				double total = 0;
				for (BigDecimal k : kg) {
					total += k.doubleValue();
				}
				int h = Integer.parseInt(q.get("height")), r = (h - 20) / 2;
				StringBuilder svg = new StringBuilder("<svg width=\"" + (2 * r + 20) + "\" height=\"" + h + "\">");
				StringBuilder legend = new StringBuilder();
				double start = 0;
				for (int i = 0; i < STATES.length; i++) {
					double share = total == 0 ? 0 : kg[i].doubleValue() / total;
					if (share >= 0.9999) {
						svg.append("<circle cx=\"").append(r + 10).append("\" cy=\"").append(r + 10).append("\" r=\"")
								.append(r).append("\" fill=\"").append(COLOURS[i]).append("\"/>");
					} else if (share > 0) {
						svg.append("<path fill=\"").append(COLOURS[i]).append("\" d=\"M").append(r + 10).append(',')
								.append(r + 10).append(" L").append(point(r, start)).append(" A").append(r).append(',')
								.append(r).append(" 0 ").append(share > 0.5 ? 1 : 0).append(",1 ")
								.append(point(r, start + share)).append(" Z\"/>");
					}
					start += share;
					legend.append("<div class=\"bar\"><i style=\"width:16px;background:").append(COLOURS[i])
							.append("\"></i><span>&nbsp;").append(STATES[i]).append(' ')
							.append(kg[i].stripTrailingZeros().toPlainString()).append(" KG ")
							.append(Math.round(share * 100)).append("%</span></div>");
				}
				PublicApi.page(ex, q, q.get("startTime") + " ~ " + q.get("endTime") + " 各形态重量",
						svg.append("</svg>").toString() + legend);
			}
		});
	}

	static int y(BigDecimal kg, BigDecimal top, int h) {
		return h - 30 - kg.multiply(BigDecimal.valueOf(h - 60)).divide(top, 0, RoundingMode.HALF_UP).intValue();
	}

	/** The point of the pie's rim at a share of the full turn, from twelve o'clock clockwise. */
	static String point(int r, double share) {
		double a = share * 2 * Math.PI;
		return Math.round(r + 10 + r * Math.sin(a)) + "," + Math.round(r + 10 - r * Math.cos(a));
	}

	/** The months from start to end (yyyy-MM), both included. */
	static List<String> months(String start, String end) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(start));
		List<String> months = new ArrayList<String>();
		while (format.format(c.getTime()).compareTo(end) <= 0) {
			months.add(format.format(c.getTime()));
			c.add(Calendar.MONTH, 1);
		}
		return months;
	}

	/** The orders the user's lists show, created from the start month to the end month (yyyy-MM), both included. */
	static List<JSONObject> orders(Store store, String userId, String start, String end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		List<JSONObject> orders = new ArrayList<JSONObject>();
		JSONObject user = new JSONObject();
		user.put("userid", userId);
		for (JSONObject order : OrderListApi.orders(store, user, null)) {
			if (order.getDate("createtime") != null) {
				String month = format.format(order.getDate("createtime"));
				if (month.compareTo(start) >= 0 && month.compareTo(end) <= 0) {
					orders.add(order);
				}
			}
		}
		return orders;
	}

	/** Kilograms by food state (STATES order) of the items of the user's orders in the range, drafts left out. */
	static BigDecimal[] weights(Store store, String userId, String start, String end) {
		BigDecimal[] kg = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		for (JSONObject order : orders(store, userId, start, end)) {
			if (!"0".equals(order.getString("status"))) {
				for (Object item : order.getJSONArray("orderDetailList")) {
					JSONObject it = (JSONObject) item;
					String w = it.getString("weightKG") != null ? it.getString("weightKG") : it.getString("weight");
					for (int i = 0; i < STATES.length; i++) {
						if (STATES[i].equals(it.getString("state"))) {
							kg[i] = kg[i].add(new BigDecimal(w));
						}
					}
				}
			}
		}
		return kg;
	}
}
