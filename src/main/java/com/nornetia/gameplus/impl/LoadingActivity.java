/*
 * Shows the first login screen, choosing a layout and orientation from the Assembly flags, and
 * tries an automatic login when a stored userid and autokey exist. The auto-login callback checks
 * and decrypts the response, saves the login info, and posts codes to a main-looper handler. That
 * handler shows or hides the progress dialog and reports the result to LoginUI.callback, and on
 * success also to Unity through Unity3dWrapper. The GamePlus button opens LoginActivity or a
 * LoginDialog, but only once the agreement box is checked. A static event lets code finish this
 * activity after a login and is cleared in onDestroy.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.webkit.WebView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_autoLoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.downjoy.Unity3dWrapper;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.belvatro.android.gt.sdk.push.util.StringUtils;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends Activity {

	private TextView mAgreement;
	
	private Button mGplusLogin;
	
	private Button mSndaLogin;
	
	CheckBox mAgreementCheck;

	ProgressDialog mProgressDialog;

    /**
     * Static hook set in onCreate and reset to null in onDestroy, so any caller must null-check it
     * before calling onEvent.
     */
    public static ILoginSuccessEvent event = null;

	private static final String AGREEMENT_FILE = "agreement.html";
	
	/**
	 * Message codes; sendMessage posts them and mHandler dispatches on msg.what.
	 */
	private static final int SHOW_PROGRESS = 0x00;
	private static final int REMOVE_PROGRESS = 0x01;
	
	private static final int MESSAGE_LOGIN_SUCCESS = 0x3E9;
	private static final int MESSAGE_LOGIN_FAILURE = 0x3EA;

	/**
	 * Bound to the main looper, so the auto-login callback reaches the dialogs, the login
	 * callbacks and finish() only through these messages, whatever thread it runs on.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case SHOW_PROGRESS:
				mProgressDialog.show();
				// Swallows the search key while the dialog is showing; other keys pass through,
				// and back is already blocked by setCancelable(false).
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
				break;
			case REMOVE_PROGRESS:
				// SHOW_PROGRESS is 0, so this drops a show request still queued and the dialog is
				// not reopened after it is hidden.
				mHandler.removeMessages(0);
				mProgressDialog.hide();
				break;
			case MESSAGE_LOGIN_SUCCESS:
				Map<String, String> loginResult = new HashMap<String, String>();

				// Reads back the model that autoLogin saved with setLoginInfo just before posting
				// this message, so phone, ticket and userid come from the new login.
				LoginInfoModel loginInfoModel = GamePlus.getLoginInfo(LoadingActivity.this);
				String phone = loginInfoModel.getPhone();
				String ticket = loginInfoModel.getTicket();
				String userid = loginInfoModel.getUserid();

				loginResult.put("phone", phone);
				loginResult.put("ticket", ticket);
				loginResult.put("userid", userid);

				if(LoginUI.callback != null){
					LoginUI.callback.callback(0, "", loginResult);
				}
				// Unity is notified with code 0 even when no Java callback is registered.
				Unity3dWrapper.sendMessage("GLLoginCallback", Unity3dWrapper.getLoginCallbackToJson(0, "", loginResult));
				if (Assembly.closeLoadingWindowAfterLogin) {
		            finish();
				}
				break;
			case MESSAGE_LOGIN_FAILURE:
				if(LoginUI.callback != null){
					LoginUI.callback.callback(-1, "", null);
				}
				// Stores null as the login info, replacing any model autoLogin saved before
				// posting the failure.
				GamePlus.setLoginInfo(LoadingActivity.this, null);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		
		// Three layouts: full-screen portrait, which hides the status bar only when appFullScreen
		// is set, then non-full-screen portrait and landscape, which always hide it.
		if (Assembly.isFullscreen) {
			if (Assembly.appFullScreen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//去除状态栏
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
			setContentView(ResourceUtil.getLayoutId(this, "gl_login_first_app"));
		}else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//去除状态栏
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (Assembly.isPortrait) {//竖版  非全屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
				setContentView(ResourceUtil.getLayoutId(this, "gl_login_first_portrait"));
			}else {//横版 非全屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
				setContentView(ResourceUtil.getLayoutId(this, "gl_login_first"));
			}
		}
		
		// initUI runs first so that mProgressDialog exists when the SHOW_PROGRESS posted by
		// autoLogin is handled.
		initUI();
		autoLogin();

        // set event
        event = new ILoginSuccessEvent() {
            @Override
            public void onEvent() {
                // Matches the MESSAGE_LOGIN_SUCCESS path: the screen closes only when the Assembly
                // flag asks for it.
                if (Assembly.closeLoadingWindowAfterLogin) {
                    finish();
                }
            }
        };
	}
	
	private void initUI(){
		mProgressDialog =new ProgressDialog(this);
		mProgressDialog.setMessage(getString(ResourceUtil.getStringId(this, "gl_waitting")));
		// Not cancelable, so back cannot close it while the auto-login request is pending.
		mProgressDialog.setCancelable(false);	

		mGplusLogin = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_login_gplus"));
		mSndaLogin = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_login_snda"));
		
		mAgreement = (TextView)findViewById(ResourceUtil.getId(this, "gl_text_agreement"));
		mAgreementCheck = (CheckBox)findViewById(ResourceUtil.getId(this, "gl_check_agreement"));
		
		mAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mGplusLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both login buttons refuse to go on and show a toast until the agreement box is
				// checked.
				if (!mAgreementCheck.isChecked()) {
					ToastUtil.showMessage(LoadingActivity.this, "请先同意用户协议");
					return;
				}
				if (Assembly.isFullscreen) {
					Intent i = new Intent(LoadingActivity.this, LoginActivity.class);
					// CLEAR_TOP brings back an existing LoginActivity in the task and closes
					// whatever is above it, instead of stacking another one.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);	
				}else {
					LoginDialog login = new LoginDialog(LoadingActivity.this,
							ResourceUtil.getStyleId(LoadingActivity.this, "gl_dialog_login"),LoginUI.callback);
					LoginDialog.hasShowDialog = false;
					login.show();
				}
			}
		});
		
		mSndaLogin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (!mAgreementCheck.isChecked()) {
					ToastUtil.showMessage(LoadingActivity.this, "请先同意用户协议");
					return;
				}
				if (Assembly.isFullscreen) {
					
				}else {

				}
			}
		});
		
		mAgreement.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap; its layout and WebView are set up in the
				// dialog's own onCreate, which runs on the first show().
				Dialog dialog = new Dialog(LoadingActivity.this, ResourceUtil.getStyleId(LoadingActivity.this, "gl_dialog_agreement")) {
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						setContentView(ResourceUtil.getLayoutId(LoadingActivity.this, "gl_login_agreement"));
						
						// init view
						Button close = (Button) findViewById(ResourceUtil.getId(LoadingActivity.this, "gl_button_close"));
						WebView view = (WebView) findViewById(ResourceUtil.getId(LoadingActivity.this, "gl_web_agreement"));
						// Loads the agreement page bundled in the app's assets folder.
						view.loadUrl("file:///android_asset/"+AGREEMENT_FILE);
						close.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dismiss();
							}
						});
						
						// Only the close button dismisses it; touches outside are ignored.
						setCanceledOnTouchOutside(false);
					}
				};
				dialog.show();
			}
		});	
	}
	
	/**
	 * 登录框显示前自动登录
	 */
	private void autoLogin() {
		LoginInfoModel loginInfoModel = GamePlus.getLoginInfo(LoadingActivity.this);
		String userid = loginInfoModel.getUserid();
		String autokey = loginInfoModel.getAutokey();
		final String phone = loginInfoModel.getPhone();

		// Runs only when both a userid and an autokey are stored; otherwise nothing is posted and
		// the buttons are the only way to log in.
		if (!StringUtils.isNull(userid) && !StringUtils.isNull(autokey)) {
			my_autoLoginCallback my_autoLoginCallback = new my_autoLoginCallback() {

				@Override
				public void callback(Map map) {

					String result = "";
					String activation = "";

					// A null map or a missing code is shown as a network timeout; a code other
					// than "0" is a server error, and its message is shown.
					if(map != null && map.get("code") != null) {
						if (!"0".equals(map.get("code"))) {
							ToastUtil.showMessage(LoadingActivity.this, "" + map.get("message"));
							sendMessage(MESSAGE_LOGIN_FAILURE);
						} else {
							// The data payload is triple-DES encrypted with Config.RANDOM_KEY; a
							// decryption exception is only printed, and parsing still goes ahead.
							String encryptedData = (String) map.get("data");
							String responseData = "";
							try {
								responseData = DESUtil.des3decrypt(encryptedData, Config.RANDOM_KEY);
							} catch (Exception e) {
								e.printStackTrace();
							}
							LoginInfoModel model = (LoginInfoModel) JsonUtils.bindData(responseData, LoginInfoModel.class);

							if (model == null) {
								ToastUtil.showMessage(LoadingActivity.this, "请求数据错误");
								sendMessage(MESSAGE_LOGIN_FAILURE);
							} else {
								result = model.getResult();
								// In the decrypted body, result "1" means failure; later,
								// activation "1" also fails even though the model was saved, and
								// the failure message then stores null.
								if ("1".equals(result)) {
									ToastUtil.showMessage(LoadingActivity.this, "" + model.getMessage());
									sendMessage(MESSAGE_LOGIN_FAILURE);
								} else {
									// Keeps the phone read before the request on the model that is
									// saved.
									model.setPhone(phone);
									GamePlus.setLoginInfo(LoadingActivity.this, model);
									activation = JsonUtils.getValue(responseData, "activation");

									if ("1".equals(activation)) {
										ToastUtil.showMessage(LoadingActivity.this, "需要激活,请重新登录");
										sendMessage(MESSAGE_LOGIN_FAILURE);
									} else {
										ToastUtil.showMessage(LoadingActivity.this, "自动登录成功");
										sendMessage(MESSAGE_LOGIN_SUCCESS);
									}
								}
							}
						}
					}
					else {
						ToastUtil.showMessage(LoadingActivity.this, "网络超时，请稍候再试。");
						sendMessage(MESSAGE_LOGIN_FAILURE);
					}
					// Queued after the result message, so on success the callbacks run before the
					// dialog is hidden.
					sendMessage(REMOVE_PROGRESS);
				}
			};
			// The progress dialog is queued before the request starts.
			sendMessage(SHOW_PROGRESS);
			GamePlus.my_autoLogin(LoadingActivity.this, my_autoLoginCallback, userid, autokey);		
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dismisses the progress dialog whenever the activity stops, even while a login is
		// pending.
		mProgressDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		event = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back finishes the screen and reports -1 to LoginUI.callback; onKeyDown runs on
				// the UI thread, so runOnUiThread runs it at once, and returning true skips the
				// default back handling.
				finish();
				if (LoginUI.callback != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoginUI.callback.callback(-1, "", null);
						}
					});
				}
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	protected final void sendMessage(int what)
	{
		// Takes a pooled Message that carries only the what code and queues it on the main-looper
		// handler.
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	/**
	 * Single-method callback type for the static event field.
	 */
	public interface ILoginSuccessEvent {
		void onEvent();
	}
}
