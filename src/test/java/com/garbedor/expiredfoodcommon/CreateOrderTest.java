/*
 * Robolectric tests of the new-order screen, driven like a user against the stub server and
 * checked in the server's store. Items go in through a dialog whose spinner, state wheel and date
 * picker are worked by hand. Photos are real PNG files answering the camera or album intent. setUp
 * records the order count so that lastOrder can demand exactly one new order. photo() waits for
 * the screen's compressed copy in uploadDir, which it takes from the first camera photo, and
 * spaces photos a second apart. The helpers call idle() after each click so the resulting dialogs
 * and work are in place.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garbedor.expiredfoodcommon.activity.CreateOrderDetailActivity;
import com.garbedor.expiredfoodcommon.activity.HomePageActivity;
import com.garbedor.expiredfoodcommon.activity.LookImgResourceActivity;
import com.garbedor.expiredfoodcommon.activity.OrderManageActivity;
import com.garbedor.expiredfoodcommon.activity.RequestSuccessActivity;
import com.garbedor.expiredfoodcommon.model.ZsBussOrder;
import com.garbedor.expiredfoodcommon.util.StringUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Issue 7: a new order with food items and photos, saved as a draft or submitted; a draft edited. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest {

	private StubServer server;
	/**
	 * Number of stored orders before the test runs.
	 */
	private int orders;

	@Before
	public void setUp() throws Exception {
		server = server();
		orders = server.store.list("orders").size();
	}

	/** Home hub -> new order, once the first address is filled in. */
	private CreateOrderDetailActivity newOrder() throws Exception {
		click(login(ENTERPRISE_USER, PASSWORD), R.id.tv_home);
		click(next(HomePageActivity.class), R.id.home_new_order);
		final CreateOrderDetailActivity order = next(CreateOrderDetailActivity.class);
		// Waits for the first address to fill in, so the saved order carries address id "1".
		waitFor("the first address", () -> "中国广东省深圳市福田区深南大道1001号一楼".equals(text(order, R.id.create_order_entp_address)));
		return order;
	}

	/** Opens the item dialog with the given control (add, or a row), once the food types are in it. */
	private static Dialog itemDialog(final Runnable open) throws Exception {
		// One-element array so the lambda can hand the dialog back.
		final Dialog[] item = new Dialog[1];
		waitFor("the food types", () -> {
			// Each attempt opens a new dialog; if its food-type spinner is still empty, that
			// dialog is cancelled and the check fails, so the dialog returned is always one opened
			// after the types loaded.
			open.run();
			idle();
			item[0] = ShadowDialog.getLatestDialog();
			if (((Spinner) item[0].findViewById(R.id.order_list_item_name)).getCount() > 0) {
				return true;
			}
			item[0].findViewById(R.id.food_list_item_cancel).performClick();
			return false;
		});
		return item[0];
	}

	private static Dialog addItem(final Activity order) throws Exception {
		return itemDialog(() -> order.findViewById(R.id.create_order_add).performClick());
	}

	/** Picks the food type and, on the wheel, the state; types count and weight. */
	private static void fill(Dialog item, int food, int state, String count, String weight) {
		((Spinner) item.findViewById(R.id.order_list_item_name)).setSelection(food);
		// Tapping the state field opens a wheel inside an AlertDialog.
		item.findViewById(R.id.order_list_item_state).performClick();
		idle();
		AlertDialog wheelDialog = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup wheel = wheelDialog.findViewById(R.id.wheel_view_wv);
		// Scrolls down state rows, each as tall as the first item of the wheel's first child; for
		// example state 2 with 40-pixel rows scrolls to y 80.
		wheel.scrollTo(0, state * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
		// Confirming the wheel writes the chosen state into the item dialog.
		wheelDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((EditText) item.findViewById(R.id.order_list_item_count)).setText(count);
		((EditText) item.findViewById(R.id.order_list_item_weight)).setText(weight);
	}

	/** Takes a photo with the camera, or picks one from the album: the host answers with a real image file. */
	private static void photo(Activity order, Dialog item, boolean camera, int width) throws Exception {
		// the screen names its files by the second (and a number below 100): one photo a second
		while (System.currentTimeMillis() / 1000 == lastPhoto) {
			Thread.sleep(50);
		}
		// Opens the photo chooser; its buttons live in another window, which is why inWindows
		// searches every window.
		item.findViewById(R.id.camera).performClick();
		idle();
		inWindows(camera ? R.id.btn_take_photo : R.id.yuyin).performClick();
		idle();
		// The screen asked for a photo with startActivityForResult; the matching plain start is
		// taken off the application's queue as well, so it is not left for a later check of
		// started activities.
		ShadowActivity.IntentForResult asked = shadowOf(order).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.intent.getAction());
		// The camera writes to the path the screen put in EXTRA_OUTPUT; the album answer is a temp
		// file passed back as the data Uri.
		File file = camera ? new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
				: File.createTempFile("album", ".png");
		// The width identifies the photo later: one test adds up the widths of the uploaded
		// images.
		BufferedImage image = new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB);
		image.setRGB(5, 5, 0xff0000);
		ImageIO.write(image, "png", file);
		if (camera) {
			// the screen keeps its folders from the first run's storage: the copies go beside the camera's
			uploadDir = new File(file.getParentFile().getParentFile(), "upload");
		}
		// Counts copies before the result, so the wait below needs a new one.
		final int before = uploads();
		// The camera result has no data Intent, since the file already sits at the requested path.
		shadowOf(order).receiveResult(asked.intent, Activity.RESULT_OK,
				camera ? null : new Intent().setData(Uri.fromFile(file)));
		// Recorded after the result so the next photo waits for a new second.
		lastPhoto = System.currentTimeMillis() / 1000;
		waitFor("the compressed copy", () -> uploads() > before);
	}

	/**
	 * Set by the first camera photo; static, so later album photos find it.
	 */
	private static File uploadDir;
	/**
	 * The second, in epoch seconds, at which the last photo was handed over.
	 */
	private static long lastPhoto;

	/** Compressed photos waiting for upload. */
	private static int uploads() {
		File[] files = uploadDir.listFiles();
		int n = 0;
		// A missing folder gives null and counts as zero; empty files are skipped, so a copy still
		// being written does not count.
		for (int i = 0; files != null && i < files.length; i++) {
			n += files[i].length() > 0 ? 1 : 0;
		}
		return n;
	}

	/** A view in any window (dialogs and popups included). */
	private static View inWindows(int id) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View view = windows.getRootView(name).findViewById(id);
			// Only a shown view counts, so a closed dialog still registered does not match.
			if (view != null && view.isShown()) {
				return view;
			}
		}
		throw new AssertionError("no view " + id + " in any window");
	}

	/** Saves the item dialog and waits until the list shows this many items. */
	private static ListView save(Activity order, final Dialog item, final int items) throws Exception {
		item.findViewById(R.id.food_list_item_save).performClick();
		final ListView list = order.findViewById(R.id.create_order_food_listview);
		// Done only when the dialog has closed and both the adapter count and the child views
		// equal the expected number.
		waitFor(items + " items", () -> !item.isShowing() && list.getCount() == items && list.getChildCount() == items);
		return list;
	}

	/** A new order with two items: one photographed with its expiry date picked, one from the album. */
	private ListView twoItems(Activity order) throws Exception {
		Dialog item = addItem(order);
		// Food 1, state 2, count 3 and weight 2.5 appear on the first row as milk, powder, "3 袋"
		// and "2.5 kg(千克)".
		fill(item, 1, 2, "3", "2.5");
		item.findViewById(R.id.order_list_item_time).performClick();
		idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month index is zero-based, so 7 is the eighth month, as the row's date assertion
		// shows.
		date.updateDate(2026, 7, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		photo(order, item, true, 40);
		save(order, item, 1);
		item = addItem(order);
		// Food 0 and state 0 show as bread and solid on the second row.
		fill(item, 0, 0, "1", "4");
		photo(order, item, false, 40);
		return save(order, item, 2);
	}

	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	private JSONObject lastOrder() {
		JSONArray all = server.store.list("orders");
		// Exactly one order must have been added since setUp; the newest is last.
		assertEquals(orders + 1, all.size());
		return all.getJSONObject(all.size() - 1);
	}

	@Test
	public void newOrderListsTwoItemsWithTheirPhotosAndAPhotoOpensFullScreen() throws Exception {
		ListView list = twoItems(newOrder());

		assertEquals("牛奶", rowText(list, 0, R.id.order_detail_food_item_name));
		assertEquals("粉剂", rowText(list, 0, R.id.order_detail_food_item_state));
		assertEquals("3 袋", rowText(list, 0, R.id.order_detail_food_item_num));
		assertEquals("2.5 kg(千克)", rowText(list, 0, R.id.order_detail_food_item_weight));
		assertEquals("2026-08-05", rowText(list, 0, R.id.order_detail_food_item_time));
		assertEquals("面包", rowText(list, 1, R.id.order_detail_food_item_name));
		assertEquals("固态", rowText(list, 1, R.id.order_detail_food_item_state));
		ViewGroup gallery = list.getChildAt(1).findViewById(R.id.order_detail_food_item_gallery);
		// Each item shows its one photo as a thumbnail.
		assertEquals(1, gallery.getChildCount());
		assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(R.id.order_detail_food_item_gallery)).getChildCount());

		// The thumbnail's tag holds the photo's URL, which the full-screen view must receive as
		// "path".
		String url = (String) gallery.getChildAt(0).getTag();
		gallery.getChildAt(0).performClick();
		final LookImgResourceActivity look = next(LookImgResourceActivity.class);
		assertEquals(url, look.getIntent().getStringExtra("path"));
		waitFor("the photo", () -> ((ImageView) look.findViewById(R.id.resourceImg)).getDrawable() instanceof BitmapDrawable);
		// The stub server serves that URL with at least one byte.
		InputStream served = new URL(url).openStream();
		assertTrue(served.read() >= 0);
		served.close();
	}

	@Test
	public void anItemWithAFieldOrThePhotoMissingIsNotAddedAndAnOrderNeedsItemsAndAnAddress() throws Exception {
		// With no stored address the screen has none to fill in.
		server.store.list("addresses").clear();
		click(login(ENTERPRISE_USER, PASSWORD), R.id.tv_home);
		click(next(HomePageActivity.class), R.id.home_new_order);
		CreateOrderDetailActivity order = next(CreateOrderDetailActivity.class);
		// An empty food list is checked first, for both save as draft and submit.
		click(order, R.id.title_right_ll);
		waitForToast("请先添加食品清单!");
		click(order, R.id.order_submit);
		waitForToast("请先添加食品清单!");

		Dialog item = addItem(order);
		((EditText) item.findViewById(R.id.order_list_item_count)).setText("3");
		item.findViewById(R.id.food_list_item_save).performClick();
		waitForToast("食品形态为空，请选择!");
		fill(item, 1, 1, "3", "");
		item.findViewById(R.id.food_list_item_save).performClick();
		waitForToast("食品重量为空，请填写!");
		((EditText) item.findViewById(R.id.order_list_item_weight)).setText("2");
		item.findViewById(R.id.food_list_item_save).performClick();
		waitForToast("请上传食品图片!");
		ListView list = order.findViewById(R.id.create_order_food_listview);
		// A refused save keeps the dialog open and adds nothing to the list.
		assertTrue(item.isShowing());
		assertEquals(0, list.getCount());

		photo(order, item, true, 40);
		save(order, item, 1);
		click(order, R.id.order_submit);
		waitForToast("请选择地址！");
		click(order, R.id.title_right_ll);
		waitForToast("请选择地址！");
		// No order reaches the server while the address is missing.
		assertEquals(orders, server.store.list("orders").size());
	}

	@Test
	public void atMostThreePhotosAndATappedPhotoIsLeftOut() throws Exception {
		CreateOrderDetailActivity order = newOrder();
		Dialog item = addItem(order);
		fill(item, 2, 3, "5", "1");
		// Three photos, 21, 22 and 23 pixels wide.
		photo(order, item, true, 21);
		photo(order, item, false, 22);
		photo(order, item, true, 23);
		// A fourth is refused with a toast.
		item.findViewById(R.id.camera).performClick();
		waitForToast("最多能添加三张相片！");
		ViewGroup photos = item.findViewById(R.id.id_gallery);
		// Tapping the first photo removes it, leaving the 22 and 23 wide photos.
		photos.getChildAt(0).performClick();
		assertEquals(2, photos.getChildCount());
		ListView list = save(order, item, 1);
		assertEquals(2, ((ViewGroup) list.getChildAt(0).findViewById(R.id.order_detail_food_item_gallery)).getChildCount());
		click(order, R.id.title_right_ll);
		next(OrderManageActivity.class);
		JSONArray ids = lastOrder().getJSONArray("orderDetailList").getJSONObject(0).getJSONArray("imageResList");
		assertEquals(2, ids.size());
		int widths = 0;
		for (int i = 0; i < 2; i++) {
			String path = server.store.find("resources", "id", ids.get(i)).getString("path");
			widths += ImageIO.read(new URL(server.store.url(path))).getWidth();
		}
		// The two uploaded images are 22 and 23 pixels wide, so the tapped 21-pixel photo was not
		// uploaded: 22 + 23 = 45.
		assertEquals(22 + 23, widths);
	}

	@Test
	public void aPhotoOfACancelledNewItemIsNotTakenForTheEditedItemsPhoto() throws Exception {
		CreateOrderDetailActivity order = newOrder();
		Dialog item = addItem(order);
		fill(item, 0, 0, "1", "2");
		photo(order, item, true, 40);
		final ListView list = save(order, item, 1);
		item = addItem(order);
		// A photo added to a new item whose dialog is then cancelled.
		photo(order, item, false, 41);
		item.findViewById(R.id.food_list_item_cancel).performClick();
		// Reopens the saved item for editing.
		item = itemDialog(() -> list.performItemClick(list.getChildAt(0), 0, 0));
		photo(order, item, false, 42);
		ViewGroup photos = item.findViewById(R.id.id_gallery);
		// The gallery holds the item's own photo and the new one; removing the second leaves one,
		// so the cancelled item's photo never joined it.
		photos.getChildAt(1).performClick();
		assertEquals(1, photos.getChildCount());
	}

	@Test
	public void anItemSavedBeforeAnyFoodTypeCameAsksForTheName() throws Exception {
		server.store.list("foodTypes").clear();
		click(newOrder(), R.id.create_order_add);
		// No food types arrived, so the dialog is used at once and the save is refused for the
		// missing name.
		ShadowDialog.getLatestDialog().findViewById(R.id.food_list_item_save).performClick();
		waitForToast("食品名称为空，请填写!");
	}

	@Test
	public void aSaveAfterAFailedUploadKeepsEachPhotoOnce() throws Exception {
		CreateOrderDetailActivity order = newOrder();
		Dialog item = addItem(order);
		fill(item, 0, 0, "1", "2");
		photo(order, item, true, 40);
		photo(order, item, false, 41);
		// the server keeps the first of the two uploads and fails the second
		final JSONArray resources = server.store.list("resources");
		final int before = resources.size();
		// Swaps the store's list for one whose second add throws, so one upload of the two
		// succeeds and the other fails.
		server.store.data.put("resources", new JSONArray(resources) {
			private int adds;

			@Override
			public boolean add(Object o) {
				if (adds++ == 1) {
					throw new IllegalStateException("disk full");
				}
				return super.add(o);
			}
		});
		item.findViewById(R.id.food_list_item_save).performClick();
		// The failed save shows the failure toast.
		waitForToast("新添失败，请检查后重试");
		// Exactly one image reached the store.
		waitFor("the first upload", () -> resources.size() == before + 1);
		// Gives the failed request's callbacks time to finish before the retry.
		Thread.sleep(300);
		idle();
		// The retry saves the item.
		save(order, item, 1);
		click(order, R.id.title_right_ll);
		next(OrderManageActivity.class);
		// Two images, not three: the image stored before the failure is not added again.
		assertEquals(2, lastOrder().getJSONArray("orderDetailList").getJSONObject(0).getJSONArray("imageResList").size());
	}

	@Test
	public void saveAsDraftStoresStatus0AndOpensTheToDoTab() throws Exception {
		CreateOrderDetailActivity order = newOrder();
		twoItems(order);
		click(order, R.id.title_right_ll);
		final OrderManageActivity manage = next(OrderManageActivity.class);
		// Save as draft opens the order list on the tab with type "0".
		assertEquals("0", manage.getIntent().getStringExtra("currentFragmentType"));

		JSONObject saved = lastOrder();
		// A draft is stored with status "0", for user "1" and address "1".
		assertEquals("0", saved.getString("status"));
		assertEquals("1", saved.getString("userid"));
		assertEquals("1", saved.getString("addressid"));
		JSONArray items = saved.getJSONArray("orderDetailList");
		assertEquals("牛奶", items.getJSONObject(0).getString("name"));
		// The stored expiry time formats to the date picked in twoItems.
		assertEquals("2026-08-05", StringUtil.formatData("yyyy-MM-dd", items.getJSONObject(0).getString("failtime")));
		assertEquals("面包", items.getJSONObject(1).getString("name"));
		String resId = items.getJSONObject(1).getJSONArray("imageResList").getString(0);
		// The album photo's resource id refers to a stored resource.
		assertNotNull(server.store.find("resources", "id", resId));

		waitFor("the new draft on the to-do tab", () -> {
			// The list may not exist yet while its tab is being set up, hence the null check.
			PullToRefreshListView todo = manage.findViewById(R.id.pull_refresh_listview);
			for (int i = 0; todo != null && i < todo.getRefreshableView().getCount(); i++) {
				if (saved.getString("id").equals(((ZsBussOrder) todo.getRefreshableView().getAdapter().getItem(i)).getId())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void submitStoresStatus1AndShowsTheQrCodeOfTheOrderId() throws Exception {
		CreateOrderDetailActivity order = newOrder();
		twoItems(order);
		click(order, R.id.order_submit);
		RequestSuccessActivity success = next(RequestSuccessActivity.class);
		JSONObject saved = lastOrder();
		// Submitting stores status "1" with both items.
		assertEquals("1", saved.getString("status"));
		assertEquals(2, saved.getJSONArray("orderDetailList").size());

		Bitmap qr = ((BitmapDrawable) ((ImageView) success.findViewById(R.id.request_success_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// The QR bitmap's pixels go to ZXing for decoding; the decoded text must be the stored
		// order's id.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(saved.getString("id"), decoded);
	}

	@Test
	public void aDraftFromTheToDoListLoadsItsItemsAndSavesAChangedOne() throws Exception {
		click(login(ENTERPRISE_USER, PASSWORD), R.id.tv_home);
		click(next(HomePageActivity.class), R.id.home_order_manage);
		OrderManageActivity manage = next(OrderManageActivity.class);
		// Opens the to-do tab, where drafts are listed.
		click(manage, R.id.order_manager_tab_todo);
		final PullToRefreshListView todo = manage.findViewById(R.id.pull_refresh_listview);
		waitFor("the to-do list", () -> todo.getRefreshableView().getCount() > 0);
		ListView rows = todo.getRefreshableView();
		idle();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		final CreateOrderDetailActivity order = next(CreateOrderDetailActivity.class);
		// The order screen gets the chosen order as a serializable extra.
		String id = ((ZsBussOrder) order.getIntent().getSerializableExtra("orderObj")).getId();
		final JSONArray stored = server.store.find("orders", "id", id).getJSONArray("orderDetailList");
		final ListView list = order.findViewById(R.id.create_order_food_listview);
		// Waits until one row shows per stored item.
		waitFor("the order's items", () -> list.getChildCount() == stored.size());
		assertEquals(stored.getJSONObject(0).getString("name"), rowText(list, 0, R.id.order_detail_food_item_name));
		assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(R.id.order_detail_food_item_gallery)).getChildCount());

		String firstName = stored.getJSONObject(0).getString("name");
		String resId = stored.getJSONObject(0).getJSONArray("imageResList").getString(0);
		Dialog item = itemDialog(() -> list.performItemClick(list.getChildAt(0), 0, 0));
		// The edit dialog is prefilled with the stored count.
		assertEquals(stored.getJSONObject(0).getString("num"),
				((EditText) item.findViewById(R.id.order_list_item_count)).getText().toString());
		((EditText) item.findViewById(R.id.order_list_item_count)).setText("99");
		// Editing changes no item count.
		save(order, item, stored.size());
		click(order, R.id.title_right_ll);
		next(OrderManageActivity.class);

		JSONArray items = server.store.find("orders", "id", id).getJSONArray("orderDetailList");
		// The changed item is stored last in the order's item list.
		JSONObject changed = items.getJSONObject(items.size() - 1);
		assertEquals(firstName, changed.getString("name"));
		assertEquals("99", changed.getString("num"));
		// The item keeps its image, name and new count.
		assertEquals(resId, changed.getJSONArray("imageResList").getString(0));
		// The draft stays a draft, and no new order is created.
		assertEquals("0", server.store.find("orders", "id", id).getString("status"));
		assertEquals(orders, server.store.list("orders").size());
	}
}
