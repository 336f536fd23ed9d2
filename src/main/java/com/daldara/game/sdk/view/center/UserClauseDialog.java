/*
 * A dialog titled by the caller whose content is a WebView that loads the URL at once; the caller
 * still has to call show.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

/**
 * 协议、政策等条款页面
 */
public class UserClauseDialog extends Dialog {

	public UserClauseDialog(Activity activity, String title, String url) {
		super(activity);
		setTitle(title);
		WebView webView = new WebView(activity);
		webView.loadUrl(url);
		setContentView(webView);
	}
}
