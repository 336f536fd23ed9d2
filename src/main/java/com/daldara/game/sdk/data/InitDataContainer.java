/*
 * Reads each SDK setting from the string resource of that name on every call, with no caching.
 * UtilResources must already hold a context, which SDKActivity.onCreate sets, and a missing
 * resource makes getString fail on id 0.
 */
package com.daldara.game.sdk.data;

import com.daldara.game.common.util.UtilResources;

/**
 * SDK 的设置，取自字符串资源
 */
public class InitDataContainer {

	private static final InitDataContainer mInstance = new InitDataContainer();

	public static InitDataContainer getInstance() {
		return mInstance;
	}

	public String getSdkTitle() {
		return UtilResources.getString("br_sdk_title");
	}

	public String getLoginFbTips() {
		return UtilResources.getString("br_login_fb_tips");
	}

	public String getStatementUrl() {
		return UtilResources.getString("br_statement_url");
	}

	public String getLoginProtocolUrl() {
		return UtilResources.getString("br_login_protocol_url");
	}

	public String getLoginPolicyUrl() {
		return UtilResources.getString("br_login_policy_url");
	}

	public String getForgotPwdUrl() {
		return UtilResources.getString("br_forgot_pwd_url");
	}
}
