/*
 * Adds the device id under deviceId to the given map itself and returns that same map, replacing
 * any earlier deviceId.
 */
package com.daldara.game.sdk.task;

import android.app.Activity;

import com.daldara.game.sdk.util.Utils;

import java.util.Map;

/**
 * 在请求参数中加入 SDK 的公共参数
 */
public class NewFetchSdkUrlParams {

	private Activity mActivity;

	public NewFetchSdkUrlParams(Activity activity) {
		mActivity = activity;
	}

	public Map<String, String> fetchParams(Map<String, String> params) {
		params.put("deviceId", Utils.getInstance().getDeviceId(mActivity));
		return params;
	}
}
