/*
 * Shows the account-name registration form and posts a new account to the server. initViews wires
 * the title bar, the agreement links, the agreement checkbox and the submit button. A click on
 * submit runs userNameRegister, which checks the network, each field and the checkbox in turn
 * before it sends the request. A successful reply goes to OnLoginSuccessListener, and the back
 * controls only report type code 3 to OnLoginTypeListener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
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
 * All taps reach the single onClick, which tells the back arrow, title, agreement links and submit
 * button apart by identity.
 */
public class UserNameRegisterView extends FrameLayout implements View.OnClickListener{
	
	private Activity mActivity;
	private OnLoginTypeListener mLoginTypeListener;
	private OnLoginSuccessListener mOnLoginSuccessListener;
	private EditText mEdtRegisterUserName,mEdtRegisterUserPassword,mEdtRegisterUserRePassword;
	private Button btnRegister;
	private ImageView ivBack;
	private TextView tvTitle,tvClause,regPolicy;
	private CheckBox regAgree;
	private JsonObjectCoder mJsonObjectCoder;
	
	private MD5Encode mMd5Encode;
	
	public UserNameRegisterView(Activity activity, OnLoginTypeListener clickListener,OnLoginSuccessListener onLoginSuccessListener) {
		super(activity);
		mActivity = activity;
		mLoginTypeListener = clickListener;
		mJsonObjectCoder=new JsonObjectCoder();
		mOnLoginSuccessListener = onLoginSuccessListener;
		mMd5Encode = new MD5Encode();
		initViews();
	}

	public void initViews(){
        inflate(mActivity, UtilResources.getLayoutId("br_user_name_register"), this);
        ivBack = findViewById(UtilResources.getId("br_includeTitleBack"));
        tvTitle = findViewById(UtilResources.getId("br_includeTitleText"));

        //设置文本
        tvTitle.setText("账号注册");

        // The title text and the back arrow both act as a back control, and both lead to the same
        // type code.
        tvTitle.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        
        tvClause = findViewById(UtilResources.getId("br_userRegisterProtocol"));
		regPolicy = findViewById(UtilResources.getId("br_userRegisterPolicy"));
        tvClause.setOnClickListener(this);
		regPolicy.setOnClickListener(this);

        mEdtRegisterUserName = findViewById(UtilResources.getId("br_userRegisterAccount"));
        mEdtRegisterUserPassword = findViewById(UtilResources.getId("br_userRegisterPassword"));
        mEdtRegisterUserRePassword = findViewById(UtilResources.getId("br_userRegisterPassword2"));

        btnRegister = findViewById(UtilResources.getId("br_userRegisterSubmit"));
        btnRegister.setOnClickListener(this);
        
        regAgree = findViewById(UtilResources.getId("br_userRegisterAgree"));
	}

	@Override
	public void onClick(View view) {
		if(view == btnRegister){
			userNameRegister();
		}else if(view == ivBack || view == tvTitle){
			mLoginTypeListener.onLoginClickListener(3);
		}else if(view == tvClause){
			// Each link opens the same dialog class, which receives a title and a URL from
			// InitDataContainer.
			new UserClauseDialog(mActivity, "用户注册服务协议", InitDataContainer.getInstance().getLoginProtocolUrl()).show();
		}else if(view == regPolicy){
			new UserClauseDialog(mActivity, "隐私政策", InitDataContainer.getInstance().getLoginPolicyUrl()).show();
		}
	}
	
	
	public interface OnLoginSuccessListener{
		
		void onLoginSuccess(Map<String,Object> result,String password);
		
	}
	
	/**
	 * The checks run in order: network, account name, password, and then a match of the repeated
	 * password; the first check that fails returns, and no request is made.
	 */
	private void userNameRegister(){
		final String account = mEdtRegisterUserName.getText().toString();
		final String password = mEdtRegisterUserPassword.getText().toString();
		String rePassword = mEdtRegisterUserRePassword.getText().toString();
		
		if(!Utils.getInstance().checkNet(mActivity)){
			return ;
		}

		if(!Utils.getInstance().formatUserName(mActivity, account)){
			return ;
		}
		if(!Utils.getInstance().formatPhonePassword(mActivity, password)){
			return ;
		}
		if(!Utils.getInstance().formatRePassword(mActivity, password, rePassword)){
			return ;
		}
		
		// The agreement checkbox is checked only after the fields pass, so a field error is shown
		// before the agreement reminder.
		if(!regAgree.isChecked()){
			Utils.getInstance().toast(mActivity, "请仔细阅读并勾选注册协议和隐私政策");
			return;
		}
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("userName", account);
		// The password is sent only in encoded form, under "userTemp", matching the login request.
		map.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
		
		Utils.getInstance().showProgress(mActivity, "正在注册");
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/register/user_name"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(map), // 提交到服务器的参数
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
			@Override
			public void onSuccess(int statusCode,Map<String, String> headers, byte[] responseBody) {
			// The body is decoded into a map first; only a 200 response is acted on, and "status"
			// equal to 1 passes the result and the typed plain-text password to the success
			// listener, while other values show the server's "msg".
			Map<String,Object> result = mJsonObjectCoder.decode(new String(responseBody), null);
			if(statusCode == 200){
			if(Integer.parseInt(result.get("status").toString()) == 1){
				mOnLoginSuccessListener.onLoginSuccess(result, password);
				}else{
					Utils.getInstance().toast(mActivity, result.get("msg").toString());
				}
			}
		      }
		  });
	}

}
