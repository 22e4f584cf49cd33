package com.evroren.www.util;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;

import com.evroren.www.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The Application named in the manifest. It points Calligraphy at the app's fontPath attribute and
 * keeps the open screens, so that one call can close them all (a reconnect or a language change).
 */
public class CalligraphyApplication extends Application {
	private static CalligraphyApplication instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	public static CalligraphyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CalligraphyConfig.initDefault(R.attr.fontPath);
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void finishActivity(Activity activity) {
		activityList.remove(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
