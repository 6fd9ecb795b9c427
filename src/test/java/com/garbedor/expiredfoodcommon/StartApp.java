package com.garbedor.expiredfoodcommon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with Robolectric as the host: its launcher activity, then each screen the app
 * goes on to, until nothing new starts for five seconds of the app's clock. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = TestSupport.launch();
		System.out.println("Started: " + screen.getClass().getSimpleName());
		for (int quiet = 0; quiet < 50; quiet++) {
			TestSupport.idle();
			Thread.sleep(20);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				screen = TestSupport.start(next);
				quiet = 0;
			}
		}
		System.out.println("Reached: " + screen.getClass().getSimpleName());
	}
}
