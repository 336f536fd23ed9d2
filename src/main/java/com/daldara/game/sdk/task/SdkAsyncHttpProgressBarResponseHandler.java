/*
 * Base callback for TwitterRestClient.post, which runs onFinish and then onSuccess or onFailure on
 * the main thread; subclasses supply onSuccess.
 */
package com.daldara.game.sdk.task;

import android.app.Activity;

import com.daldara.game.sdk.util.Utils;

import java.util.Map;

/**
 * 请求结果的回调（主线程）：先关闭进度框，失败时提示
 */
public abstract class SdkAsyncHttpProgressBarResponseHandler {

	private Activity mActivity;

	public SdkAsyncHttpProgressBarResponseHandler(Activity activity) {
		mActivity = activity;
	}

	public abstract void onSuccess(int statusCode, Map<String, String> headers, byte[] responseBody);

	public void onFinish() {
		// Dismisses the dialog last opened by Utils.showProgress, if there is one.
		Utils.getInstance().hideProgress();
	}

	public void onFailure(Exception error) {
		Utils.getInstance().toast(mActivity, "网络连接失败，请重试");
	}
}
