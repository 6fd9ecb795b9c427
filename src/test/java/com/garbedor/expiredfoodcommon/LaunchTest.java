/*
 * Robolectric tests of start-up with no saved user: the splash leads to the login screen. That
 * screen refuses an empty name, then an empty password, before any request is sent, and it links
 * to registration.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchWithNoSavedUserShowsTheSplashThenTheLoginScreen() throws Exception {
		Activity splash = launch();
		assertTrue(splash instanceof LoadingActivity);
		next(LoginActivity.class);
	}

	@Test
	public void emptyNameThenEmptyPasswordAreRefusedWithoutSending() throws Exception {
		launch();
		LoginActivity login = next(LoginActivity.class);
		click(login, R.id.login_bt);
		waitForToast("用户名不能为空");
		// With a name typed, the refusal moves on to the missing password.
		type(login, R.id.loginname, ENTERPRISE_USER);
		click(login, R.id.login_bt);
		waitForToast("密码不能为空");
		// the wait dialog shows only once a request goes out
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void registerLinkOpensTheRegisterScreen() throws Exception {
		launch();
		click(next(LoginActivity.class), R.id.reggister);
		next(RegesiterActivity.class);
	}
}
