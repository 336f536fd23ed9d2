/*
 * Drives SDKActivity under Robolectric through its screens, with a local HTTP account server
 * started for each test on the port of BASE; the br_user_url resource has to name that address for
 * requests to reach it. Network calls run on real background threads, so tests use await to let
 * them finish and post back to the main looper. Views are found by resource name through
 * UtilResources, which works once an activity's onCreate has set the context.
 */
package com.daldara.game.sdk.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.view.center.PhoneLoginView;
import com.daldara.game.sdk.view.center.UserLoginView;
import com.daldara.game.sdk.view.center.UserNameRegisterView;
import com.daldara.game.stubs.StubAccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** 每个用例从 SDKActivity 开始，账号服务器为 stubs/ 中的替身 */
@RunWith(RobolectricTestRunner.class)
public class SDKActivityTest {

	/** 设置 br_user_url */
	private static final String BASE = "http://127.0.0.1:18931";
	private StubAccountServer mServer;

	@Before
	public void setUp() throws Exception {
		// A fixed ANDROID_ID keeps the key for remembered passwords the same across all the
		// activities of one test.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
		// The port is taken from BASE, so client and server share one constant.
		mServer = new StubAccountServer(Uri.parse(BASE).getPort());
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void start() {
		SDKActivity activity = start(null);
		assertEquals("游戏登录中心", text(activity, "br_userLoginPlatform"));
		assertEquals("如遇问题请联系客服", text(activity, "br_userLoginTipMsg"));
		for (String name : new String[] { "br_userQuickRegister", "br_userPhoneRegister", "br_userAccountRegister" }) {
			// Index 1 of getCompoundDrawables is the top drawable, so each shortcut needs an icon
			// above its text.
			assertNotNull(((TextView) view(activity, name)).getCompoundDrawables()[1]);
		}
	}

	@Test
	public void codesSwitchScreens() {
		SDKActivity activity = start(null);
		click(activity, "br_userPhoneRegister");
		assertTrue(screen(activity) instanceof PhoneLoginView);
		click(activity, "br_includeTitleBack");
		assertTrue(screen(activity) instanceof UserLoginView);
		click(activity, "br_userAccountRegister");
		assertTrue(screen(activity) instanceof UserNameRegisterView);
		// On the register screen the title text, not the back button, is clicked to leave.
		click(activity, "br_includeTitleText");
		assertTrue(screen(activity) instanceof UserLoginView);
	}

	@Test
	public void quickRegisterFillsAccountNameRegister() {
		quickRegister();
	}

	@Test
	public void loginAndWrongPassword() {
		String[] account = quickRegister();
		SDKActivity activity = start(null);
		type(activity, "br_userLoginAccount", account[0]);
		type(activity, "br_userAccountPassword", account[1]);
		click(activity, "br_userAccountSubmit");
		assertEquals(account[0], awaitResult(activity));

		// The first login saved the account, so the second start prefills it and only a wrong
		// password is typed; the server's failure msg must then arrive as a toast, and the
		// activity must stay open.
		SDKActivity again = start(null);
		await(() -> text(again, "br_userLoginAccount").equals(account[0]));
		type(again, "br_userAccountPassword", "wrong11");
		click(again, "br_userAccountSubmit");
		await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void rememberedAccountsFillAndPick() {
		String[] first = quickRegister();
		String[] second = quickRegister();
		SDKActivity activity = start(null);
		// The newest registration, second, is prefilled together with its decoded password.
		await(() -> text(activity, "br_userLoginAccount").equals(second[0]));
		assertEquals(second[1], text(activity, "br_userAccountPassword"));
		ListView list = historyList(activity);
		assertEquals(2, list.getCount());
		// Position 1 is the older account, since history lists newest first; idle then runs the
		// message the dialog sent to fill the fields.
		list.performItemClick(null, 1, 1);
		shadowOf(getMainLooper()).idle();
		assertEquals(first[0], text(activity, "br_userLoginAccount"));
		assertEquals(first[1], text(activity, "br_userAccountPassword"));

		click(activity, "br_userAccountSubmit");
		awaitResult(activity);
		// Logging in as first moves it to the front, but the list keeps two rows because account
		// is the primary key.
		SDKActivity again = start(null);
		await(() -> text(again, "br_userLoginAccount").equals(first[0]));
		assertEquals(2, historyList(again).getCount());
	}

	@Test
	public void documentsOpenClauseDialog() {
		SDKActivity activity = start(null);
		// Expected URLs are built from BASE, so the clause URL resources must share that host and
		// port.
		assertClause(activity, "br_userLoginStatement", "网络游戏行业防沉迷自律公约", BASE + "/statement.html");
		click(activity, "br_userPhoneRegister");
		assertClause(activity, "br_phoneLoginProtocol", "用户注册服务协议", BASE + "/protocol.html");
		assertClause(activity, "br_phoneLoginPolicy", "隐私政策", BASE + "/policy.html");
		click(activity, "br_includeTitleBack");
		click(activity, "br_userAccountRegister");
		assertClause(activity, "br_userRegisterProtocol", "用户注册服务协议", BASE + "/protocol.html");
		assertClause(activity, "br_userRegisterPolicy", "隐私政策", BASE + "/policy.html");
	}

	@Test
	public void forgotPasswordOpensPage() {
		SDKActivity activity = start(null);
		click(activity, "br_userLoginForgot");
		// The forgot link starts another SDKActivity with a url extra; building that activity from
		// the captured Intent checks that it shows only the page.
		SDKActivity page = start(shadowOf(activity).getNextStartedActivity());
		assertEquals(BASE + "/forgot.html", shadowOf((WebView) screen(page)).getLastLoadedUrl());
	}

	@Test
	public void togglePasswordOnPhoneScreen() {
		SDKActivity activity = start(null);
		click(activity, "br_userPhoneRegister");
		EditText password = view(activity, "br_phoneLoginPassword");
		// One click shows the password in plain text, and a second click masks it again.
		click(activity, "br_phoneLoginSecrecy");
		assertTrue(view(activity, "br_phoneLoginSecrecy").isSelected());
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(activity, "br_phoneLoginSecrecy");
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void smsCodeCountdownAndPhoneRegister() {
		SDKActivity activity = start(null);
		click(activity, "br_userPhoneRegister");
		TextView send = view(activity, "br_verifyPhoneRequest");
		type(activity, "br_verifyPhoneAccount", "1380013800");
		// Ten digits keep sending disabled, and eleven enable it.
		assertFalse(send.isEnabled());
		type(activity, "br_verifyPhoneAccount", "13800138000");
		assertTrue(send.isEnabled());
		send.performClick();
		// The countdown starts only after the server replies, hence await; idleFor then moves the
		// looper clock 60 seconds, past the end of the countdown.
		await(() -> send.getText().toString().matches("\\d+秒后重试"));
		assertFalse(send.isEnabled());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", send.getText().toString());
		assertTrue(send.isEnabled());

		// getCode reads the code the server kept for this number, in place of an SMS.
		type(activity, "br_verifyPhoneNumber", mServer.getCode("13800138000"));
		type(activity, "br_phoneLoginPassword", "secret1");
		click(activity, "br_phoneLoginAgree");
		click(activity, "br_phoneLoginRegister");
		assertEquals("13800138000", awaitResult(activity));
	}

	@Test
	public void badInputToastsAndSendsNothing() {
		SDKActivity activity = start(null);
		// With every field empty, the account check fails first.
		click(activity, "br_userAccountSubmit");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		click(activity, "br_userAccountRegister");
		type(activity, "br_userRegisterAccount", "player01");
		type(activity, "br_userRegisterPassword", "secret1");
		type(activity, "br_userRegisterPassword2", "secret2");
		click(activity, "br_userRegisterAgree");
		click(activity, "br_userRegisterSubmit");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(activity, "br_userRegisterPassword2", "secret1");
		// The box was ticked before, so this second click unticks it and submit now stops at the
		// agreement check.
		click(activity, "br_userRegisterAgree");
		click(activity, "br_userRegisterSubmit");
		assertEquals("请仔细阅读并勾选注册协议和隐私政策", ShadowToast.getTextOfLatestToast());
		// No dialog at all means no progress dialog was opened, so no request was sent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void serverDownToastsAndClosesProgress() {
		// With nothing listening, the connection fails with an IOException, which drives
		// onFailure.
		mServer.stop();
		SDKActivity activity = start(null);
		type(activity, "br_userLoginAccount", "player01");
		type(activity, "br_userAccountPassword", "secret1");
		click(activity, "br_userAccountSubmit");
		await(() -> "网络连接失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog was opened and then dismissed by onFinish.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 一键注册并提交，返回生成的账号和密码 */
	private String[] quickRegister() {
		SDKActivity activity = start(null);
		click(activity, "br_userQuickRegister");
		// The fields are read before submit, since the activity finishes on success.
		String[] account = { text(activity, "br_userRegisterAccount"), text(activity, "br_userRegisterPassword") };
		assertEquals(account[1], text(activity, "br_userRegisterPassword2"));
		click(activity, "br_userRegisterAgree");
		click(activity, "br_userRegisterSubmit");
		assertEquals(account[0], awaitResult(activity));
		return account;
	}

	private SDKActivity start(Intent intent) {
		// setup runs the lifecycle through resume and visible; a null Intent opens the login
		// centre.
		return Robolectric.buildActivity(SDKActivity.class, intent).setup().get();
	}

	private <T extends View> T view(Activity activity, String name) {
		return activity.findViewById(UtilResources.getId(name));
	}

	private View screen(Activity activity) {
		// The first child of the content frame is the view that setContentView last set.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private String text(Activity activity, String name) {
		return ((TextView) view(activity, name)).getText().toString();
	}

	private void type(Activity activity, String name, String text) {
		((EditText) view(activity, name)).setText(text);
	}

	private void click(Activity activity, String name) {
		view(activity, name).performClick();
	}

	private ListView historyList(Activity activity) {
		click(activity, "br_userAccountArrow");
		// The arrow opens a dialog whose only content child is the account list.
		return (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	private void assertClause(Activity activity, String name, String title, String url) {
		click(activity, name);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(dialog).getTitle());
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		dialog.dismiss();
	}

	private String awaitResult(Activity activity) {
		await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// userName is one of the server fields that onLoginSuccess copied into the result as
		// strings.
		return shadowOf(activity).getResultIntent().getStringExtra("userName");
	}

	/** 主线程空转直到条件成立，最多 10 秒 */
	private void await(BooleanSupplier done) {
		// Each pass sleeps 20 ms so background threads can run, then idles the main looper so
		// their posted callbacks execute; the deadline fails the test instead of letting it hang.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("等待超时", System.currentTimeMillis() < end);
			LockSupport.parkNanos(20000000);
			shadowOf(getMainLooper()).idle();
		}
	}
}
