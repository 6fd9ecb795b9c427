/*
 * Robolectric tests of the settings screen reached from the public screen's account link: the
 * about page, feedback, cache clearing, the version check and logout. Each test resets the
 * StubServer store, and settings() then logs in and opens the screen. Confirmation dialogs go
 * through confirm(), which waits for an AlertDialog with the exact message, presses its positive
 * button and resets ShadowAlertDialog. Tests that need other server answers edit server.store.data
 * before clicking.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.garbedor.expiredfoodcommon.activity.AboutUsActivity;
import com.garbedor.expiredfoodcommon.activity.SettingActivity;
import com.garbedor.expiredfoodcommon.activity.SuggestionActivity;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;
import com.garbedor.expiredfoodcommon.util.StringUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/** From the app's start: log in, then the account link of the public screen. */
	static SettingActivity settings() throws Exception {
		// login returns the public screen; next() asserts that the account link started
		// SettingActivity.
		click(login(ENTERPRISE_USER, PASSWORD), R.id.tv_account);
		return next(SettingActivity.class);
	}

	/** Waits for a dialog with this message and confirms it. */
	static void confirm(final String message) throws Exception {
		// The null check comes first because no dialog may be shown yet; String.valueOf turns the
		// CharSequence message into a comparable String.
		waitFor("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Forgetting the dialog makes a later confirm wait for a new one instead of matching this
		// one again.
		ShadowAlertDialog.reset();
		idle();
	}

	@Test
	public void aboutUsLoadsThePageTheServerServes() throws Exception {
		click(settings(), R.id.setting_about_us);
		AboutUsActivity about = next(AboutUsActivity.class);
		String url = shadowOf((WebView) about.findViewById(R.id.about_us_web)).getLastLoadedUrl();
		// store.url builds the full address on the StubServer, so the WebView must load exactly
		// that page.
		assertEquals(server.store.url("/FoodManageSys/pages/bussiness/mobileView/aboutUs.html"), url);
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(page, page.contains(server.store.data.getJSONObject("app").getString("about")));
	}

	@Test
	public void feedbackNeedsATextThenClosesWithItsToast() throws Exception {
		click(settings(), R.id.setting_suggestions);
		SuggestionActivity suggestion = next(SuggestionActivity.class);
		// With the text box empty, submitting must only show a toast and leave the screen open.
		click(suggestion, R.id.title_right_ll);
		waitForToast("请填写您的意见！");
		assertFalse(suggestion.isFinishing());
		type(suggestion, R.id.activity_suggestion_et, "收运车辆能否周六上门");
		click(suggestion, R.id.title_right_ll);
		waitForToast("意见反馈成功！");
		assertTrue(suggestion.isFinishing());
	}

	@Test
	public void clearCacheDeletesTheCacheAndShowsWhatIsLeft() throws Exception {
		SettingActivity settings = settings();
		// A 2048-byte file in a subfolder checks that clearing deletes nested files and that the
		// size label is recomputed, down to 0B.
		File cached = new File(new File(settings.getCacheDir(), "images"), "a.jpg");
		cached.getParentFile().mkdirs();
		java.nio.file.Files.write(cached.toPath(), new byte[2048]);
		click(settings, R.id.setting_clear_cache);
		confirm("确定清除缓存吗？");
		assertFalse(cached.exists());
		assertEquals("0B", text(settings, R.id.setting_cache_num));
	}

	@Test
	public void sameVersionShowsTheLatestVersionDialog() throws Exception {
		// The test relies on version "1" matching the installed app, so the check reports no
		// update.
		server.store.data.getJSONObject("app").put("version", "1");
		click(settings(), R.id.setting_update);
		confirm("当前版本已经是最新版本，不需要更新!");
	}

	@Test
	public void otherVersionDownloadsThePackageWhichTheSignatureCheckRefuses() throws Exception {
		SettingActivity settings = settings();
		// With the seeded server version, the check offers an update; after confirming, the
		// downloaded package fails verification, leaving no file and no installer activity.
		click(settings, R.id.setting_update);
		confirm("有新版本,请更新!");
		waitForToast("安装包校验失败，请稍后重试！");
		assertFalse(StringUtil.getMobilePath(settings, "expiredFood.apk").exists());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void logoutClearsTheSavedUserAndTheNextLaunchAsksToLogIn() throws Exception {
		SettingActivity settings = settings();
		click(settings, R.id.setting_exit);
		confirm("确定退出吗？");
		next(LoginActivity.class);
		assertTrue(settings.isFinishing());
		// Logout leaves a saved User object whose user name is null.
		assertNull(((User) PreferenceUtil.getObject(settings, "currentuser", null)).getUserName());
		// A fresh launch must route to login again, since no user is kept.
		launch();
		next(LoginActivity.class);
	}
}
