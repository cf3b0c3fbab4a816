/*
 * The single instance is created lazily on the first getInstance call. Both methods are
 * synchronized, so concurrent first calls still get one instance and additions to the list do not
 * interleave.
 */
package com.net.sordy.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/** Keeps the list of the app's activities; each screen adds itself when it is created. */
public class SysApplication {

	private static SysApplication instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}
}
