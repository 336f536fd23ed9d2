/*
 * Immutable pair of an account and its password, the password still encoded as stored in
 * login_history.
 */
package com.daldara.game.sdk.data.bean;

/**
 * 记住的账号；密码以设备 id 为密钥编码保存
 */
public class LoginHistory {

	private String mAccount;
	private String mPassword;

	public LoginHistory(String account, String password) {
		mAccount = account;
		mPassword = password;
	}

	public String getAccount() {
		return mAccount;
	}

	public String getPassword() {
		return mPassword;
	}
}
