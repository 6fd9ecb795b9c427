/*
 * Robolectric tests of logging in, both on the login screen and from the splash with a saved user,
 * against the stub server. Some tests wrap or replace the server's URL_LOGIN handler to change or
 * refuse answers, and put the real one back in finally so later tests log in normally. Others
 * change the stored user's role or password after a login, so the splash's automatic login meets
 * the changed data.
 */
package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.garbedor.expiredfoodcommon.activity.PublicActivity;
import com.garbedor.expiredfoodcommon.model.User;
import com.garbedor.expiredfoodcommon.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@Test
	public void enterpriseAndHeadOfficeUsersReachThePublicScreenWithTheirName() throws Exception {
		assertEquals(ENTERPRISE_USER, text(login(ENTERPRISE_USER, PASSWORD), R.id.personInfo));
		// The second login needs a fresh login screen, started directly.
		LoginActivity again = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		assertEquals(HEAD_OFFICE_USER, text(login(again, HEAD_OFFICE_USER, PASSWORD), R.id.personInfo));
	}

	@Test
	public void wrongPasswordUnknownUserAndOtherRolesAreRefused() throws Exception {
		launch();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.loginname, ENTERPRISE_USER);
		// Refused for the wrong password first; next the unknown name, with the password still
		// wrong; then the driver account with the right password, refused for its role.
		type(login, R.id.password, "654321");
		click(login, R.id.login_bt);
		waitForToast("您输入的密码不正确！");
		type(login, R.id.loginname, "13899999999");
		click(login, R.id.login_bt);
		waitForToast("您输入的用户不存在！");
		type(login, R.id.loginname, DRIVER_USER);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login_bt);
		waitForToast("用户名不正确！");
		// No refusal starts another screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void savedUserLogsInFromTheSplash() throws Exception {
		login(ENTERPRISE_USER, PASSWORD);
		User saved = (User) PreferenceUtil.getObject(RuntimeEnvironment.getApplication(), "currentuser", new User());
		// The saved user's password is not kept as typed.
		assertNotEquals(PASSWORD, saved.getUserPsd());
		Activity splash = launch();
		assertEquals(ENTERPRISE_USER, text(next(PublicActivity.class), R.id.personInfo));
		// Once the public screen is up, the splash closes.
		waitFor("the splash to close", splash::isFinishing);
	}

	@Test
	public void userDataWithoutAGroupLogsInOnTheLoginScreenAndTheSplash() throws Exception {
		final StubServer.Api realLogin = server.api("URL_LOGIN");
		server.on("URL_LOGIN", new StubServer.Api() {
			public JSONObject answer(JSONObject request) throws Exception {
				JSONObject answer = realLogin.answer(request);
				// Removes the group from the login data; logging in on the login screen and from
				// the splash must still succeed.
				answer.getJSONObject("data").remove("group");
				return answer;
			}
		});
		try {
			login(ENTERPRISE_USER, PASSWORD);
			launch();
			assertEquals(ENTERPRISE_USER, text(next(PublicActivity.class), R.id.personInfo));
		} finally {
			server.on("URL_LOGIN", realLogin);
		}
	}

	@Test
	public void splashSendsASavedUserOfAnotherOrNoRoleToTheLoginScreen() throws Exception {
		login(ENTERPRISE_USER, PASSWORD);
		// Role "5" is refused with the role toast; role "0" gets the generic failure toast; both
		// end on the login screen.
		server.store.find("users", "username", ENTERPRISE_USER).put("roleId", "5");
		launch();
		waitForToast("用户名不正确！");
		next(LoginActivity.class);
		server.store.find("users", "username", ENTERPRISE_USER).put("roleId", "0");
		launch();
		waitForToast("获取用户信息失败！，请检查后重试");
		next(LoginActivity.class);
	}

	@Test
	public void savedUserWhosePasswordChangedEndsOnTheLoginScreen() throws Exception {
		login(ENTERPRISE_USER, PASSWORD);
		// A changed password makes the splash's saved login fail with the wrong-password toast.
		server.store.find("users", "username", ENTERPRISE_USER).put("password", "changed");
		launch();
		waitForToast("您输入的密码不正确！");
		next(LoginActivity.class);
	}

	@Test
	public void splashGoesToTheLoginScreenOnAnyOtherRefusal() throws Exception {
		login(ENTERPRISE_USER, PASSWORD);
		StubServer.Api realLogin = server.api("URL_LOGIN");
		server.on("URL_LOGIN", new StubServer.Api() {
			public JSONObject answer(JSONObject request) {
				// Any other failure code from the server gives the generic failure toast.
				return Store.fail("1003", "账号已停用");
			}
		});
		try {
			launch();
			waitForToast("获取用户信息失败！，请检查后重试");
			next(LoginActivity.class);
		} finally {
			server.on("URL_LOGIN", realLogin);
		}
	}
}
