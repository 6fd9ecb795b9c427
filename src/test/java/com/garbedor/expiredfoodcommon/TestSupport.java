package com.garbedor.expiredfoodcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garbedor.expiredfoodcommon.util.SystemHelper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the tests share: the server stand-in, the app's start as Android does it, and waiting for answers.
 */
public class TestSupport {

	/** Seeded users (stubs/server/data.json). */
	public static final String ENTERPRISE_USER = "13800000001", HEAD_OFFICE_USER = "13800000002",
			DRIVER_USER = "13800000003", PASSWORD = "123456";

	/** Starts the server stand-in (once) with fresh data and forgets the last session's user. */
	public static StubServer server() throws Exception {
		StubServer server = StubServer.start();
		server.store.reset();
		SystemHelper.currentUser = null;
		return server;
	}

	/** Starts the app at its launcher activity, as the launcher does, and lets the splash run. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(main);
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the next activity the app starts, then starts it; fails if it isn't of the class expected. */
	public static <T extends Activity> T next(final Class<T> expected) throws Exception {
		Intent started = nextIntent();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return start(started);
	}

	/** Waits for the next intent the app starts an activity with. */
	public static Intent nextIntent() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor("an activity to start", new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Logs in through the app's start and login screen; returns the screen login leads to. */
	public static Activity login(String user, String password) throws Exception {
		launch();
		return login(next(LoginActivity.class), user, password);
	}

	/** Logs in on a login screen; returns the screen login leads to. */
	public static Activity login(LoginActivity login, String user, String password) throws Exception {
		type(login, R.id.loginname, user);
		type(login, R.id.password, password);
		click(login, R.id.login_bt);
		return next(com.garbedor.expiredfoodcommon.activity.PublicActivity.class);
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
		idle();
	}

	/** Runs what is due on the main thread, letting the clock move on a little. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Idles the main thread until the condition holds; fails after 10 seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for a toast with this text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Holds once the dialog shown last is closed. */
	public static Callable<Boolean> dialogClosed() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		};
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
