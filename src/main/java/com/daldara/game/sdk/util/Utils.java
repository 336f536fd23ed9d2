/*
 * Shared UI helpers behind one instance. Each format* and checkNet method tests one rule, toasts
 * its message when the rule fails and returns the result, so when chained with && they stop at the
 * first failure with a single toast. The instance also tracks the one progress dialog that
 * showProgress opens and hideProgress closes.
 */
package com.daldara.game.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

public class Utils {

	private static final Utils mInstance = new Utils();
	/**
	 * Holds only the latest dialog, and is null once that dialog is hidden.
	 */
	private ProgressDialog mProgress;

	public static Utils getInstance() {
		return mInstance;
	}

	public boolean checkNet(Activity activity) {
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A network that exists but is not connected also fails.
		return check(activity, info != null && info.isConnected(), "网络不可用，请检查网络设置");
	}

	public boolean formatPhone(Activity activity, String phone) {
		// A 1 followed by 10 digits: 13800138000 passes, 1380013800 fails.
		return check(activity, phone.matches("1\\d{10}"), "请输入正确的手机号码");
	}

	public boolean formatPhoneCode(Activity activity, String code) {
		return check(activity, code.matches("\\d{6}"), "请输入6位验证码");
	}

	public boolean formatPhonePassword(Activity activity, String password) {
		return check(activity, password.matches("[a-zA-Z0-9]{6,20}"), "密码须为6-20位字母或数字");
	}

	public boolean formatUser(Activity activity, String account) {
		return check(activity, !account.isEmpty(), "请输入账号");
	}

	public boolean formatPass(Activity activity, String password) {
		return check(activity, !password.isEmpty(), "请输入密码");
	}

	public boolean formatUserName(Activity activity, String userName) {
		// A letter, then 5 to 19 letters or digits, so 6 to 20 characters in all: player01 passes,
		// 1player fails.
		return check(activity, userName.matches("[a-zA-Z][a-zA-Z0-9]{5,19}"), "账号须为6-20位字母或数字，并以字母开头");
	}

	public boolean formatRePassword(Activity activity, String password, String rePassword) {
		return check(activity, password.equals(rePassword), "两次输入的密码不一致");
	}

	/** 不合格时提示原因 */
	private boolean check(Activity activity, boolean ok, String msg) {
		if (!ok) {
			toast(activity, msg);
		}
		return ok;
	}

	public void toast(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgress(Activity activity, String msg) {
		mProgress = ProgressDialog.show(activity, null, msg);
	}

	public void hideProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	public String getDeviceId(Context context) {
		// ANDROID_ID, which is also the key for encoding remembered passwords.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
