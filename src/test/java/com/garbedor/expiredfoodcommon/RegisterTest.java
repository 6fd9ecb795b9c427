package com.garbedor.expiredfoodcommon;

import static com.garbedor.expiredfoodcommon.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private static final String PHONE = "13912345678";
	private StubServer server;
	private LoginActivity login;
	private RegesiterActivity register;

	@Before
	public void setUp() throws Exception {
		server = server();
		SMSSDK.unregisterAllEventHandler();// as in a fresh process: no handler of an earlier test's screen
		launch();
		login = next(LoginActivity.class);
		click(login, R.id.reggister);
		register = next(RegesiterActivity.class);
	}

	/**
	 * Takes the screen's window away, as Android does when a screen goes. The code countdown runs on for a minute and
	 * would otherwise lay the screen out while Robolectric sets up a later test.
	 */
	@After
	public void tearDown() {
		register.getWindowManager().removeViewImmediate(register.getWindow().getDecorView());
	}

	/** Asks for a code for the phone number; returns the code the SMS stand-in issued. */
	private String getCode(String phone) throws Exception {
		type(register, R.id.loginname, phone);
		click(register, R.id.yzm_code);
		waitForToast("验证码发送成功！");
		return SMSSDK.lastCode(phone);
	}

	private void submit(String code) {
		type(register, R.id.yzm, code);
		type(register, R.id.password, "abc123");
		click(register, R.id.regesiter_bt);
	}

	@Test
	public void aNewNumberRegistersAndTheNewUserLogsIn() throws Exception {
		submit(getCode(PHONE));
		waitForToast("注册成功，请重新登录！");
		assertTrue(register.isFinishing());
		assertEquals("abc123", server.store.find("users", "username", PHONE).getString("password"));
		assertEquals(PHONE, text(login(login, PHONE, "abc123"), R.id.personInfo));
	}

	@Test
	public void anInvalidNumberAndAWrongCodeAreRefusedAndANewCodeRegistersOnce() throws Exception {
		type(register, R.id.loginname, "1391234567");
		click(register, R.id.yzm_code);
		waitForToast("手机号码输入有误！");
		assertNull(SMSSDK.lastCode("1391234567"));
		String code = getCode(PHONE);
		submit(code.equals("1000") ? "1001" : "1000");
		waitForToast("验证码验证失败！");
		code = getCode(PHONE);
		Thread.sleep(500);
		idle();
		assertNull(server.store.find("users", "username", PHONE));
		assertFalse(register.isFinishing());
		submit(code.equals("1000") ? "1001" : "1000");
		waitForToast("验证码验证失败！");
		submit(code);
		waitForToast("注册成功，请重新登录！");
		Thread.sleep(500);
		idle();
		assertFalse(ShadowToast.showedToast("该用户已经注册！"));
	}

	@Test
	public void aRegisteredNumberIsRefused() throws Exception {
		assertNotNull(server.store.find("users", "username", ENTERPRISE_USER));
		submit(getCode(ENTERPRISE_USER));
		waitForToast("该用户已经注册！");
		assertFalse(register.isFinishing());
	}
}
