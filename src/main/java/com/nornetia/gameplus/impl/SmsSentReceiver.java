/*
 * Reacts to the sent-status broadcast of the one-step login SMS. On RESULT_OK it asks the server,
 * through GamePlus.my_oneStepLogin with "loopType", whether the upstream SMS arrived. The inner
 * callback decrypts and binds the login info and then sends 1010 or 1004. On code "70" it
 * schedules a retry through GamePlus.mHandler 2 seconds later, until the shared GamePlus.timeCount
 * passes 7. Any other send result is only logged.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_oneStepLoginCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信发送返回结果
 *
 */
class SmsSentReceiver extends BroadcastReceiver {
    SmsSentReceiver(LoginDialog ownerInstance) {
        loginDialog = ownerInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String sms_sent_action = "SENT_SMS_ACTION";
        if (intent.getAction().equals(sms_sent_action)) {
            // getResultCode reads the result attached to this broadcast by its sender; only
            // RESULT_OK is treated as sent.
            switch (getResultCode()) {
                // 发送短信成功
                case Activity.RESULT_OK:
                    System.out.println("一键登录短信发送成功！");
                    GamePlus.my_oneStepLogin(context,
                            new my_oneStepLoginCallback() {

                                public void callback(Map arg0) {
                                    // The static counter rises before any check, so each reply
                                    // counts as one attempt. Starting from 0, code "70" replies 1
                                    // to 7 schedule a retry, and the eighth resets the counter to
                                    // 0 and reports a timeout.
                                    GamePlus.timeCount++;
                                    if (arg0 == null || arg0.get("code") == null) {
                                        loginDialog.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap());
                                    } else if ("0".equals(arg0.get("code"))) {

                                        //解密
                                        String jsonStr = (String) arg0.get("data");
                                        // Stays empty when decryption throws, so the bind below
                                        // then works on an empty string.
                                        String jsonData = "";
                                        try {
                                            jsonData = DESUtil.des3decrypt(jsonStr, Config.RANDOM_KEY);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        loginDialog.mLoginInfo = (LoginInfoModel) JsonUtils.bindData(jsonData, LoginInfoModel.class);
                                        if (loginDialog.mLoginInfo == null) {
                                            // 请求数据错误
                                            loginDialog.doToastAndCallback(-1, "请求数据错误", new HashMap());
                                        } else if ("1".equals(loginDialog.mLoginInfo.getResult())) {
                                            loginDialog.doToastAndCallback(-1, "" + loginDialog.mLoginInfo.getMessage(), new HashMap());
                                        } else {
                                            // The phone is taken from the dialog's input before
                                            // activation is checked.
                                            loginDialog.mLoginInfo.setPhone(loginDialog.phoneNum);
                                            String action = JsonUtils.getValue(jsonData, "activation");
                                            if ("1".equals(action)) {
                                                loginDialog.sendMessage(1010);
                                            } else {
                                                loginDialog.sendMessage(1004);
                                            }
                                        }

                                    } else if ("70".equals(arg0.get("code"))) {
                                        // 服务器尚未收到上行短信，稍后重试
                                        if (GamePlus.timeCount <= 7) {
                                            // The retry is a needLoopsmsup message posted to
                                            // GamePlus.mHandler after 2000 ms.
                                            Message mMessage = new Message();
                                            mMessage.what = GamePlus.needLoopsmsup;
                                            GamePlus.mHandler.sendMessageDelayed(mMessage, 2000);
                                        } else {
                                            GamePlus.timeCount = 0;
                                            loginDialog.doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap());
                                        }
                                    }

                                    // Message 1 follows every reply, including a code "70" that
                                    // schedules a retry and codes matched by no branch, which take
                                    // no other step.
                                    loginDialog.sendMessage(1);
                                }
                            }, "loopType");
                    break;
                default:
                    System.out.println("一键登录短信发送失败！");
                    break;
            }
        }
    }

    final LoginDialog loginDialog;
}
