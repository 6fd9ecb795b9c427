/*
 * Runs the order detail screens and the transport track screen under Robolectric, reaching each
 * one the way a user would: log in, open order management, switch to a tab and tap the order's
 * row. Some tests change store records first, such as loading times and track points, or wrap a
 * stub handler and restore it in finally, to shape what the screens receive. The assertions read
 * views, decode the QR dialog's image with ZXing, and inspect the overlays on the track screen's
 * map.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.garbedor.expiredfoodcommon.activity.FinishedOrderDetailActivity;
import com.garbedor.expiredfoodcommon.activity.HomePageActivity;
import com.garbedor.expiredfoodcommon.activity.LookImgResourceActivity;
import com.garbedor.expiredfoodcommon.activity.OnWayDetailOrderActivity;
import com.garbedor.expiredfoodcommon.activity.OrderManageActivity;
import com.garbedor.expiredfoodcommon.activity.TrackActivity;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.BitmapUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Issue 9: the order detail screens and the transport track, reached from the order lists of the home hub.
 * Seeded user 1's on-way tab holds orders 17 (status 4, with scene data and two cars), 18 and 19 (status 5, loading
 * times set by the tests); its finished tab holds 22 (cancelled), 23 (track points, one of them unlocated, and
 * handling files) and 25 (no track points).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/**
	 * View ids of the on-way and finished tabs of the order management screen.
	 */
	private static final int ONWAY = R.id.order_manager_tab_onway, FINISHED = R.id.order_manager_tab_finished;
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/** Logs in, opens the orders of the home hub, the tab, and taps the order's row. */
	private <T extends Activity> T open(String user, int tab, final String orderId, Class<T> expected) throws Exception {
		click(login(user, PASSWORD), R.id.tv_home);
		click(next(HomePageActivity.class), R.id.home_order_manage);
		final OrderManageActivity orders = next(OrderManageActivity.class);
		// A non-zero on-way count shows that the tab counts have loaded before a tab is switched.
		waitFor("the tab counts", new Callable<Boolean>() {
			public Boolean call() {
				return !"0".equals(text(orders, R.id.order_manager_tab_onway_num));
			}
		});
		click(orders, tab);
		// The Callable both looks for the row and taps it, returning performItemClick's result.
		// waitFor keeps retrying until the order is listed and the click is handled by a listener.
		waitFor("order " + orderId + " listed", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
				for (int i = 0; i < list.getCount(); i++) {
					if (orderId.equals(((ZsBussOrder) list.getAdapter().getItem(i)).getId())) {
						return list.performItemClick(null, i, i);
					}
				}
				return false;
			}
		});
		// The screen that the row tap started, cast to the class the caller expects.
		return next(expected);
	}

	private static void waitForText(final Activity screen, final int id, final String value) throws Exception {
		waitFor(value + " shown", new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(text(screen, id));
			}
		});
	}

	private static ViewGroup group(Activity screen, int id) {
		return (ViewGroup) screen.findViewById(id);
	}

	/**
	 * Every overlay currently on the track screen's map.
	 */
	private static List<Overlay> drawn(TrackActivity track) {
		return ((MapView) track.findViewById(R.id.track_query_mapView)).getMap().getOverlays();
	}

	/** Waits for the route: start and end markers, the line, and the direction arrow. */
	private static List<Overlay> waitForRoute(final TrackActivity track) throws Exception {
		waitFor("the route drawn", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly four overlays mean the route is complete: start marker, end marker, line
				// and arrow.
				return drawn(track).size() == 4;
			}
		});
		return drawn(track);
	}

	private static void assertRoute(List<Overlay> route, double[][] points) {
		// The route's order is fixed: start marker at 0, end marker at 1, polyline at 2.
		Marker start = (Marker) route.get(0), end = (Marker) route.get(1);
		assertSame(BitmapUtil.bmStart, start.getIcon());
		assertSame(BitmapUtil.bmEnd, end.getIcon());
		// Only the start latitude and the end longitude are checked on the markers; every
		// coordinate is checked on the polyline below.
		assertEquals(points[0][0], start.getPosition().latitude, 1e-9);
		assertEquals(points[points.length - 1][1], end.getPosition().longitude, 1e-9);
		List<com.baidu.mapapi.model.LatLng> line = ((Polyline) route.get(2)).getPoints();
		assertEquals(points.length, line.size());
		for (int i = 0; i < points.length; i++) {
			assertEquals(points[i][0], line.get(i).latitude, 1e-9);
			assertEquals(points[i][1], line.get(i).longitude, 1e-9);
		}
	}

	private static String decodeQr(ImageView view) throws Exception {
		// Needs the view to hold a BitmapDrawable; other drawables fail the cast.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// ZXing decodes the image's pixels; if no QR code is found, decode throws and the test
		// fails.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	@Test
	public void onWayDetailFillsFoldsShowsTheQrCodeAndOpensAnImage() throws Exception {
		OnWayDetailOrderActivity detail = open(ENTERPRISE_USER, ONWAY, "17", OnWayDetailOrderActivity.class);
		waitForText(detail, R.id.order_detail_collect_entp_name, "城市收运有限公司");
		assertEquals("王五", text(detail, R.id.order_detail_collect_entp_collector));
		ViewGroup cars = group(detail, R.id.order_detail_collect_car_info_contair_ll);
		assertEquals(3, cars.getChildCount());// the time row, then an own and an outsourced car
		assertEquals("白色-厢式货车   粤B12345", ((TextView) cars.getChildAt(1).findViewById(R.id.order_detail_collect_car_info_car)).getText().toString());
		assertEquals("陈师傅", ((TextView) cars.getChildAt(2).findViewById(R.id.order_detail_collect_car_info_driver)).getText().toString());
		assertEquals("塑料周转箱", text(detail, R.id.order_detail_scene_packing));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_scene_video).getVisibility());
		assertEquals("环保处置中心", text(detail, R.id.order_detail_deal_entp_name));
		assertEquals("市场监督管理局", text(detail, R.id.order_detail_supervision_dept_name));
		assertEquals("中国广东省深圳市福田区深南大道1001号一楼", text(detail, R.id.order_detail_request_entp_address));
		ViewGroup foods = group(detail, R.id.order_detail_food_list_contair_ll);
		assertEquals(2, foods.getChildCount());
		assertEquals(1, ((ViewGroup) foods.getChildAt(0).findViewById(R.id.order_detail_food_item_gallery)).getChildCount());

		View content = detail.findViewById(R.id.order_detail_collect_entp_contail_ll);
		// Each tap on the section header toggles its content: the first hides it, the second shows
		// it again.
		click(detail, R.id.order_detail_collect_entp_index_ll);
		assertEquals(View.GONE, content.getVisibility());
		click(detail, R.id.order_detail_collect_entp_index_ll);
		assertEquals(View.VISIBLE, content.getVisibility());

		click(detail, R.id.title_right_ll);
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		// The QR code holds the order id and its status joined by a dash, so order 17 with status
		// 4 gives "17-4".
		assertEquals("17-4", decodeQr((ImageView) qr.findViewById(R.id.qr_image)));
		qr.findViewById(R.id.qr_return_ll).performClick();
		assertTrue(!qr.isShowing());

		group(detail, R.id.order_detail_scene_gallery).getChildAt(0).performClick();
		// The image viewer receives the full address that the store builds from the file path.
		assertEquals(server.store.url("/FoodManageSys/files/scene1.png"),
				next(LookImgResourceActivity.class).getIntent().getStringExtra("path"));
	}

	@Test
	public void aSceneImageWithoutAnAddressOpensNothing() throws Exception {
		final StubServer.Api real = server.api("URL_QUERY_ORDER_DETAIL");
		// Delegates to the real handler and drops the url of the first image in the order's
		// imageResList.
		server.on("URL_QUERY_ORDER_DETAIL", request -> {
			JSONObject answer = real.answer(request);
			answer.getJSONObject("order").getJSONArray("imageResList").getJSONObject(0).remove("url");
			return answer;
		});
		try {
			OnWayDetailOrderActivity detail = open(ENTERPRISE_USER, ONWAY, "17", OnWayDetailOrderActivity.class);
			waitForText(detail, R.id.order_detail_collect_entp_name, "城市收运有限公司");
			group(detail, R.id.order_detail_scene_gallery).getChildAt(0).performClick();
			// No activity starts, so a tap on an image without an address is ignored.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			server.on("URL_QUERY_ORDER_DETAIL", real);
		}
	}

	@Test
	public void finishedDetailShowsTheHandlingResultAndDeletes() throws Exception {
		// Finished order 23 has track points, so its row opens the track screen, and the detail is
		// reached from there.
		TrackActivity track = open(ENTERPRISE_USER, FINISHED, "23", TrackActivity.class);
		click(track, R.id.track_finished_to_detail);
		final FinishedOrderDetailActivity detail = next(FinishedOrderDetailActivity.class);
		waitForText(detail, R.id.order_detail_deal_result_description, "已无害化处理");
		// The handling result shows both of the order's handling files.
		assertEquals(2, group(detail, R.id.order_detail_deal_result_gallery).getChildCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_deal_result_root).getVisibility());
		assertEquals(3, group(detail, R.id.order_detail_collect_car_info_contair_ll).getChildCount());
		assertEquals("市场监督管理局", text(detail, R.id.order_detail_supervision_dept_name));
		assertEquals(2, group(detail, R.id.order_detail_food_list_contair_ll).getChildCount());

		click(detail, R.id.finished_detail_delete);
		// Deleting closes the detail screen, and the order is then gone from the store.
		waitFor("the screen closed", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});
		assertNull(server.store.find("orders", "id", "23"));
	}

	@Test
	public void theHeadOfficeSeesACancelledOrderWithoutDelete() throws Exception {
		// Cancelled order 22 opens its finished detail straight from the row, without the track
		// screen.
		FinishedOrderDetailActivity detail = open(HEAD_OFFICE_USER, FINISHED, "22", FinishedOrderDetailActivity.class);
		final ViewGroup foods = group(detail, R.id.order_detail_food_list_contair_ll);
		waitFor("the food list", new Callable<Boolean>() {
			public Boolean call() {
				return foods.getChildCount() == 2;
			}
		});
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_deal_result_root).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.finished_detail_delete).getVisibility());
	}

	@Test
	public void trackOfAFinishedOrderDrawsItsRouteWithoutUnlocatedPoints() throws Exception {
		TrackActivity track = open(ENTERPRISE_USER, FINISHED, "23", TrackActivity.class);
		// Five points are expected; the seeded point that has no location is left out of the line.
		assertRoute(waitForRoute(track), new double[][] { { 22.5431, 114.0579 }, { 22.5502, 114.0311 },
				{ 22.5637, 113.9982 }, { 22.5824, 113.9650 }, { 22.6100, 113.9300 } });
		assertEquals(View.VISIBLE, track.findViewById(R.id.track_finished_contair_ll).getVisibility());
	}

	@Test
	public void trackOfAnOrderInTransitJoinsItsDailyWindowsAndOpensTheOnWayDetail() throws Exception {
		// order 19 loaded two days ago; its three points fall in three successive query windows
		long now = System.currentTimeMillis() / 1000, loaded = now - 2 * 86400;
		// The order's seeded loading time is kept in seconds so its own track points can be found
		// by locTime.
		JSONObject order = server.store.find("orders", "id", "19");
		long seededLoad = order.getLongValue("cartime") / 1000;
		order.put("cartime", loaded * 1000);
		// New point times in seconds: ten minutes after the new loading time, exactly one day
		// before now, and ten minutes before now.
		long[] times = { loaded + 600, now - 86400, now - 600 };
		int moved = 0;
		for (Object o : server.store.list("trackPoints")) {
			JSONObject point = (JSONObject) o;
			// Points from the first day after the seeded loading time belong to order 19. locTime
			// is in seconds, while cartime is in milliseconds.
			if (point.getLongValue("locTime") >= seededLoad && point.getLongValue("locTime") < seededLoad + 86400) {
				point.put("locTime", times[moved++]);
			}
		}
		// Exactly three points must have moved; a fourth would already have overrun times.
		assertEquals(3, moved);
		TrackActivity track = open(ENTERPRISE_USER, ONWAY, "19", TrackActivity.class);
		assertRoute(waitForRoute(track), new double[][] { { 22.5431, 114.0579 }, { 22.5600, 114.0100 }, { 22.5800, 113.9700 } });
		click(track, R.id.track_onway_to_detail);
		// The on-way detail receives the order as the "orderId" of the serialized "orderObj"
		// extra.
		assertEquals("19", ((ZsBussOrder) next(OnWayDetailOrderActivity.class).getIntent().getSerializableExtra("orderObj")).getId());
	}

	@Test
	public void trackReadsEveryPageOfEachWindowAndStopsAtTheSignTime() throws Exception {
		// order 23 loaded a day and a half before it was signed: 5001 points in the first window, the seeded
		// ones in the second, and one after signing
		JSONObject order = server.store.find("orders", "id", "23");
		// 129600 s is 36 hours, so the new loading time is a day and a half before signing.
		long signed = order.getLongValue("signtime") / 1000, loaded = signed - 129600;
		order.put("cartime", loaded * 1000);
		// i runs from 0 to 5001, adding 5001 points one second apart from the loading time with
		// latitudes rising by 1e-5. It also adds one point at latitude 23.0, ten minutes after
		// signing.
		for (int i = 0; i <= 5001; i++) {
			JSONObject point = new JSONObject();
			point.put("entity", "3");
			point.put("latitude", i < 5001 ? 22.0 + i * 1e-5 : 23.0);
			point.put("longitude", 114.0);
			point.put("locTime", i < 5001 ? loaded + i : signed + 600);
			server.store.list("trackPoints").add(point);
		}
		TrackActivity track = open(ENTERPRISE_USER, FINISHED, "23", TrackActivity.class);
		List<com.baidu.mapapi.model.LatLng> line = ((Polyline) waitForRoute(track).get(2)).getPoints();
		// The 5001 added points plus the 5 located seeded ones are drawn. The post-signing point
		// is left out, so the line still ends at the seeded 22.6100.
		assertEquals(5001 + 5, line.size());
		assertEquals(22.6100, line.get(line.size() - 1).latitude, 1e-9);
	}

	@Test
	public void anOrderWithoutPointsShowsNoRoute() throws Exception {
		TrackActivity track = open(ENTERPRISE_USER, FINISHED, "25", TrackActivity.class);
		// An order without track points shows a toast and leaves the map with no overlays.
		waitForToast("暂时无轨迹数据！");
		assertTrue(drawn(track).isEmpty());
	}

	@Test
	public void anOrderUnsignedForSevenDaysIsNotQueried() throws Exception {
		// A loading time eight days back in milliseconds pushes the order past the seven-day
		// limit.
		server.store.find("orders", "id", "18").put("cartime", System.currentTimeMillis() - 8 * 86400000L);
		TrackActivity track = open(ENTERPRISE_USER, ONWAY, "18", TrackActivity.class);
		waitForToast("该订单7天内未签收处理，暂不支持查询轨迹！");
		assertTrue(drawn(track).isEmpty());
	}
}
