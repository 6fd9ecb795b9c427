/*
 * Runs order management under Robolectric: tab counts, paging with pull gestures, submitting and
 * deleting orders, and the search screen with its history. Helpers wait first for the tab counts
 * and then for a given row count, because each screen fills its views from asynchronous
 * stub-server answers. tap reads the intent a row tap queued without launching it, and pull
 * scrolls to the list's end before dragging, so the gesture triggers a refresh or a next page.
 * Seeded counts are compared as "to-do/on-way/finished" strings.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.expiredfoodcommon.activity.CreateOrderDetailActivity;
import com.garbedor.expiredfoodcommon.activity.FinishedOrderDetailActivity;
import com.garbedor.expiredfoodcommon.activity.HomePageActivity;
import com.garbedor.expiredfoodcommon.activity.OnWayDetailOrderActivity;
import com.garbedor.expiredfoodcommon.activity.OrderManageActivity;
import com.garbedor.expiredfoodcommon.activity.SearchActivity;
import com.garbedor.expiredfoodcommon.activity.SearchResultManageActivity;
import com.garbedor.expiredfoodcommon.activity.TrackActivity;
import com.garbedor.expiredfoodcommon.fragment.OrderOnWayFragment;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Issue 8: order tabs with paging, submit and delete, and the search, from the app's start through the home hub.
 * Seeded user 1 (role 16) has 12 to-do, 7 on-way and 13 finished orders; 3, 2 and 4 of them hold "牛奶".
 */
@RunWith(RobolectricTestRunner.class)
public class OrderManageTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/** Logs in and opens the home hub. */
	private HomePageActivity home(String user) throws Exception {
		click(login(user, PASSWORD), R.id.tv_home);
		return next(HomePageActivity.class);
	}

	/**
	 * Opens order management from the home hub and returns it once the tab counts are shown.
	 */
	private OrderManageActivity orders(String user) throws Exception {
		click(home(user), R.id.home_order_manage);
		return waitForCounts(next(OrderManageActivity.class));
	}

	private static void waitForText(final Activity screen, final int id, final String value) throws Exception {
		waitFor(value + " shown", new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(text(screen, id));
			}
		});
	}

	/**
	 * A non-zero on-way count signals that the counts have loaded. A user with no on-way orders
	 * would never satisfy this wait.
	 */
	private static <T extends Activity> T waitForCounts(final T screen) throws Exception {
		waitFor("the tab counts", new Callable<Boolean>() {
			public Boolean call() {
				return !"0".equals(text(screen, R.id.order_manager_tab_onway_num));
			}
		});
		return screen;
	}

	/**
	 * Gives the three tab counts joined by slashes, e.g. "12/7/13" for the seeded user.
	 */
	private static String counts(Activity screen) {
		return text(screen, R.id.order_manager_tab_todo_num) + "/" + text(screen, R.id.order_manager_tab_onway_num)
				+ "/" + text(screen, R.id.order_manager_tab_finished_num);
	}

	private static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
	}

	/** Opens a tab and waits until its list shows this many rows. */
	private static ListView tab(Activity screen, int tabId, int rows) throws Exception {
		click(screen, tabId);
		return waitForRows(screen, rows);
	}

	/**
	 * The list is polled because it is null until the tab's fragment view exists. It is looked up
	 * again after the wait, since switching tabs replaces the fragment.
	 */
	private static ListView waitForRows(final Activity screen, final int rows) throws Exception {
		waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = list(screen);
				return list != null && list.getCount() == rows;
			}
		});
		return list(screen);
	}

	private static ZsBussOrder order(ListView list, int position) {
		return (ZsBussOrder) list.getAdapter().getItem(position);
	}

	/** The first row showing an order of this status. */
	private static int rowOf(ListView list, String status) {
		for (int i = 0; i < list.getCount(); i++) {
			if (status.equals(order(list, i).getStatus())) {
				return i;
			}
		}
		// A missing status fails the test instead of returning −1.
		throw new AssertionError("no order of status " + status);
	}

	/** Taps a row and returns the screen it starts, without starting it. */
	private static Intent tap(ListView list, int position) {
		// A real row view is passed to the click, and getNextStartedActivity takes the queued
		// intent, so the next tap reads its own intent.
		list.performItemClick(row(list, position), position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The row view the list shows for a position. */
	private static View row(ListView list, int position) {
		// Scrolls so the row is laid out, then turns the adapter position into a child index
		// relative to the first visible row.
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Drags the pull-to-refresh list down (refresh) or up (next page) by 200 px and lets go. */
	private static void pull(Activity screen, boolean down) {
		PullToRefreshListView view = (PullToRefreshListView) screen.findViewById(R.id.pull_refresh_listview);
		ListView list = view.getRefreshableView();
		// Scrolling to the top or bottom first makes the drag count as a refresh or as a load of
		// the next page.
		list.setSelection(down ? 0 : list.getCount() - 1);
		idle();
		// The drag starts at the view's centre and moves 200 px down or up.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, to = down ? y + 200 : y - 200;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		// No idle after release; callers wait for the rows, toast or dialog that the release leads
		// to.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
	}

	/**
	 * Clicks the positive button of the latest alert dialog and then runs the tasks it posts.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String status(StubServer server, String id) {
		return server.store.find("orders", "id", id).getString("status");
	}

	@Test
	public void tabsShowCountsOpenTheFirstNonEmptyTabAndPage() throws Exception {
		OrderManageActivity screen = orders(ENTERPRISE_USER);
		assertEquals("12/7/13", counts(screen));
		// For this user the on-way fragment is the one shown first.
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_contair) instanceof OrderOnWayFragment);
		waitForRows(screen, 7);
		ListView todo = tab(screen, R.id.order_manager_tab_todo, 10);
		assertEquals("0", order(todo, 9).getStatus());
		// The first pull-up adds the remaining 2 to-do orders. The second finds none, shows a
		// toast and leaves 12 rows; a pull-down then reloads the first 10.
		pull(screen, false);
		waitForRows(screen, 12);
		pull(screen, false);
		waitForToast("暂无更多数据！");
		assertEquals(12, list(screen).getCount());
		pull(screen, true);
		waitForRows(screen, 10);
		tab(screen, R.id.order_manager_tab_finished, 10);
		pull(screen, false);
		waitForRows(screen, 13);
	}

	@Test
	public void headOfficeSeesNoToDoTabAndNoDelete() throws Exception {
		OrderManageActivity screen = orders(HEAD_OFFICE_USER);
		assertEquals(View.GONE, screen.findViewById(R.id.order_manager_tab_todo).getVisibility());
		ListView finished = tab(screen, R.id.order_manager_tab_finished, 10);
		assertEquals(View.GONE, row(finished, 0).findViewById(R.id.finished_order_delete).getVisibility());
	}

	@Test
	public void toDoOrderOpensForEditingIsSubmittedAndDeleted() throws Exception {
		OrderManageActivity screen = orders(ENTERPRISE_USER);
		ListView todo = tab(screen, R.id.order_manager_tab_todo, 10);
		String first = order(todo, 0).getId(), second = order(todo, 1).getId();
		// A to-do row opens the order for editing, with type "update" and the order as "orderObj".
		Intent edit = tap(todo, 1);
		assertEquals(CreateOrderDetailActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("update", edit.getStringExtra("type"));
		assertEquals(second, ((ZsBussOrder) edit.getSerializableExtra("orderObj")).getId());

		row(todo, 1).findViewById(R.id.todo_order_delete).performClick();
		// The order is still in the store after the delete tap, because deleting waits for the
		// confirm dialog.
		assertEquals("0", status(server, second));
		confirm();
		waitForText(screen, R.id.order_manager_tab_todo_num, "11");
		assertNull(server.store.find("orders", "id", second));
		assertEquals(first, order(waitForRows(screen, 10), 0).getId());
		assertEquals("11/7/13", counts(screen));

		// Submitting starts a new order management screen; the order's status becomes "1" and it
		// moves from the to-do count to the on-way count.
		row(todo, 0).findViewById(R.id.todo_order_submit).performClick();
		OrderManageActivity onWay = waitForCounts(next(OrderManageActivity.class));
		assertEquals("1", status(server, first));
		assertEquals("10/8/13", counts(onWay));
	}

	@Test
	public void onWayAndFinishedRowsOpenTheirDetailAndFinishedOrdersAreDeleted() throws Exception {
		OrderManageActivity screen = orders(ENTERPRISE_USER);
		ListView onWay = waitForRows(screen, 7);
		// The statuses pick the screen: "3" opens the on-way detail, "5" and "6" open the track,
		// "7" opens the finished detail, and "8" opens the track.
		assertEquals(OnWayDetailOrderActivity.class.getName(), tap(onWay, rowOf(onWay, "3")).getComponent().getClassName());
		assertEquals(TrackActivity.class.getName(), tap(onWay, rowOf(onWay, "5")).getComponent().getClassName());
		assertEquals(TrackActivity.class.getName(), tap(onWay, rowOf(onWay, "6")).getComponent().getClassName());

		ListView finished = tab(screen, R.id.order_manager_tab_finished, 10);
		assertEquals(FinishedOrderDetailActivity.class.getName(),
				tap(finished, rowOf(finished, "7")).getComponent().getClassName());
		assertEquals(TrackActivity.class.getName(), tap(finished, rowOf(finished, "8")).getComponent().getClassName());
		assertEquals("收运单位：  城市收运有限公司",
				((TextView) row(finished, rowOf(finished, "8")).findViewById(R.id.order_collect_entp)).getText().toString());
	}

	@Test
	public void deleteAfterAPullUpReloadsTheFirstPage() throws Exception {
		OrderManageActivity screen = orders(ENTERPRISE_USER);
		ListView finished = tab(screen, R.id.order_manager_tab_finished, 10);
		String first = order(finished, 0).getId();
		pull(screen, false);
		waitForRows(screen, 13);
		// Row 11 sits on the second page. Its delete goes through without a confirm step, and the
		// list then reloads only the first 10 rows.
		String id = order(finished, 11).getId();
		row(finished, 11).findViewById(R.id.finished_order_delete).performClick();
		waitForText(screen, R.id.order_manager_tab_finished_num, "12");
		assertNull(server.store.find("orders", "id", id));
		assertEquals(first, order(waitForRows(screen, 10), 0).getId());
	}

	@Test
	public void returningToFinishedOrdersAfterAPullUpShowsTheFirstPage() throws Exception {
		OrderManageActivity screen = orders(ENTERPRISE_USER);
		ListView finished = tab(screen, R.id.order_manager_tab_finished, 10);
		String first = order(finished, 0).getId();
		pull(screen, false);
		waitForRows(screen, 13);
		// The tap only queues the intent. Pausing and resuming then stands in for coming back,
		// after which the list shows the first page again.
		tap(finished, 12);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		assertEquals(first, order(waitForRows(screen, 10), 0).getId());
	}

	@Test
	public void aFailedCountQueryClosesTheLoadingDialogAndAFailedSearchPageIsAskedForAgain() throws Exception {
		final JSONObject[] sent = new JSONObject[1];
		// Starts failing, so the count query made when order management opens gets an error
		// answer.
		final boolean[] failing = { true };
		final StubServer.Api search = server.api("URL_SEARCH");
		server.on("URL_SEARCH", new StubServer.Api() {
			public JSONObject answer(JSONObject request) throws Exception {
				sent[0] = request;
				return failing[0] ? Store.fail("1001", "系统繁忙") : search.answer(request);
			}
		});
		try {
			click(home(ENTERPRISE_USER), R.id.home_order_manage);
			next(OrderManageActivity.class);
			// Even when the count query fails, its loading dialog closes.
			waitFor("the dialog to close", dialogClosed());
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultManageActivity.class);
			// The result screen is started straight from an Intent carrying the keywords, so the
			// search request fails as well.
			start(intent.putExtra("keyWords", "牛奶"));
			waitForToast("查询失败，请检查网络后重试！");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			failing[0] = false;
			// The same intent is started again once the handler answers normally.
			SearchResultManageActivity results = waitForCounts(start(intent));
			waitForRows(results, 2);
			failing[0] = true;
			pull(results, false);
			waitFor("the failed page", dialogClosed());
			failing[0] = false;
			pull(results, false);
			waitFor("the page asked for again", dialogClosed());
			// The retried page asks again from offset 10, so the failed request did not advance
			// the paging.
			assertEquals(10, sent[0].getIntValue("pageIndex"));
		} finally {
			server.on("URL_SEARCH", search);
		}
	}

	@Test
	public void searchShowsMatchingOrdersKeepsHistoryAndClearsIt() throws Exception {
		HomePageActivity home = home(ENTERPRISE_USER);
		click(home, R.id.home_search);
		SearchActivity search = next(SearchActivity.class);
		click(search, R.id.search_search);
		// Searching with an empty field shows a toast and opens no result screen.
		waitForToast("请输入搜索内容");
		type(search, R.id.searchEdt, "牛奶");
		click(search, R.id.search_search);
		SearchResultManageActivity results = waitForCounts(next(SearchResultManageActivity.class));
		// The counts only include the seeded orders that match the keyword.
		assertEquals("3/2/4", counts(results));
		ListView onWay = waitForRows(results, 2);
		assertTrue(order(onWay, 0).getFoodName().length() > 0);
		tab(results, R.id.order_manager_tab_finished, 4);
		tab(results, R.id.order_manager_tab_todo, 3);

		click(home, R.id.home_search);
		search = next(SearchActivity.class);
		// History entries sit in the first child of the history container.
		ViewGroup history = (ViewGroup) ((ViewGroup) search.findViewById(R.id.search_history_ll)).getChildAt(0);
		assertEquals(1, history.getChildCount());
		// The entry's text colour as an ARGB int.
		assertEquals(0xFF2E7D32, ((TextView) history.getChildAt(0)).getCurrentTextColor());
		// Tapping a history entry runs its search again and shows the same counts.
		history.getChildAt(0).performClick();
		assertEquals("3/2/4", counts(waitForCounts(next(SearchResultManageActivity.class))));

		click(home, R.id.home_search);
		search = next(SearchActivity.class);
		// Clearing asks for confirmation. The history is gone both on this screen and on a newly
		// opened search screen, so the clear lasts beyond one screen.
		click(search, R.id.clear);
		confirm();
		assertEquals(0, ((ViewGroup) search.findViewById(R.id.search_history_ll)).getChildCount());
		click(home, R.id.home_search);
		assertEquals(0, ((ViewGroup) next(SearchActivity.class).findViewById(R.id.search_history_ll)).getChildCount());
	}

	@Test
	public void searchWithNoMatchSaysSo() throws Exception {
		click(home(ENTERPRISE_USER), R.id.home_search);
		SearchActivity search = next(SearchActivity.class);
		type(search, R.id.searchEdt, "苹果");
		click(search, R.id.search_search);
		// A keyword that matches no order still opens the result screen, which shows a toast.
		next(SearchResultManageActivity.class);
		waitForToast("暂无您搜索的订单！");
	}
}
