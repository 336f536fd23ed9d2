/*
 * Looks up resource ids by name and type in the package of a static Context; setContext must run
 * before any lookup, or mContext is null.
 */
package com.daldara.game.common.util;

import android.content.Context;

/**
 * 按名称查找资源 id，上下文由 SDKActivity 启动时传入
 */
public class UtilResources {

	private static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
	}

	public static int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getId(String name) {
		return getIdentifier(name, "id");
	}

	public static int getDrawableId(String name) {
		return getIdentifier(name, "drawable");
	}

	public static int getStringId(String name) {
		return getIdentifier(name, "string");
	}

	public static String getString(String name) {
		return mContext.getString(getStringId(name));
	}

	private static int getIdentifier(String name, String type) {
		// getIdentifier returns 0 for an unknown name, and getString then fails on id 0.
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
