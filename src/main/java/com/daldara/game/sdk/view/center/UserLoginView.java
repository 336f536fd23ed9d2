/*
 * Shows the account login form, fills it from stored login history, and sends the entered
 * credentials to the server's login endpoint. The constructor inflates the layout and wires the
 * clicks, then starts a background thread that reads the login history and signals
 * HistoriesHandler, which puts the newest entry into the fields. The history dialog reports a
 * picked entry back through SelectHandler. The enter button runs doLoginUser, which checks the
 * input, posts the encoded password and hands a successful result to OnLoginSuccessListener, while
 * the register buttons only report a type code to OnLoginTypeListener.
 */
package com.daldara.game.sdk.view.center;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldara.game.common.TwitterRestClient;
import com.daldara.game.common.code.impl.JsonObjectCoder;
import com.daldara.game.common.code.impl.MD5Decode;
import com.daldara.game.common.code.impl.MD5Encode;
import com.daldara.game.common.util.UtilResources;
import com.daldara.game.sdk.activity.SDKActivity;
import com.daldara.game.sdk.data.InitDataContainer;
import com.daldara.game.sdk.data.LoginHistoryService;
import com.daldara.game.sdk.data.bean.LoginHistory;
import com.daldara.game.sdk.task.NewFetchSdkUrlParams;
import com.daldara.game.sdk.task.SdkAsyncHttpProgressBarResponseHandler;
import com.daldara.game.sdk.util.SdkUrl;
import com.daldara.game.sdk.util.Utils;
import com.daldara.game.sdk.widget.SelectHistoriesUserDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every clickable child is routed to this one onClick, which tells them apart by object identity.
 */
public class UserLoginView extends FrameLayout implements View.OnClickListener{
	
	private Activity mActivity;
	private OnLoginTypeListener mOnLoginTypeListener;
	private OnLoginSuccessListener mOnLoginSuccessListener;
	private TextView mBrGamePlatform,mOneKeyRegister,mPhoneNumberRegister,mUserNameRegister,mKFTips,mStatement,mtvForgetPassword;
	private EditText mEdtLoginUserName,mEdtLoginUserPassword;
	private Button mEnterGame;
	
	private ImageView mAccountListArrow;
	/**
	 * Written by HistoriesRunnable on its worker thread and read by HistoriesHandler and the
	 * history dialog; it stays null until the load finishes, or for good if the load throws.
	 */
	private List<LoginHistory> mLoginHistories;
	private Handler mHandler;
	
	private MD5Encode mMd5Encode;
	private JsonObjectCoder mJsonObjectCoder;
	
	public UserLoginView(Activity activity,OnLoginTypeListener onLoginTypeListener,OnLoginSuccessListener onLoginSuccessListener) {
		super(activity);
		mActivity = activity;
		mOnLoginTypeListener = onLoginTypeListener;
		mOnLoginSuccessListener = onLoginSuccessListener;
		mMd5Encode = new MD5Encode();
		mJsonObjectCoder=new JsonObjectCoder();
		initViews();
	}



	private void initViews(){
	    //加载初始布局
        inflate(mActivity, UtilResources.getLayoutId("br_user_login"), this);
        mBrGamePlatform = findViewById(UtilResources.getId("br_userLoginPlatform"));
        mBrGamePlatform.setText(InitDataContainer.getInstance().getSdkTitle());
        //忘记密码点击
        mtvForgetPassword=findViewById(UtilResources.getId("br_userLoginForgot"));
        mtvForgetPassword.setOnClickListener(this);


        mOneKeyRegister = findViewById(UtilResources.getId("br_userQuickRegister"));
        mPhoneNumberRegister = findViewById(UtilResources.getId("br_userPhoneRegister"));
        mUserNameRegister = findViewById(UtilResources.getId("br_userAccountRegister"));

        mKFTips = findViewById(UtilResources.getId("br_userLoginTipMsg"));
        //防沉迷自律公约
        mStatement=findViewById(UtilResources.getId("br_userLoginStatement"));


        //给按钮添加图标
        Drawable oneKeyPic = getResources().getDrawable(UtilResources.getDrawableId("br_ic_fast_register_orange"));
        Drawable phoneNumberPic = getResources().getDrawable(UtilResources.getDrawableId("br_ic_phone_orange"));
        Drawable userNamePic = getResources().getDrawable(UtilResources.getDrawableId("br_ic_user_name"));
        // setCompoundDrawables draws with the drawable's own bounds, so each icon is sized here to
        // 60 by 60 pixels; without bounds they would draw at zero size.
        oneKeyPic.setBounds(0,0,60,60);
        phoneNumberPic.setBounds(0,0,60,60);
        userNamePic.setBounds(0,0,60,60);

        //给按钮添加图标
        mOneKeyRegister.setCompoundDrawables(null,oneKeyPic,null,null);
        mPhoneNumberRegister.setCompoundDrawables(null,phoneNumberPic,null,null);
        mUserNameRegister.setCompoundDrawables(null,userNamePic,null,null);


        String tipMsg = InitDataContainer.getInstance().getLoginFbTips();
        // The layout's default tip text is replaced only when a non-empty tip is configured.
        if(!TextUtils.isEmpty(tipMsg)){
            mKFTips.setText(tipMsg);
        }
        
        mEdtLoginUserName = findViewById(UtilResources.getId("br_userLoginAccount"));
        mEdtLoginUserPassword = findViewById(UtilResources.getId("br_userAccountPassword"));
        
        mEnterGame = findViewById(UtilResources.getId("br_userAccountSubmit"));
        mAccountListArrow = findViewById(UtilResources.getId("br_userAccountArrow"));
        
        mEnterGame.setOnClickListener(this);
        mOneKeyRegister.setOnClickListener(this);
        mPhoneNumberRegister.setOnClickListener(this);
        mUserNameRegister.setOnClickListener(this);
        
        mAccountListArrow.setOnClickListener(this);
        mStatement.setOnClickListener(this);
        
        // Both handlers must be assigned before the thread starts, because run() posts to
        // mHandler; a Handler built here binds to the calling thread's looper, so its replies run
        // on that thread.
        mHandler = new HistoriesHandler();
        mSelectHandler = new SelectHandler();
        new Thread(new HistoriesRunnable()).start();
    }

	@Override
	public void onClick(View view) {
		if (view == mEnterGame) {
			
			doLoginUser();
			
		} else if (view == mOneKeyRegister) {
			// The three register buttons pass type codes 1, 2 and 4, and the listener decides
			// which view to show.
			mOnLoginTypeListener.onLoginClickListener(1);
			
		} else if (view == mPhoneNumberRegister) {
			mOnLoginTypeListener.onLoginClickListener(2);
			
		} else if (view == mUserNameRegister) {
			mOnLoginTypeListener.onLoginClickListener(4);
			
		} else if (view == mAccountListArrow) {
			// The dialog gets mSelectHandler so that it can send the chosen account back into the
			// form.
			new SelectHistoriesUserDialog(mActivity, mSelectHandler, mLoginHistories).show();
			
		} else if (view == mStatement) {
			new UserClauseDialog(mActivity, "网络游戏行业防沉迷自律公约", InitDataContainer.getInstance().getStatementUrl()).show();
		}else if(view == mtvForgetPassword){
			SDKActivity.loadUrl(mActivity,InitDataContainer.getInstance().getForgotPwdUrl());
		}
	}
	
	
	public interface OnLoginSuccessListener{
		
		void onLoginSuccess(Map<String,Object> result,String password);
		
	}
	
	private Handler mSelectHandler;
	
	/**
	 * Overriding dispatchMessage handles every message directly, whatever its what value; it
	 * copies the Bundle's "account" and "password" strings into the fields, and a missing key
	 * gives null text.
	 */
	private class SelectHandler extends Handler {
    	
        @Override
        public void dispatchMessage(Message msg) {
        	Bundle data = msg.getData();
        	
        	mEdtLoginUserName.setText(data.getString("account"));
        	mEdtLoginUserPassword.setText(data.getString("password"));
        }	
    }
	
	/**
	 * Each format check returns false to stop the login before any request is made; the password
	 * is final so the response callback can hand the typed plain text to the success listener.
	 */
	private void doLoginUser(){
		final String account = mEdtLoginUserName.getText().toString();
		final String password = mEdtLoginUserPassword.getText().toString();
		if(!Utils.getInstance().formatUser(mActivity, account)){
			return ;
		}
		if(!Utils.getInstance().formatPass(mActivity, password)){
			return ;
		}
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("userName", account);
		// Only the encoded form of the password is sent, under the key "userTemp".
		map.put("userTemp", mMd5Encode.authEncode(password, "YOUR_AUTH_KEY"));
		
		Utils.getInstance().showProgress(mActivity, "正在登录");
		TwitterRestClient.post(SdkUrl.getNewUserUrl("/v2/login"),
				new NewFetchSdkUrlParams(mActivity).fetchParams(map), // 提交到服务器的参数
				new SdkAsyncHttpProgressBarResponseHandler(mActivity) {
						@Override
						public void onSuccess(int statusCode,Map<String, String> headers, byte[] responseBody) {
						// The body is decoded before the status code is checked; for example,
						// status 200 with "status" equal to "1" parses to 1 and reports success,
						// while any other value shows the server's "msg".
						Map<String,Object> result = mJsonObjectCoder.decode(new String(responseBody), null);
						if(statusCode == 200){
							if(Integer.parseInt(result.get("status").toString()) == 1){
								mOnLoginSuccessListener.onLoginSuccess(result, password);
								}else{
									Utils.getInstance().toast(mActivity, result.get("msg").toString());
								}
						}else{
							Utils.getInstance().toast(mActivity, "登录失败，请重试");
						}
				      }
				  });
	}
    
	
	
	private class HistoriesHandler extends Handler {
    	
        @Override
        public void dispatchMessage(Message msg) {
        	
        	// The what value 1 is the one set by HistoriesRunnable; the click listeners are
        	// attached again, and only the first history entry fills the form.
        	if(msg.what == 1){
        		mEnterGame.setOnClickListener(UserLoginView.this);
        		mAccountListArrow.setOnClickListener(UserLoginView.this);
        		
        		if(mLoginHistories != null && mLoginHistories.size() > 0){
        			mEdtLoginUserName.setText(mLoginHistories.get(0).getAccount());
        			// The stored password is decoded with the device id as its key, so an entry
        			// saved on another device will not decode to the same text.
        			mEdtLoginUserPassword.setText(new MD5Decode().authcodeDecode(mLoginHistories.get(0).getPassword(), Utils.getInstance().getDeviceId(mActivity)));
        		}
        	}
        }
    }
	
	
	private class HistoriesRunnable implements Runnable {

		@Override
		public void run() {
			// A failed read is only printed, and the message below is sent anyway, so the handler
			// still runs with a null list.
			try {
				LoginHistoryService historyService = new LoginHistoryService(mActivity);
				mLoginHistories = historyService.getAll();
			} catch (Exception e){
				e.printStackTrace();
			}
			
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
		
	}
    
}
