/*
 * Runs the message list and the statistics screen under Robolectric against a stub server that
 * setUp builds fresh for each test. The message tests wrap the stub's URL_MESSAGE_LIST handler so
 * they can record or change requests and answers, and they put the original back in a finally
 * block. The statistics tests first move the seeded orders' dates so their newest month is the
 * current one. They then choose month ranges through the picker dialog and compare the counter
 * views with fixed figures or with figures recomputed from the store. The helpers at the end walk
 * view trees, fake a drag gesture, and build the Callables that waitFor polls.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.expiredfoodcommon.activity.HomePageActivity;
import com.garbedor.expiredfoodcommon.activity.MessageActivity;
import com.garbedor.expiredfoodcommon.activity.StatisticsActivity;
import com.garbedor.expiredfoodcommon.model.MyStyleDatePicker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageStatisticsTest {

	/**
	 * The seven counter views, in screen order. Entry i of the first six pairs with STATUSES[i],
	 * and the last one is the month's weight, which only assertCounters checks.
	 */
	private static final int[] COUNTERS = { R.id.statistics_todo_num, R.id.statistics_requesting_num,
			R.id.statistics_uncollect_num, R.id.statistics_loaded_num, R.id.statistics_todealed_num,
			R.id.statistics_finished_num, R.id.static_currentMonth_weight };
	/**
	 * Order status values summed into each counter, in COUNTERS order. The third counter takes
	 * both "3" and "4", so recounting from the store has to test membership rather than equality.
	 */
	private static final String[][] STATUSES = { { "0" }, { "1" }, { "3", "4" }, { "5" }, { "6" }, { "8" } };
	private StubServer server;
	/**
	 * Both are "yyyy-MM" strings in the default time zone, set when the test instance is built.
	 * JUnit builds one instance per test, so they match the clock the test runs under.
	 */
	private final String thisMonth = month(0), lastMonth = month(-1);

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/**
	 * Logs in with the shared password and taps tv_home; next returns the HomePageActivity that
	 * the tap started.
	 */
	private static HomePageActivity home(String user) throws Exception {
		click(login(user, PASSWORD), R.id.tv_home);
		return next(HomePageActivity.class);
	}

	@Test
	public void messagesShowTheUsersMessagesAndPullUpLoadsTheNextPage() throws Exception {
		// A one-element array, so the anonymous handler can replace the last request it saw and
		// the test can read it afterwards.
		final JSONObject[] sent = new JSONObject[1];
		// The stub's own handler, kept so the wrapper can delegate to it and the finally block can
		// restore it.
		final StubServer.Api list = server.api("URL_MESSAGE_LIST");
		server.on("URL_MESSAGE_LIST", new StubServer.Api() {
			public JSONObject answer(JSONObject request) throws Exception {
				sent[0] = request;
				return list.answer(request);
			}
		});
		HomePageActivity home = home(ENTERPRISE_USER);
		// The device id is set after login but before the message screen opens, and the test
		// expects it to arrive as the request's "imei".
		Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		try {
			click(home, R.id.home_message);
			MessageActivity messages = next(MessageActivity.class);
			PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.pull_refresh_listview);
			ListView rows = pull.getRefreshableView();
			waitFor("the first page", count(rows, 10));
			assertEquals("订单消息（熟食）", title(rows, 0));// order 13's first item
			assertEquals("系统通知", title(rows, 1));
			assertEquals("device-1", sent[0].getString("imei"));
			// Scrolls to the last row of the first page so the drag counts as a pull-up at the
			// list's bottom.
			rows.setSelection(9);
			idle();
			pullUp(pull);
			waitFor("the next page", count(rows, 13));
			// sent[0] is the latest request, and its pageIndex is 10: the number of rows already
			// shown, not the page number 2.
			assertEquals(10, sent[0].getIntValue("pageIndex"));
			assertEquals("订单消息（面包）", title(rows, 12));// order 24's first item
		} finally {
			server.on("URL_MESSAGE_LIST", list);
		}
	}

	@Test
	public void twoMessagesNamingOneOrderBothShow() throws Exception {
		// Gives message 3 the same orderId 13 as the first row, so both rows showing the same
		// title proves the list does not merge messages that share an order.
		server.store.find("messages", "id", "3").put("orderId", "13");
		click(home(ENTERPRISE_USER), R.id.home_message);
		ListView rows = ((PullToRefreshListView) next(MessageActivity.class).findViewById(R.id.pull_refresh_listview))
				.getRefreshableView();
		waitFor("the first page", count(rows, 10));
		assertEquals("订单消息（熟食）", title(rows, 0));
		assertEquals("订单消息（熟食）", title(rows, 2));
	}

	@Test
	public void aNoticeWithoutOrderDetailsShowsAndAPageThatFailedIsAskedForAgain() throws Exception {
		// Switches the wrapped handler between a failure answer and the real one, so a single page
		// load can be made to fail.
		final boolean[] failing = new boolean[1];
		final StubServer.Api list = server.api("URL_MESSAGE_LIST");
		server.on("URL_MESSAGE_LIST", new StubServer.Api() {
			public JSONObject answer(JSONObject request) throws Exception {
				if (failing[0]) {
					return Store.fail("1001", "系统繁忙");
				}
				JSONObject answer = list.answer(request);
				// Removes orderDetailList from every type "1" message on every page, including the
				// retried one.
				for (Object message : answer.getJSONArray("data")) {
					if ("1".equals(((JSONObject) message).getString("type"))) {
						((JSONObject) message).remove("orderDetailList");
					}
				}
				return answer;
			}
		});
		try {
			click(home(ENTERPRISE_USER), R.id.home_message);
			PullToRefreshListView pull = (PullToRefreshListView) next(MessageActivity.class).findViewById(R.id.pull_refresh_listview);
			ListView rows = pull.getRefreshableView();
			waitFor("the first page", count(rows, 10));
			assertEquals("系统通知", title(rows, 1));
			rows.setSelection(9);
			idle();
			failing[0] = true;
			pullUp(pull);
			// The failed load only closes its loading dialog. The retry after it must still reach
			// 13 rows, so the failed page is requested again rather than skipped.
			waitFor("the failed page", dialogClosed());
			failing[0] = false;
			pullUp(pull);
			waitFor("the next page", count(rows, 13));
		} finally {
			server.on("URL_MESSAGE_LIST", list);
		}
	}

	@Test
	public void statisticsOpenWithNoCurrentUser() throws Exception {
		// Started straight from an Intent with no login, so no current user exists; the screen
		// must still show the default range of the current month.
		StatisticsActivity stats = start(new Intent(RuntimeEnvironment.getApplication(), StatisticsActivity.class));
		assertEquals(thisMonth + " ~ " + thisMonth, text(stats, R.id.statistics_time));
	}

	@Test
	public void headOfficeFiguresCountItsShopsOrders() throws Exception {
		StatisticsActivity stats = openStatistics(HEAD_OFFICE_USER);
		// Start one month back, end this month.
		pick(stats, -1, 0);
		// An order counts when its shop is the head office's group itself or a group whose
		// parentId is that group.
		String group = server.store.find("users", "username", HEAD_OFFICE_USER).getString("groupId");
		int[] counts = new int[STATUSES.length];
		for (Object o : server.store.list("orders")) {
			JSONObject order = (JSONObject) o, shop = server.store.find("groups", "id", order.getString("groupid"));
			String month = new SimpleDateFormat("yyyy-MM").format(order.getDate("createtime"));
			// The string comparison works because "yyyy-MM" sorts like the date, e.g. "2026-11" <
			// "2026-12". No upper bound is needed because openStatistics moved the newest orders
			// into the current month.
			if ((group.equals(shop.getString("id")) || group.equals(shop.getString("parentId"))) && month.compareTo(lastMonth) >= 0) {
				for (int i = 0; i < STATUSES.length; i++) {
					counts[i] += Arrays.asList(STATUSES[i]).contains(order.getString("status")) ? 1 : 0;
				}
			}
		}
		// The finished counter (status "8", index 5) is polled to tell that the reloaded figures
		// have arrived before all six are compared.
		waitFor("the range's figures", shows(stats, R.id.statistics_finished_num, String.valueOf(counts[5])));
		for (int i = 0; i < STATUSES.length; i++) {
			assertEquals(String.valueOf(counts[i]), text(stats, COUNTERS[i]));
		}
	}

	@Test
	public void statisticsShowThisMonthAndReloadForAChosenRange() throws Exception {
		StatisticsActivity stats = openStatistics(ENTERPRISE_USER);
		assertCounters(stats, "12", "2", "2", "2", "0", "0", "69.00  KG");
		assertEquals(thisMonth + " ~ " + thisMonth, text(stats, R.id.statistics_time));
		pick(stats, -1, 0);
		// The finished counter goes from "0" to "11" only once the wider range has loaded.
		waitFor("the range's figures", shows(stats, R.id.statistics_finished_num, "11"));
		assertCounters(stats, "12", "2", "2", "2", "1", "11", "231.00  KG");
		assertEquals(lastMonth + " ~ " + thisMonth, text(stats, R.id.statistics_time));
		// The pie chart's WebView URL must carry the chosen range as startTime and endTime.
		String pie = shadowOf((WebView) stats.findViewById(R.id.static_bottom_webView)).getLastLoadedUrl();
		assertTrue(pie, pie.contains("startTime=" + lastMonth + "&endTime=" + thisMonth));
	}

	@Test
	public void aStartAfterTheEndIsRefused() throws Exception {
		StatisticsActivity stats = openStatistics(ENTERPRISE_USER);
		// The start is this month and the end is last month, so the confirm must be refused.
		MyStyleDatePicker picker = pick(stats, 0, -1);
		waitForToast("开始时间不能大于结束时间");
		// After the refusal the picker stays open, and both the range text and the counters keep
		// the current month's values.
		assertTrue(picker.isShowing());
		assertEquals(thisMonth + " ~ " + thisMonth, text(stats, R.id.statistics_time));
		assertCounters(stats, "12", "2", "2", "2", "0", "0", "69.00  KG");
	}

	/** Moves the seed's orders so that its last month (2026-12) is this month, keeping their days, and opens the user's statistics. */
	private StatisticsActivity openStatistics(String user) throws Exception {
		Calendar now = Calendar.getInstance();
		// Month difference between now and December 2026, with months zero-based as Calendar
		// counts them. For example, March 2025 gives 2025*12+2 − (2026*12+11) = −21.
		int shift = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) - (2026 * 12 + Calendar.DECEMBER);
		for (Object o : server.store.list("orders")) {
			JSONObject order = (JSONObject) o;
			// The seed timestamps are read in UTC, so each order keeps its seeded day-of-month
			// whatever the local zone is.
			Calendar seed = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			seed.setTimeInMillis(order.getLongValue("createtime"));
			Calendar moved = Calendar.getInstance();
			// Clears all fields so seconds and milliseconds are zero before set.
			moved.clear();
			// The lenient Calendar rolls a month outside 0–11 into the right year, and a day
			// missing from the target month (31 into a 30-day month) into the next month. Noon
			// local time keeps the date away from midnight edges.
			moved.set(seed.get(Calendar.YEAR), seed.get(Calendar.MONTH) + shift, seed.get(Calendar.DAY_OF_MONTH), 12, 0);
			order.put("createtime", moved.getTimeInMillis());
		}
		click(home(user), R.id.home_statistics);
		StatisticsActivity stats = next(StatisticsActivity.class);
		// The to-do counter reading "12" signals that this month's figures have loaded.
		waitFor("this month's figures", shows(stats, R.id.statistics_todo_num, "12"));
		return stats;
	}

	/** Opens the month picker and confirms a start and an end month, given as months from this one. */
	private MyStyleDatePicker pick(StatisticsActivity stats, int start, int end) {
		click(stats, R.id.statistics_calendar);
		// The dialog opened by the calendar tap is the latest one, and it is the month picker.
		MyStyleDatePicker picker = (MyStyleDatePicker) ShadowDialog.getLatestDialog();
		View root = picker.getWindow().getDecorView();
		// The first confirm sets the start month and the second sets the end month, with each
		// value counted in months from now.
		for (int months : new int[] { start, end }) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.MONTH, months);
			// Day 1 is used because only year and month matter to a month picker.
			find(root, DatePicker.class, null).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
			// The confirm control is found by its text, because the dialog's views are searched by
			// class rather than by id.
			find(root, TextView.class, "确定").performClick();
			idle();
		}
		return picker;
	}

	/**
	 * expected needs one value per counter in COUNTERS order, weight included; fewer values throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static void assertCounters(StatisticsActivity stats, String... expected) {
		for (int i = 0; i < COUNTERS.length; i++) {
			assertEquals(expected[i], text(stats, COUNTERS[i]));
		}
	}

	private static String month(int months) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM").format(c.getTime());
	}

	/** The first view of the class (with the text, when given) under the root. */
	private static <T extends View> T find(View root, Class<T> cls, String text) {
		if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drags the list up from its bottom, as a finger does to load more. */
	private static void pullUp(View view) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px above the bottom and moves 300 px up, centred horizontally.
		float x = view.getWidth() / 2f, from = view.getHeight() - 10, to = from - 300;
		// Down, two moves to the same point, then up, 10 ms apart. The second move lets the widget
		// register its pulled state before release, and idle then runs the load that the release
		// posts.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
		idle();
	}

	private static String title(ListView rows, int position) {
		// Builds a fresh row from the adapter with no convertView, so rows outside the visible
		// area can be read too.
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(R.id.message_type)).getText().toString();
	}

	/**
	 * The Callable is true only while the adapter holds exactly n rows; waitFor polls it.
	 */
	private static Callable<Boolean> count(final ListView rows, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter().getCount() == n;
			}
		};
	}

	/**
	 * The Callable is true once the view with that id shows exactly the given text.
	 */
	private static Callable<Boolean> shows(final StatisticsActivity stats, final int id, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(text(stats, id));
			}
		};
	}
}
