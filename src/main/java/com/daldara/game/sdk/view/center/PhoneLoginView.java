/*
 * A phone-number registration form built as a FrameLayout. Typing exactly 11 characters into the
 * phone field enables the code button. getPhoneSms then posts the number and, if the reply has
 * status 1, starts a 60-second countdown that keeps the button disabled. phoneRegister checks the
 * inputs and the consent box, then posts the phone number, the code and an encoded password. On
 * status 1 it passes the reply map and the plain password to OnLoginSuccessListener. Every view
 * field is bound in initViews, which the constructor calls, so the handlers rely on it having run.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机号注册视图
 * 
 */
public class PhoneLoginView extends FrameLayout implements View.OnClickListener {

	// 返回按钮
	private ImageView ivBack, ivShowOrHidePassword;
	// 标题
	private TextView tvTitle, loginProtocol, loginPolicy;
	/**
	 * Used as the context for inflating the layout, showing dialogs, toasts and progress, and
	 * building request parameters.
	 */
	private Activity mActivity;
	private EditText editPhone, editVerifyCode, mEdtPhonePassword;// 手机号，验证码
	private Button btnSendVerifyCode, btnRegister;// 发送验证码按钮,注册
	private OnLoginTypeListener mLoginTypeListener;
	private JsonObjectCoder mJsonObjectCoder;
	private MD5Encode mMd5Encode;
	private OnLoginSuccessListener mLoginSuccessListener;
	private CheckBox loginAgree;

	/**
	 * The listeners and coders are stored before initViews, so they are set before any click or
	 * response handler can run.
	 */
	public PhoneLoginView(Activity activity,OnLoginTypeListener onLoginTypeListener, OnLoginSuccessListener onLoginSuccessListener) {
		super(activity);
		mActivity = activity;
		mLoginTypeListener = onLoginTypeListener;
		mLoginSuccessListener = onLoginSuccessListener;
		mJsonObjectCoder = new JsonObjectCoder();
		mMd5Encode = new MD5Encode();
		initViews();
	}

	/**
	 * 初始化视图
	 */
	public void initViews() {
		// Attaches the layout to this view, so the findViewById lookups below search it;
		// UtilResources resolves each id from its resource name.
		inflate(mActivity, UtilResources.getLayoutId("br_phone_login"), this);
		// 返回按钮
		ivBack = findViewById(UtilResources.getId("br_includeTitleBack"));
		ivBack.setOnClickListener(this);
		// 标题
		tvTitle = findViewById(UtilResources.getId("br_includeTitleText"));
		tvTitle.setText("手机注册");
		tvTitle.setOnClickListener(this);
		// 手机号
		editPhone = findViewById(UtilResources.getId("br_verifyPhoneAccount"));
		editPhone.addTextChangedListener(phoneWatcher);
		// 验证码
		editVerifyCode = findViewById(UtilResources.getId("br_verifyPhoneNumber"));
		// 发送验证码
		btnSendVerifyCode = findViewById(UtilResources.getId("br_verifyPhoneRequest"));
		// Stays disabled until phoneWatcher counts exactly 11 characters.
		btnSendVerifyCode.setEnabled(false);// 需要先输入手机号
		btnSendVerifyCode.setOnClickListener(this);// 发送验证码按钮
		// 输入密码
		mEdtPhonePassword = findViewById(UtilResources.getId("br_phoneLoginPassword"));
		// 密码显示或隐藏
		ivShowOrHidePassword = findViewById(UtilResources.getId("br_phoneLoginSecrecy"));
		ivShowOrHidePassword.setOnClickListener(this);
		// 注册按钮
		btnRegister = findViewById(UtilResources.getId("br_phoneLoginRegister"));
		btnRegister.setOnClickListener(this);
		// 注册协议
		loginProtocol = findViewById(UtilResources.getId("br_phoneLoginProtocol"));
		loginProtocol.setOnClickListener(this);
		// 隐私政策
		loginPolicy = findViewById(UtilResources.getId("br_phoneLoginPolicy"));
		loginPolicy.setOnClickListener(this);
		// 协议和政策选择框
		loginAgree = findViewById(UtilResources.getId("br_phoneLoginAgree"));
	}

	@Override
	public void onClick(View view) {
		// Both the back icon and the title send the same code, 3, to the login-type listener.
		if (view == ivBack || view == tvTitle) {
			mLoginTypeListener.onLoginClickListener(3);
		} else if (view == btnSendVerifyCode) {
			// 发送短信
			getPhoneSms();
		} else if (view == ivShowOrHidePassword) {
			// The icon's selected state records whether the password is visible. The first tap
			// selects it and switches to plain text; the next tap deselects it and masks the text
			// again.
			if (ivShowOrHidePassword.isSelected()) {
				ivShowOrHidePassword.setSelected(false);
				mEdtPhonePassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				ivShowOrHidePassword.setSelected(true);
				mEdtPhonePassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
		} else if(view==btnRegister){
			//手机号注册
			phoneRegister();
		}else if(view==loginProtocol){
			//注册协议
			new UserClauseDialog(mActivity,"用户注册服务协议",InitDataContainer.getInstance().getLoginProtocolUrl()).show();
		}else if(view==loginPolicy){
			//隐私政策
			new UserClauseDialog(mActivity,"隐私政策",InitDataContainer.getInstance().getLoginPolicyUrl()).show();
		}
	}
	
	/**
     * 输入框内容监听，手机号码满11位时才可发送验证码
     */
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Reads the field, not s, and checks only the length: 10 or 12 characters disable the
		// button, 11 enables it. An edit during the countdown may re-enable the button, but the
		// next onTick disables it again within a second.
		@Override
		public void afterTextChanged(Editable s) {
			if (editPhone.getText().toString().length() == 11) {
				btnSendVerifyCode.setEnabled(true);
			} else {
				btnSendVerifyCode.setEnabled(false);
			}
		}
	};

	/**
	 * 获取手机验证码
	 */
	private void getPhoneSms() {
		// 获取手机号码
		String phoneText = editPhone.getText().toString();
		// Each check that returns false ends the method before any progress is shown or any
		// request is sent.
		if(!Utils.getInstance().checkNet(mActivity)){
			return;
		}
		if(!Utils.getInstance().formatPhone(mActivity,phoneText)){
			return;
		}
		// The map holds only the phone number before fetchParams builds the posted parameters from
		// it.
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneText);
		// 请求url地址
		String url = SdkUrl.getNewUserUrl("/v2/register/get_phone");
		Utils.getInstance().showProgress(mActivity,"正在获取验证码");
		// 请求网络 请求验证码
		TwitterRestClient.post(url,
				new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
						// Decodes the body with the platform default charset into a map that must
						// hold "status", plus "msg" when the request fails.
						String str = new String(content);
						Map<String, Object> map = mJsonObjectCoder.decode(str, null);
						// Any code other than 200 is ignored here. Status 1 means the code was
						// sent; any other status shows the server's msg.
						if (statusCode == 200) {
							if(Integer.parseInt(map.get("status").toString())==1){
								// Disabled first so a second tap cannot send again before the
								// first tick runs.
								btnSendVerifyCode.setEnabled(false);
			                    timer.start();  
							}else{
								Utils.getInstance().toast(mActivity,map.get("msg").toString());
							}
						}
					}
				});
	}
	
	/** 
     * 更新验证码
     */  
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {  
        @Override  
        public void onTick(long millisUntilFinished) {  
        	// Shows whole seconds left. For example, 45300 ms becomes 45300/1000 = 45, shown as
        	// "45秒后重试"; a tick under 1000 ms leaves the text unchanged.
        	if(millisUntilFinished>=(1*1000)){
        		btnSendVerifyCode.setText(millisUntilFinished/1000+"秒后重试");
        	}
        	// Disables the button on every tick, which undoes any enabling by phoneWatcher during
        	// the 60 seconds.
        	btnSendVerifyCode.setEnabled(false);
        }  

        @Override  
        public void onFinish() {  
            // Restores the original label from a string resource and allows another request.
            btnSendVerifyCode.setText(UtilResources.getStringId("br_send_phone_verify"));  
            btnSendVerifyCode.setEnabled(true);
        }  
        };  
	
    /**
	 * 手机号码注册
	 */
	private void phoneRegister(){
		// 获取手机号码
		String phoneText = editPhone.getText().toString();
		String codeText = editVerifyCode.getText().toString();
		// final because the anonymous response handler below captures it.
		final String password = mEdtPhonePassword.getText().toString();
		if(!Utils.getInstance().checkNet(mActivity)){
			return;
		}
		if(!Utils.getInstance().formatPhone(mActivity,phoneText)){
			return;
		}
		if(!Utils.getInstance().formatPhoneCode(mActivity,codeText)){
			return;
		}
		if(!Utils.getInstance().formatPhonePassword(mActivity,password)){
			return;
		}
		// Checked after the format checks, so a format problem is reported before the missing
		// consent.
		if(!loginAgree.isChecked()){
			Utils.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneText);
		params.put("phoneCode", codeText);
		// The server receives the password only as the output of authEncode, under the key
		// "userTemp".
		params.put("userTemp", mMd5Encode.authEncode(password, "YOUR_REGISTER_KEY"));
		// 请求url地址
		String url = SdkUrl.getNewUserUrl("/v2/register/auth_phone");
		Utils.getInstance().showProgress(mActivity,"正在注册");
		// 请求网络 手机号注册
		TwitterRestClient.post(url,
				new NewFetchSdkUrlParams(mActivity).fetchParams(params),
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode, Map<String, String> headers, byte[] content) {
						String str = new String(content);
						Map<String, Object> map = mJsonObjectCoder.decode(str, null);
						if (statusCode == 200) {
							if(Integer.parseInt(map.get("status").toString())==1){
								// Hands over the whole decoded reply, together with the password
								// as typed rather than its encoded form.
								mLoginSuccessListener.onLoginSuccess(map,password);
							}else{
								Utils.getInstance().toast(mActivity,map.get("msg").toString());
							}
						}
					}
				});
	}
	
	/**
	 * 登录/注册 成功后的回调函数。
	 *
	 */
	public interface OnLoginSuccessListener{
		/**
		 * Called only when the reply has HTTP 200 and status 1; map is the decoded reply and
		 * password is the text the user typed.
		 */
		public void onLoginSuccess(Map<String, Object> map,String password);
	}
}
