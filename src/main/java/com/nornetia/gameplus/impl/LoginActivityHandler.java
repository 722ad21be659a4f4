/*
 * Turns numbered messages into work on the owning LoginActivity, running on the thread of the
 * given looper, because the cases touch its views and dialogs. Network callbacks post codes
 * through loginActivity.sendMessage, and this method turns each one into a page switch, a
 * countdown tick, a progress-dialog change or a login result for the caller and Unity. The
 * getCodeTime field is shared by the SMS-request cases 1002 and 1015 and the 1003 tick, which
 * queues itself again every second until the count reaches zero. Most callbacks end by posting
 * message 1 to clear processingFlag and hide the dialog.
 */
package com.nornetia.gameplus.impl;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.CountryCodeModel;
import com.nornetia.gameplus.model.GeneralModel;
import com.nornetia.gameplus.model.SubLoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import com.nornetia.gameplus.downjoy.Unity3dWrapper;

class LoginActivityHandler extends Handler {
	LoginActivityHandler(LoginActivity activity, Looper looper) {
		super(looper);
		loginActivity = activity;
	}

	final LoginActivity loginActivity;
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // show progress dialog
			loginActivity.mProgressDialog.show();
			// The key listener is installed each time the dialog is shown. Any key, including
			// back, hides the dialog and clears processingFlag. Returning false lets the key event
			// still be handled normally.
			loginActivity.mProgressDialog.setOnKeyListener(new OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					loginActivity.mProgressDialog.hide();
					loginActivity.processingFlag = false;
					return false;
				}
			});
			break;
		case 1: // hide progress dialog
			loginActivity.processingFlag = false;
			// Drops any still-queued message 0, so a show request already in the queue cannot
			// reopen the dialog after this hide.
			loginActivity.mHandler.removeMessages(0);
			loginActivity.mProgressDialog.hide();
			break;
		case 1001:
			loginActivity.setUI("VIEW_TAG_INPUT_PASSWORD", true);
			break;
		case 1002: // request register sms code and show register page
			// A new request is sent only when the countdown has finished. While it is still
			// running, the register page is simply shown again. Setting the count to 60 before the
			// request blocks a second request, and the first 1003 tick takes it straight to 59.
			if (loginActivity.getCodeTime <= 0) {
				loginActivity.getCodeTime = 60;
				my_isRegisterCallback ParamCallback = new my_isRegisterCallback() {

					public void callback(Map map) {
						// A missing map or code is treated as a timeout. A non-"0" code shows the
						// server message, and code "18" also calls GamePlus.resetSecureKey first.
						if (map == null || map.get("code") == null) {
							loginActivity.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						} else {
							if (!"0".equals(map.get("code"))) {
								if ("18".equals(map.get("code"))) {
									GamePlus.resetSecureKey();
								}
								loginActivity.doToastAndCallback(-1, map.get("message") + "", new HashMap<String, String>());
							} else {
								String jsonString = (String) map.get("data");
								GeneralModel tempObj = (GeneralModel) JsonUtils.bindData(jsonString, GeneralModel.class);
								if (tempObj == null) {
									loginActivity.doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
								} else {
									if ("0".equals(tempObj.getResult())) {
										loginActivity.sendMessage(1017);
									} else {
										loginActivity.sendMessage(LoginActivity.MESSAGE_CODE_TIME);
									}
								}
							}
						}

						// Posted on every outcome, so the progress state is cleared whether or not
						// the request succeeded.
						loginActivity.sendMessage(1);
					}
				};
				// The countdown starts before the request is sent, so the button is locked while
				// the reply is still pending.
				loginActivity.sendMessage(1003);
				GamePlus.my_requestRegisterSmsCode(loginActivity.act, ParamCallback, loginActivity.phoneNum);
			}
			loginActivity.setUI("VIEW_TAG_REGISTER", true);
			break;
		case 1003: // sms code countdown tick
			// The count is decremented before it is checked. Trace: 60 becomes 59, the buttons
			// show "(59)" and the tick is queued again after 1000 ms; after sixty ticks it reaches
			// 0 and the else branch runs. If a caller has set the count to 0 and posts 1003, it
			// drops to -1, is clamped back to 0 and the buttons are re-enabled at once.
			loginActivity.getCodeTime--;
			if (loginActivity.getCodeTime > 0) {
				if (loginActivity.mGetCode != null) {
					loginActivity.mGetCode.setClickable(false);
					loginActivity.mGetCode.setText("(" + loginActivity.getCodeTime + ")");
				}
				if (loginActivity.mGetRegisterCode != null) {
					loginActivity.mGetRegisterCode.setClickable(false);
					loginActivity.mGetRegisterCode.setText("(" + loginActivity.getCodeTime + ")");
				}
				loginActivity.sendMessageDelay(1003, 1000L);
			} else {
				loginActivity.getCodeTime = 0;
				if (loginActivity.mGetCode != null) {
					loginActivity.mGetCode.setClickable(true);
					loginActivity.mGetCode.setText(ResourceUtil.getStringId(loginActivity.act, "gl_get_code"));
				}
				if (loginActivity.mGetRegisterCode != null) {
					loginActivity.mGetRegisterCode.setClickable(true);
					loginActivity.mGetRegisterCode.setText(ResourceUtil.getStringId(loginActivity.act, "gl_get_code"));
				}
			}
			break;
		case 1004: // login succeeded
			// Guest logins get the upgrade page. Other logins branch on mLoginType: 1 only opens
			// the add-sub-account page, 0 delivers the result, and any other value does nothing.
			if (loginActivity.mLoginInfo != null) {
				if (loginActivity.mLoginInfo.isGuest()) {
					/** 通过游客登陆 **/
					GamePlus.setUpgradeForLogin(true);
					String tmpphone = loginActivity.mLoginInfo.getPhone();
					String tmptiket = loginActivity.mLoginInfo.getTicket();
					String tmpguestid = loginActivity.mLoginInfo.getGuestid();
					Map map = new HashMap();
					map.put("phone", tmpphone);
					map.put("guestid", tmpguestid);
					map.put("ticket", tmptiket);
					GamePlus.setLoginInfo(loginActivity.act, loginActivity.mLoginInfo);

					if (loginActivity.mLoginCallback != null) {
						loginActivity.mLoginCallback.callback(0, "", map);
					}
					GamePlus.setLoginInfo(loginActivity.act, loginActivity.mLoginInfo);
					Unity3dWrapper.sendMessage("GLLoginCallback",Unity3dWrapper.getLoginCallbackToJson(0, "", map));
					loginActivity.setUI("VIEW_TAG_UPGRADE_SUCCESS", true);
					if (LoadingActivity.event != null) {
						LoadingActivity.event.onEvent();
					}
				} else {
					if (loginActivity.mLoginType == 1) {
						loginActivity.setUI("VIEW_TAG_ADD_SMALL_ACCOUNT", true);
					} else if (loginActivity.mLoginType == 0) {
					
						/** 最普通的登录 **/
						String tmpphone = loginActivity.mLoginInfo.getPhone();
						String tmptiket = loginActivity.mLoginInfo.getTicket();
						String tmpuserid = loginActivity.mLoginInfo.getUserid();
						// For a normal login the map carries userid in place of guestid. After
						// delivering it, this branch asks for sub accounts, and that callback
						// takes the flow on.
						Map map = new HashMap();
						map.put("phone", tmpphone);
						map.put("userid", tmpuserid);
						map.put("ticket", tmptiket);
						GamePlus.setLoginInfo(loginActivity.act, loginActivity.mLoginInfo);
						if (loginActivity.mLoginCallback != null) {
							loginActivity.mLoginCallback.callback(0, "", map);
						}
						Unity3dWrapper.sendMessage("GLLoginCallback",Unity3dWrapper.getLoginCallbackToJson(0, "", map));
						// the player picks the main account or a sub account (1011)
						GamePlus.my_querySubAccount(loginActivity.act, new LoginActivityAddSubAccountCallback(loginActivity)::callback, tmpuserid);
					}
				}
			}
			break;
		case 1006:
			// Clears the stored login info before logging out through YouyunServiceWrapper.
			GamePlus.setLoginInfo(loginActivity.act, null);
			YouyunServiceWrapper.logout(loginActivity.act);
			break;
		case 1007:
			// Clears the stored login info and returns to the password page.
			GamePlus.setLoginInfo(loginActivity.act, null);
			loginActivity.setUI("VIEW_TAG_INPUT_PASSWORD", true);
			break;
		case 1008: // fill in received sms code
			if (msg.obj != null) {
				// msg.obj must be a String here, or the cast throws.
				String tempCode = (String) msg.obj;
				if (loginActivity.mCode != null) {
					loginActivity.mCode.setText(tempCode);
				}
			}
			break;
		case 1009:
			if (loginActivity.countryObjs != null && loginActivity.countryObjs.size() > 0) {
				// The old entries are removed before the list is rebuilt, so repeated 1009
				// messages do not duplicate country codes. The scroll view is shown only when the
				// list is non-empty.
				if (loginActivity.mCountryCodePlate != null) loginActivity.mCountryCodePlate.removeAllViews();
				for( int i=0;i<loginActivity.countryObjs.size();i++){
					CountryCodeModel countryCode=(CountryCodeModel)loginActivity.countryObjs.get(i);
					loginActivity.addCountryCode(countryCode);
				}
				if (loginActivity.mCountryCodePlateScroll != null) {
					loginActivity.mCountryCodePlateScroll.setVisibility(View.VISIBLE);
				}
			}
			break;
		case 1010:
			loginActivity.setUI("VIEW_TAG_ACTIVE", true);
			break;
		case 1011:
			if (msg.obj != null) {
				//显示小账号
				loginActivity.setUI("VIEW_TAG_SMALL_ACCOUNT", true);
				String tempAccount = (String) msg.obj;
				loginActivity.resetSubAccountList(tempAccount);
				loginActivity.mSubAccountAdapter.notifyDataSetChanged();
			}
			break;
		case 1012: // login with the selected sub account
			if (loginActivity.mLoginInfo != null) {
				/** 最普通的登录 **/
				String tmpphone = loginActivity.mLoginInfo.getPhone();
				String tmptiket = loginActivity.mLoginInfo.getTicket();
				String tmpuserid = loginActivity.mLoginInfo.getUserid();
				Map map = new HashMap();
				map.put("phone", tmpphone);
				map.put("userid", tmpuserid);
				// The selected sub account is applied only when selectIndex is inside the list. In
				// that case its subname goes onto mLoginInfo and is stored as the last login name.
				// Otherwise the login goes on with the main account's info.
				if (loginActivity.smallAcountObjs.size() > 0 && loginActivity.selectIndex<loginActivity.smallAcountObjs.size()) {
					loginActivity.mLoginInfo.setSubName(((SubLoginInfoModel)loginActivity.smallAcountObjs.get(loginActivity.selectIndex)).getSubname());
					GamePlus.setLastLoginName(loginActivity.act,((SubLoginInfoModel)loginActivity.smallAcountObjs.get(loginActivity.selectIndex)).getSubname());
				}
				map.put("ticket", tmptiket);
				GamePlus.setLoginInfo(loginActivity.act, loginActivity.mLoginInfo);
				if (loginActivity.mLoginCallback != null) {
					loginActivity.mLoginCallback.callback(0, "", map);
				}
				Unity3dWrapper.sendMessage("GLLoginCallback",Unity3dWrapper.getLoginCallbackToJson(0, "", map));
				// The activity closes after the result has been delivered to both the callback and
				// Unity.
				loginActivity.finish();
			}
			// LoadingActivity.event fires even when mLoginInfo is null.
			if (LoadingActivity.event != null) {
				LoadingActivity.event.onEvent();
			}
			break;
		case 1013:
			loginActivity.setUI("VIEW_TAG_UPGRADE_FOR_REGISRED", true);
			break;
		case 1014:
			loginActivity.setLoginChangePageLoginLayout();
			break;
		case 1015: // request reset-password sms code and show reset page
			// Works like 1002, with differences. The reply data is 3DES-decrypted with
			// Config.RANDOM_KEY. Result "1" means failure. Every failure sets getCodeTime to 0 and
			// posts 1003, which at once re-enables the code buttons. This callback does not post
			// message 1.
			if (loginActivity.getCodeTime <= 0) {
				loginActivity.getCodeTime = 60;
				my_requestSmsCodeCallback ParamCallback = new my_requestSmsCodeCallback() {

					public void callback(Map map) {
						if (map == null || map.get("code") == null) {
							loginActivity.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						} else {
							if (!"0".equals(map.get("code"))) {
								if ("18".equals(map.get("code"))) {
									GamePlus.resetSecureKey();
								}
								loginActivity.doToastAndCallback(-1, map.get("message") + "", new HashMap<String, String>());
								loginActivity.getCodeTime=0;
								loginActivity.sendMessage(1003);
							} else {
								String jsonString = (String) map.get("data");
								String dataString = "";
								// If decryption throws, only the stack trace is printed and
								// dataString keeps its initial value.
								try {
									dataString = DESUtil.des3decrypt(jsonString, Config.RANDOM_KEY);
								} catch (Exception e) {
									e.printStackTrace();
								}
								GeneralModel tempObj = (GeneralModel) JsonUtils.bindData(dataString, GeneralModel.class);
								if (tempObj == null) {
									loginActivity.doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
									loginActivity.getCodeTime=0;
									loginActivity.sendMessage(1003);
								} else {
									if ("1".equals(tempObj.getResult())) {
										loginActivity.doToastAndCallback(-1, tempObj.getMessage() + "", new HashMap<String, String>());
										loginActivity.getCodeTime=0;
										loginActivity.sendMessage(1003);
									} else {
										loginActivity.sendMessage(1017);
										ToastUtil.showMessage(loginActivity.act, "短信验证码已发送，请注意查收");
									}
								}
							}
						}
					}
				};
				loginActivity.sendMessage(1003);
				GamePlus.my_requestSmsCode(loginActivity.act, ParamCallback, loginActivity.phoneNum, "2");
			}
			loginActivity.setUI("VIEW_TAG_RESET", true);
			break;
		case 1016: // wrong account or password
			// The same error text goes into both the normal login form and the upgrade login form,
			// when each exists.
			if (loginActivity.mLoginMessage != null) {
				loginActivity.mLoginMessage.setText("账号或密码错误");
			}
			if (loginActivity.mLoginForUpdateMessage != null) {
				loginActivity.mLoginForUpdateMessage.setText("账号或密码错误");
			}
			break;
		case 1017: // sms code has been sent
			// The text is built from loginActivity.phoneNum as it is when the message is handled.
			if (loginActivity.mSimCodeSendMessageForRegister != null) {
				loginActivity.mSimCodeSendMessageForRegister.setText(" 已向您的手机" + loginActivity.phoneNum + "发送短信验证码");
			}
			if (loginActivity.mSimCodeSendMessage != null) {
				loginActivity.mSimCodeSendMessage.setText(" 已向您的手机" + loginActivity.phoneNum + "发送短信验证码");
			}
			break;
		case 1018:
			loginActivity.setUI("VIEW_TAG_INPUT_PASSWORD", true);
			break;
		case 1019:
			loginActivity.setUI("VIEW_TAG_UPGRADE_FINAL_SUCCESS", true);
			// update is cleared after the final-upgrade page is shown, so a later successful
			// registration posts 1004 instead of 1019.
			loginActivity.update=false;
			break;
		}
	}
}
