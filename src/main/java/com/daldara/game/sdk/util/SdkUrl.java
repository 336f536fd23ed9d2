/*
 * Builds account-server URLs by plain concatenation; no slash is added between the base and the
 * path.
 */
package com.daldara.game.sdk.util;

import com.daldara.game.common.util.UtilResources;

public class SdkUrl {

	/** 账号服务器地址（设置 br_user_url）加上路径 */
	public static String getNewUserUrl(String path) {
		return UtilResources.getString("br_user_url") + path;
	}
}
