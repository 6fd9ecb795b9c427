/*
 * Keeps one process-wide list of open activities so that exit can finish them all at once.
 * Activities register with addActivity and leave with removeActivity.
 */
package com.garbedor.expiredfoodcommon.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时统一关闭
 */
public class ExitApp {

	private static ExitApp instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Created lazily on first use; synchronized so concurrent first calls get the same instance.
	 */
	public static synchronized ExitApp getInstance() {
		if (instance == null) {
			instance = new ExitApp();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Adding the same activity twice stores it twice, and one removeActivity drops only one
		// entry.
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭所有已记录的界面
	 */
	public void exit() {
		// Loops over a copy, so a removeActivity call during the loop cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
