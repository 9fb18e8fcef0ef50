/*
 * Tracks activities in a static list so finishAll can finish each of them and then end the process
 * one second later. The exit goes through a handler bound to the thread that first loaded the
 * class. finishAll leaves the list as it is, and only removeActivity shrinks it.
 */
package com.alsano.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

	@SuppressLint("HandlerLeak")
	private static Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			System.exit(0);
		}
	};

	/**
	 * Created on the first addActivity call and null until then, which the other methods treat as
	 * empty.
	 */
	private static List<Activity> activities;

	public static void finishAll() {
		if (activities == null) {
			return;
		}

		for (Activity activity : activities) {
			activity.finish();
		}

		// 延时1秒后退出进程
		exitHandler.sendEmptyMessageDelayed(0, 1000);
	}

	public static void addActivity(Activity activity) {
		if (activities == null) {
			activities = new ArrayList<Activity>();
		}

		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		if (activities == null || activities.isEmpty()) {
			return;
		}
		if (activities.contains(activity)) {
			activities.remove(activity);
		}
	}

}
