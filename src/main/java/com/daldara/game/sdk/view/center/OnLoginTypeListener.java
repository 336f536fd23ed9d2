/*
 * SDKActivity shows the login screen for any code other than 1, 2 or 4.
 */
package com.daldara.game.sdk.view.center;

/**
 * 切换界面：1 一键注册，2 手机注册，3 返回账号登录，4 账号注册
 */
public interface OnLoginTypeListener {

	void onLoginClickListener(int type);
}
