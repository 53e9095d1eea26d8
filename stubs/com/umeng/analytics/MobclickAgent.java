package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service: page and session events are accepted and dropped.
 */
public class MobclickAgent {
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
