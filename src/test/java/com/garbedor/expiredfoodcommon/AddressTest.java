/*
 * Robolectric tests of the address screens against the stub server: the list opened from settings,
 * adding, editing, deleting, and choosing an address for a new order. addresses() opens the list
 * and waits for the two expected rows. list() and rows() read the row texts once the ListView
 * shadow has built its children. pickRegion() drives the region screen and delivers its result by
 * hand. back() replays the lifecycle of a screen coming back to the front, after which the tests
 * expect the changed rows.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.activity.AddAddressActivity;
import com.garbedor.expiredfoodcommon.activity.AddressManageActivity;
import com.garbedor.expiredfoodcommon.activity.CreateOrderDetailActivity;
import com.garbedor.expiredfoodcommon.activity.HomePageActivity;
import com.garbedor.expiredfoodcommon.address.CitySelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * The two addresses the list must show, in this order; the delete test expects stored id "1"
	 * for the first and the select test expects tag "2" for the second.
	 */
	static final String FUTIAN = "中国广东省深圳市福田区深南大道1001号一楼",
			NANSHAN = "中国广东省深圳市南山区科技园路88号仓库";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		// Kept so the delete test can look the record up in the server's store.
		server = server();
	}

	/** Settings -> my addresses, kept under a controller so the screen can come back to the front. */
	static ActivityController<AddressManageActivity> addresses() throws Exception {
		click(SettingTest.settings(), R.id.setting_my_address);
		// The settings click only records the start as an Intent; the list screen is built from
		// that Intent so it gets the same extras.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddressManageActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the list can begin loading at once.
		ActivityController<AddressManageActivity> manage = Robolectric.buildActivity(AddressManageActivity.class, intent).setup();
		waitForRows(manage.get(), FUTIAN, NANSHAN);
		return manage;
	}

	/** The screen comes back to the front, as when the one it opened closes. */
	static void back(ActivityController<AddressManageActivity> manage) {
		// Pause and stop, then restart, start and resume: the same sequence Android runs when a
		// covering screen closes, so the list's code for returning to the front runs again.
		manage.pause().stop().restart().start().resume();
	}

	static ListView list(Activity manage) {
		ListView list = (ListView) manage.findViewById(R.id.address_listview);
		// Makes the ListView create child views for its adapter items without a real layout pass,
		// so getChildAt returns rows.
		shadowOf(list).populateItems();
		return list;
	}

	static List<String> rows(Activity manage) {
		ListView list = list(manage);
		List<String> rows = new ArrayList<String>();
		// Reads only the child views that populateItems created, one per visible row.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.address_item_address)).getText().toString());
		}
		return rows;
	}

	static void waitForRows(final Activity manage, String... expected) throws Exception {
		final List<String> want = Arrays.asList(expected);
		// List equality needs the same rows in the same order, so an extra, missing or moved row
		// fails the check.
		waitFor("rows " + want, () -> want.equals(rows(manage)));
	}

	/** Picks province, city and district on the region screen and hands its result back. */
	static void pickRegion(AddAddressActivity add, String... names) throws Exception {
		click(add, R.id.add_address_select_ll);
		CitySelectActivity select = next(CitySelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.city_select_list);
		for (String name : names) {
			int i = 0;
			// Searches from position 0 for each name, since the same list changes from provinces
			// to cities to districts after each pick.
			while (!name.equals(list.getItemAtPosition(i))) {
				i++;
			}
			// No row view is passed; position and id are both the found index.
			list.performItemClick(null, i, i);
		}
		// After the last pick the region screen must have set result code 8; that result and its
		// Intent are handed to the add screen with receiveResult.
		assertEquals(8, shadowOf(select).getResultCode());
		shadowOf(add).receiveResult(select.getIntent(), 8, shadowOf(select).getResultIntent());
	}

	static void save(AddAddressActivity add, String toast) throws Exception {
		click(add, R.id.title_right_ll);
		// A non-null toast means the save must be refused with that message and the screen must
		// stay open; null means the save must succeed and close the screen.
		if (toast != null) {
			waitForToast(toast);
			assertFalse(add.isFinishing());
		} else {
			waitFor("the address to be saved", add::isFinishing);
		}
	}

	@Test
	public void theListShowsTheUsersAddresses() throws Exception {
		// The helper's own assertions are the whole test: the screen opens and lists both
		// addresses.
		addresses();
	}

	@Test
	public void addNeedsARegionAndADetailThenTheListShowsIt() throws Exception {
		ActivityController<AddressManageActivity> manage = addresses();
		click(manage.get(), R.id.title_right_ll);
		AddAddressActivity add = next(AddAddressActivity.class);
		// Nothing is filled in yet, so the first refusal is for the region; after the region the
		// next is for the detail, then the save succeeds.
		save(add, "请选择所在地区！");
		pickRegion(add, "浙江省", "杭州市", "西湖区");
		// The picked city shows on the add screen once the region result arrives.
		assertEquals("杭州市", text(add, R.id.add_address_city));
		save(add, "请填写详细地址！");
		type(add, R.id.add_address_others, "文三路90号");
		save(add, null);
		back(manage);
		// The new address appears after the two existing ones, built from the three picked names
		// and the typed detail.
		waitForRows(manage.get(), FUTIAN, NANSHAN, "中国浙江省杭州市西湖区文三路90号");
	}

	@Test
	public void editAnAddressAndTheListShowsTheChange() throws Exception {
		ActivityController<AddressManageActivity> manage = addresses();
		// Opens the editor for the second row, the NANSHAN address.
		list(manage.get()).getChildAt(1).findViewById(R.id.address_item_edit_ll).performClick();
		AddAddressActivity edit = next(AddAddressActivity.class);
		// The detail field is prefilled with the part of the address after the district.
		assertEquals("科技园路88号仓库", text(edit, R.id.add_address_others));
		pickRegion(edit, "江苏省", "苏州市", "姑苏区");
		type(edit, R.id.add_address_others, "干将路1号");
		save(edit, null);
		back(manage);
		// The edited address replaces the second row; the list still has two rows.
		waitForRows(manage.get(), FUTIAN, "中国江苏省苏州市姑苏区干将路1号");
	}

	@Test
	public void deleteAfterTheConfirmationRemovesTheAddress() throws Exception {
		AddressManageActivity manage = addresses().get();
		list(manage).getChildAt(0).findViewById(R.id.address_item_delete_ll).performClick();
		// Confirms the delete dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows(manage, NANSHAN);
		// The first row's record, id "1", is gone from the server's store, not just from the list.
		assertNull(server.store.find("addresses", "id", "1"));
	}

	@Test
	public void selectModeFromTheOrderScreenReturnsTheTappedAddress() throws Exception {
		// The address screen is reached from the new-order screen this time, which opens it for
		// choosing.
		click(login(ENTERPRISE_USER, PASSWORD), R.id.tv_home);
		click(next(HomePageActivity.class), R.id.home_new_order);
		CreateOrderDetailActivity order = next(CreateOrderDetailActivity.class);
		waitFor("the first address", () -> FUTIAN.equals(text(order, R.id.create_order_entp_address)));
		click(order, R.id.create_order_address_ll);
		AddressManageActivity select = next(AddressManageActivity.class);
		waitForRows(select, FUTIAN, NANSHAN);
		View row = list(select).getChildAt(1);
		// When choosing, a row's edit control is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.address_item_edit_ll).getVisibility());
		list(select).performItemClick(row, 1, 1);
		// The chosen address comes back through the result the address screen set, delivered by
		// hand to the order screen.
		shadowOf(order).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(NANSHAN, text(order, R.id.create_order_entp_address));
		// The order screen keeps the chosen address's id "2" as the address field's tag.
		assertEquals("2", order.findViewById(R.id.create_order_entp_address).getTag());
	}
}
