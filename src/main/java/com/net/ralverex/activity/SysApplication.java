package com.net.sordy.activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps the list of the app's open activities (MainActivity, ModifyPwd add themselves). Held
 * weakly, so a finished activity is not kept alive by the list.
 */
public class SysApplication {

	private static SysApplication instance;

	private final List<WeakReference<Activity>> activities = new LinkedList<WeakReference<Activity>>();

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext();) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}
}
