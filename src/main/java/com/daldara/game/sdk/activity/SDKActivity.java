/*
 * Picks its content from the launching Intent: a url extra shows that page in a bare WebView, and
 * otherwise the login centre opens. Login screens get this activity as all their listeners, so
 * they switch screens through onLoginClickListener. Every successful login or registration ends in
 * onLoginSuccess, which returns the server's result to the caller.
 */
package com.daldara.game.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;

import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.view.center.OnLoginTypeListener;
import com.daldara.game.sdk.view.center.PhoneLoginView;
import com.daldara.game.sdk.view.center.UserLoginView;
import com.daldara.game.sdk.view.center.UserNameRegisterView;

import java.security.SecureRandom;
import java.util.Map;

/**
 * SDK 的入口：登录中心，或（带 url 时）显示网页
 */
public class SDKActivity extends Activity implements OnLoginTypeListener, UserLoginView.OnLoginSuccessListener,
		PhoneLoginView.OnLoginSuccessListener, UserNameRegisterView.OnLoginSuccessListener {

	private static final String EXTRA_URL = "url";

	/** 打开网页，如忘记密码 */
	public static void loadUrl(Activity activity, String url) {
		activity.startActivity(new Intent(activity, SDKActivity.class).putExtra(EXTRA_URL, url));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before any screen is built, since views find ids through UtilResources;
		// the application context keeps the static field from holding this activity.
		UtilResources.setContext(getApplicationContext());
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			WebView webView = new WebView(this);
			webView.loadUrl(url);
			setContentView(webView);
		} else {
			// 3 is not matched below, so it falls to the login screen.
			onLoginClickListener(3);
		}
	}

	@Override
	public void onLoginClickListener(int type) {
		if (type == 2) {
			setContentView(new PhoneLoginView(this, this, this));
		} else if (type == 1 || type == 4) {
			setContentView(new UserNameRegisterView(this, this, this));
			if (type == 1) {
				// 一键注册：生成账号和密码
				SecureRandom random = new SecureRandom();
				// %08x prints all 32 bits of nextInt, sign included, so a negative draw still
				// gives 8 hex digits: -1 gives ffffffff.
				String password = String.format("%08x", random.nextInt());
				// The bound keeps the number to at most 8 digits, zero-padded: 42 gives
				// br00000042.
				setText("br_userRegisterAccount", String.format("br%08d", random.nextInt(100000000)));
				setText("br_userRegisterPassword", password);
				setText("br_userRegisterPassword2", password);
			}
		} else {
			setContentView(new UserLoginView(this, this, this));
		}
	}

	private void setText(String idName, String text) {
		((EditText) findViewById(UtilResources.getId(idName))).setText(text);
	}

	/** 登录/注册成功：记住账号，把结果交还游戏 */
	@Override
	public void onLoginSuccess(Map<String, Object> result, String password) {
		String userName = String.valueOf(result.get("userName"));
		// The password is encoded with this device's id as key, and SelectHistoriesUserDialog
		// decodes it with the same id.
		new LoginHistoryService(this).save(userName, new MD5Encode().authEncode(password, Utils.getInstance().getDeviceId(this)));
		Intent data = new Intent();
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			data.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
