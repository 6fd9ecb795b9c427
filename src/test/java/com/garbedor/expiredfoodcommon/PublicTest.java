/*
 * Robolectric tests of the screen an enterprise user reaches after logging in: the notice banner
 * and name suggestions, the per-enterprise monthly figures, the hub with its management screens,
 * and handling of push broadcasts. Each test gets a freshly reset StubServer store, logs in
 * through the app's real launch path, then clicks views by id and polls with waitFor while the
 * main looper runs, until the view state, toast, started activity or broadcast it expects appears.
 * Expected values are read from the server's seeded data or match it, so editing that data changes
 * what these assertions need.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListAdapter;

import com.garbedor.expiredfoodcommon.activity.CreateOrderDetailActivity;
import com.garbedor.expiredfoodcommon.activity.HomePageActivity;
import com.garbedor.expiredfoodcommon.activity.MessageActivity;
import com.garbedor.expiredfoodcommon.activity.OrderManageActivity;
import com.garbedor.expiredfoodcommon.activity.PublicDetailActivity;
import com.garbedor.expiredfoodcommon.activity.SearchActivity;
import com.garbedor.expiredfoodcommon.activity.StatisticsActivity;
import com.garbedor.expiredfoodcommon.util.SystemConstant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PublicTest {

	private StubServer server;
	/**
	 * The screen login returns (TestSupport.login asserts it is a PublicActivity); every test
	 * starts from it.
	 */
	private Activity publicScreen;

	@Before
	public void setUp() throws Exception {
		// Must come before login: server() reloads the seeded users and clears
		// SystemHelper.currentUser, so login runs against known data.
		server = server();
		SystemConstant.JUDGEMHOME = false;// as at a fresh start, whatever an earlier test left shown
		publicScreen = login(ENTERPRISE_USER, PASSWORD);
	}

	@Test
	public void bannerShowsTheNoticeAndSuggestionsFilterByWhatIsTyped() throws Exception {
		// visible() polls getVisibility, so the notice text is read only once the banner shows,
		// not before it is filled.
		waitFor("the banner", visible(publicScreen.findViewById(R.id.info_ll)));
		assertEquals(server.store.data.getString("notice"), text(publicScreen, R.id.info_news));
		final AutoCompleteTextView name = (AutoCompleteTextView) publicScreen.findViewById(R.id.et_enterpriseinfo);
		// The adapter is null until the suggestion list is set; typing earlier would have nothing
		// to filter.
		waitFor("the suggestions", new Callable<Boolean>() {
			public Boolean call() {
				return name.getAdapter() != null;
			}
		});
		// AutoCompleteTextView filters through its adapter's Filter and publishes results later,
		// hence a second waitFor rather than an immediate count check.
		name.setText("食品");
		waitFor("the filtered suggestions", new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = name.getAdapter();
				return a.getCount() == 1 && "绿源食品集团".equals(a.getItem(0));
			}
		});
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		click(publicScreen, R.id.btn_login);
		waitForToast("企业名称不能为空");
		// getNextStartedActivity removes what it returns; null here means the empty-name click
		// started no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void enterpriseDetailShowsTheMonthAndReloadsForAnother() throws Exception {
		type(publicScreen, R.id.et_enterpriseinfo, "绿源食品集团");
		click(publicScreen, R.id.btn_login);
		final PublicDetailActivity detail = next(PublicDetailActivity.class);
		// Waiting for the current month's count first keeps the later check for 15 from passing on
		// the first load.
		waitFor("this month's figures", filled(detail, R.id.ed_gongs));
		click(detail, R.id.tv_time);
		// The latest dialog is the month picker that the tv_time click just showed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datePickerStart)).updateDate(2026, 10, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2026-11", text(detail, R.id.tv_time));
		// November 2026 in data.json: 15 orders sent by the group's shop, 12 collected, 11 disposed, 162 kg
		waitFor("November's figures", new Callable<Boolean>() {
			public Boolean call() {
				return "15".equals(text(detail, R.id.ed_gongs));
			}
		});
		// tv_title must show the same sent-order count as ed_gongs.
		assertEquals("15", text(detail, R.id.tv_title));
		assertEquals("12", text(detail, R.id.ed_shouy));
		assertEquals("11", text(detail, R.id.ed_chuz));
		assertEquals("162", text(detail, R.id.ed_zhongl));
		String bar = shadowOf((WebView) detail.findViewById(R.id.web1)).getLastLoadedUrl();
		String lines = shadowOf((WebView) detail.findViewById(R.id.web2)).getLastLoadedUrl();
		// endsWith keeps the assertion independent of the StubServer's host and port; only the
		// size, group and month parameters are checked.
		assertTrue(bar, bar.endsWith("/statisticBar.html?width=900&height=550&groupId=1&searchDate=2026-11"));
		assertTrue(lines, lines.endsWith("/statistitMultLine.html?width=920&height=550&groupId=1&searchDate=2026-11"));
		// Fetching both chart pages from the server checks that it renders the month's figures for
		// that group, not just that the URL was built.
		for (String page : new String[] { bar, lines }) {
			InputStream in = new URL(page).openStream();
			assertTrue(page, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("产生 15"));
			in.close();
		}
	}

	@Test
	public void theHubOpensEachManagementScreen() throws Exception {
		click(publicScreen, R.id.tv_home);
		HomePageActivity home = next(HomePageActivity.class);
		// The hub sets this static flag; the reset in setUp keeps it false for the other tests.
		assertTrue(SystemConstant.JUDGEMHOME);
		click(home, R.id.home_new_order);
		// Null extras show the new-order screen is opened without a prefilled order.
		assertNull(next(CreateOrderDetailActivity.class).getIntent().getExtras());
		click(home, R.id.home_order_manage);
		// Each next() takes one started intent off the queue, so every click must start exactly
		// one activity while home stays the screen being clicked.
		next(OrderManageActivity.class);
		click(home, R.id.home_search);
		next(SearchActivity.class);
		click(home, R.id.home_message);
		next(MessageActivity.class);
		click(home, R.id.home_statistics);
		next(StatisticsActivity.class);
	}

	@Test
	public void anOpenedNotificationOpensTheHubUnlessItIsShown() throws Exception {
		// setPackage limits delivery to the app's own receivers; the extra is expected to reach
		// the hub unchanged.
		Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("cn.jpush.android.NOTIFICATION_ID", 7).putExtra("cn.jpush.android.EXTRA", "{\"orderId\":\"13\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		// With no hub on screen, the first broadcast starts HomePageActivity.
		Intent hub = nextIntent();
		assertEquals(HomePageActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals("{\"orderId\":\"13\"}", hub.getStringExtra("cn.jpush.android.EXTRA"));
		// setup() resumes the hub; the second broadcast must then start nothing.
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class, hub).setup();
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Once the hub is paused, the third broadcast starts it again, so the receiver's choice
		// follows the hub's resumed state.
		home.pause();
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		assertEquals(HomePageActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void aCustomMessageToastsAndAReceivedNotificationIsPassedOn() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
				.setPackage(pkg).putExtra("cn.jpush.android.MESSAGE", "hello"));
		waitForToast("接收消息");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
				.setPackage(pkg).putExtra("cn.jpush.android.NOTIFICATION_ID", 8));
		// getBroadcastIntents also lists the test's own broadcasts, so it is searched for the
		// forwarded action instead of taking the last entry.
		waitFor("the passed-on broadcast", new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if ("com.garbedor.message.receiver".equals(i.getAction())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	private static Callable<Boolean> visible(final View view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		};
	}

	/**
	 * text() casts to TextView, so id must name a TextView in that activity.
	 */
	private static Callable<Boolean> filled(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !text(activity, id).isEmpty();
			}
		};
	}
}
