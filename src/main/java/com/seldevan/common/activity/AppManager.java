/*
 * Keeps a process-wide list of live activities. BaseAct adds each one in onCreate and removes it
 * in onDestroy, so every open screen can be finished at once or the app shut down.
 */
package com.seldevan.common.activity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈管理: BaseAct 创建时入栈, 销毁时出栈.
 */
public final class AppManager {
	private static AppManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束栈中所有界面 */
	public void finishAllActivity() {
		// Loops over a copy so removeActivity can change the list while finish() runs without
		// breaking the iteration. Clearing afterwards empties the list before each onDestroy
		// arrives, and those later removeActivity calls then find nothing to remove.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}

	/** 退出应用 */
	public void AppExit(Context context) {
		finishAllActivity();
		// The process is ended only after every listed screen has been told to finish.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
