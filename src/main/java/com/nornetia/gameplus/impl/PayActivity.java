package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import cn.egame.terminal.egameforonlinegame.EgameFee;
import cn.egame.terminal.egameforonlinegame.EgameFeeResultListener;

import com.anzhi.pay.utils.AnzhiPayments;
import com.anzhi.pay.utils.PaymentsInterface;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_autoLoginCallback;
import com.nornetia.gameplus.callback.my_checkTokenCallback;
import com.nornetia.gameplus.config.Config;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.OrderModel;
import com.nornetia.gameplus.network.RequestConstant;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.SignUtil;
import com.belvatro.android.gt.sdk.push.util.StringUtils;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;
import com.quararex.gsk.ui.WebViewGsk;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class PayActivity extends Activity{
	private final static int SHOW_PROGRESS = 0;
	private final static int REMOVE_PROGRESS = 1;
	private final static int MESSAGE_CHECK_SUCCESS = 2;
	private final static int MESSAGE_CHECK_FAILURE = 3;
	private final static int MSG_MM_INIT = 1001;
	private final static int MSG_MM_PAY = 1002;
	private final static int MSG_UNICOM_INIT = 1003;
	private final static int MSG_UNICOM_PAY = 1004;
	private final static int MSG_AIYOUXI_NORMAL_PAY = 1005;
	private final static int MSG_AIYOUXI_SMS_PAY = 1006;
	private final static int MSG_ANZHI_PAY = 1009;
	private final static int MSG_MOBILE_GAME_INIT = 1010;
	private final static int MSG_MOBILE_GAME_PAY = 1011;
	public static ExitPayActivityEvent event = null;
	static OrderModel mOrderModel;
	ProgressDialog mProgressBar;
	WebViewGsk mWebView;
	String mmappid,mmappkey;
	String mmpaycode,mmamount,mmorderid;
	String aiyouximoney,aiyouxiorderid,aiyouxiotherpay;
	String unicomappid,unicomcpCode,unicomcpid,unicomcompany,unicomphone,unicomgame,unicomuid,unicomurl,unicomvacCode,unicomcustomCode,unicomprops,unicommoney,unicomorderid;
	boolean unicomsmspay = true;
	boolean unicomcustompay = true;
	Object pay;
	String anzhiappkey,anzhiappsecret,anzhiorderid,anzhidesc,anzhiwhich,anzhiprice;

	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				if (mProgressBar != null && !mProgressBar.isShowing()) {
					try {
						mProgressBar.show();
					} catch (Exception e) {
						LogDebugger.error("SHOW_PROGRESS", e.toString());
					}
				}
				break;
			case REMOVE_PROGRESS:
				mHandler.removeMessages(SHOW_PROGRESS);
				if (mProgressBar != null && mProgressBar.isShowing()) {
					try {
						mProgressBar.dismiss();
					} catch (Exception e) {
						LogDebugger.error("REMOVE_PROGRESS", e.toString());
					}
				}
				break;
			case MESSAGE_CHECK_SUCCESS:
				if (mOrderModel != null) {
					mOrderModel.setToken(Config.TOKEN);
					String sign = SignUtil.sign(mOrderModel.getString());
					String cipher = "";
					try {
						cipher = DESUtil.des3encrypt(mOrderModel.getEncodeString(), Config.RANDOM_KEY);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					String paramstr="?cipher=" + EncoderUtil.encode(cipher) + "&token=" + Config.TOKEN
							+ "&sign=" + sign;
					String url = RequestConstant.getPayWeb() + paramstr;
					mWebView.loadUrl(url);
				}
				break;

			case MESSAGE_CHECK_FAILURE:
				GamePlus.resetSecureKey();
				PayActivity.this.finish();
				break;
			case MSG_MM_INIT:	
				try{
					Purchase purchase = Purchase.getInstance();
					purchase.setAppInfo(mmappid, mmappkey);
					purchase.init(PayActivity.this, new OnPurchaseListener(){
						@Override
						public void onAfterApply() {}
						@Override
						public void onAfterDownload() {}
						@Override
						public void onBeforeApply() {}
						@Override
						public void onBeforeDownload() {}
						@Override
						public void onBillingFinish(int arg0, HashMap arg1) {
							LogDebugger.println("MM market -> billing finished. code=" + arg0);
						}
						@Override
						public void onInitFinish(int arg0) {
							LogDebugger.println("MM market -> init finished.");
						}
						@Override
						public void onQueryFinish(int arg0, HashMap arg1) {}
						@Override
						public void onUnsubscribeFinish(int arg0) {}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_MM_PAY:	
				int price = 0;
				try{
					price = Integer.parseInt(mmamount);
				}catch(NumberFormatException e){
					e.printStackTrace();
					ToastUtil.showMessage(PayActivity.this, "初始化错误，请返回游戏。");
					break;
				}
				try{
					Purchase purchase = Purchase.getInstance();
					purchase.order(PayActivity.this, mmpaycode, price, mmorderid, true, new OnPurchaseListener(){
						@Override
						public void onAfterApply() {}
						@Override
						public void onAfterDownload() {}
						@Override
						public void onBeforeApply() {}
						@Override
						public void onBeforeDownload() {}
						@Override
						public void onBillingFinish(int arg0, HashMap arg1) {
							LogDebugger.println("MM market -> billing finished. code=" + arg0);
						}
						@Override
						public void onInitFinish(int arg0) {
							LogDebugger.println("MM market -> init finished.");
						}
						@Override
						public void onQueryFinish(int arg0, HashMap arg1) {}
						@Override
						public void onUnsubscribeFinish(int arg0) {}
					});
				}
				catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				
				break;
				
			case MSG_UNICOM_INIT:
				try{
					Utils.getInstances().init(PayActivity.this, unicomappid, unicomcpCode, unicomcpid, unicomcompany, unicomphone, unicomgame, new Utils.UnipayPayResultListener() {
						@Override
						public void PayResult(String paycode, int resultCode, int arg2, String error) {
							LogDebugger.println("Unipay market -> pay finished. code=" + paycode + "; err=" + error);
						}
					});
				}
				catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "初始化错误，请返回游戏。");
					e.printStackTrace();
				}
				break;
			case MSG_UNICOM_PAY:	
				try{
					Utils.getInstances().setBaseInfo(PayActivity.this, unicomsmspay, unicomcustompay, unicomurl);
					Utils.getInstances().pay(PayActivity.this, unicomvacCode, unicomcustomCode, unicomprops, unicommoney, unicomorderid, unicomuid, Utils.VacMode.single, new Utils.UnipayPayResultListener() {
						@Override
						public void PayResult(String paycode, int resultCode, int arg2, String error) {
							LogDebugger.println("Unipay market -> pay finished. code=" + paycode + "; err=" + error);
							switch (resultCode) {
				            case 1:
				            	ToastUtil.showMessage(PayActivity.this, "支付请求已提交。");
				                break;
				            case 3:
				                ToastUtil.showMessage(PayActivity.this, "取消支付。");
				                break;
				            }
						}
					});
				}
				catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;
				
			case MSG_AIYOUXI_NORMAL_PAY:	
				try{
					EgameFee.pay(PayActivity.this, Integer.parseInt(aiyouximoney), aiyouxiorderid, new EgameFeeResultListener() {				
						@Override
						public void egameFeeSucceed(String arg0, int arg1, String arg2) {
							LogDebugger.println("Aiyouxi -> egameFeeSucceed");
							ToastUtil.showMessage(PayActivity.this, "支付请求已提交。");
						}			
						@Override
						public void egameFeeFailed(int arg0) {
							LogDebugger.println("Aiyouxi -> egameFeeFailed code=" + arg0);
						}			
						@Override
						public void egameFeeCancel() {
							LogDebugger.println("Aiyouxi -> egameFeeCancel");
							ToastUtil.showMessage(PayActivity.this, "取消支付。");
						}
					});
				}
				catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;
			case MSG_AIYOUXI_SMS_PAY:	
				try{
					boolean isSmsPlay = false;
					if(!"0".equals(aiyouxiotherpay)){
						isSmsPlay = true;
					}
					EgameFee.payBySms(PayActivity.this, Integer.parseInt(aiyouximoney), aiyouxiorderid, isSmsPlay, new EgameFeeResultListener() {				
						@Override
						public void egameFeeSucceed(String arg0, int arg1, String arg2) {
							LogDebugger.println("Aiyouxi -> egameFeeSucceed");
							ToastUtil.showMessage(PayActivity.this, "支付请求已提交。");
						}			
						@Override
						public void egameFeeFailed(int arg0) {
							LogDebugger.println("Aiyouxi -> egameFeeFailed code=" + arg0);
							if(arg0==-104){
								ToastUtil.showMessage(PayActivity.this, "您不是电信用户，无法使用此类支付方式。");
							}else if(arg0==-207){
								ToastUtil.showMessage(PayActivity.this, "计费短信发送失败。");
							}
						}			
						@Override
						public void egameFeeCancel() {
							LogDebugger.println("Aiyouxi -> egameFeeCancel");
							ToastUtil.showMessage(PayActivity.this, "取消支付。");
						}
					});
				}
				catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;			
			case MSG_ANZHI_PAY:
				try{
					int idanzhiwhich = Integer.parseInt(anzhiwhich);
					float idanzhiprice = Float.parseFloat(anzhiprice);
					pay = AnzhiPayments.getInstance(PayActivity.this,anzhiappkey,anzhiappsecret);
					((AnzhiPayments)pay).registerPaymentsCallBack(new PaymentsInterface(){

						public void onPaymentsBegin() {
						}

						public void onPaymentsEnd() {
							LogDebugger.debug("AnzhiPay", "onPaymentsEnd");
						}

						public void onPaymentsFail(int which, String transactionId, float price, String message) {
							LogDebugger.debug("AnzhiPay", "onPaymentsFail");
						}

						public void onPaymentsSuccess(int which, String transactionId, float price) {
							ToastUtil.showMessage(PayActivity.this, "支付成功。");
							LogDebugger.debug("AnzhiPay", "onPaymentsSuccess");
						}

						public void onPaymentsWaiting(int which, String transactionId, float price, String message) {
							ToastUtil.showMessage(PayActivity.this, "支付请求已提交。");
							LogDebugger.debug("AnzhiPay", "onPaymentsWaiting");
						}
					});

					((AnzhiPayments)pay).pay(idanzhiwhich,idanzhiprice,anzhidesc,anzhiorderid);
				}
				catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	private void doSendSms(String number, String message) 
	{
		SmsManager smsManager = SmsManager.getDefault();
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
		if (message.length() > 70) {    
			ArrayList<String> msgs = smsManager.divideMessage(message);    
			for (String msg : msgs) {
				smsManager.sendTextMessage(number, null, msg, sentIntent, null);    
			}
		}
		else {    
			smsManager.sendTextMessage(number, null, message, sentIntent, null);  
		}
	}

	private void initUI() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mWebView = new WebViewGsk(this);

		android.webkit.WebSettings settings = mWebView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(true);
		settings.setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(this, "gameplus");
		mWebView.setWebViewClient(new PayWebViewClient(this));
		mWebView.setWebChromeClient(new PayWebChromeClient(this));
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addContentView(mWebView, params);
		addProgressbar();
	}
	
	final void sendMessage(int flag) {
		mHandler.sendMessage(mHandler.obtainMessage(flag));
	}

	protected void addProgressbar() {
		mProgressBar = new ProgressDialog(this);
		mProgressBar.setMessage("加载中, 请稍候...");
	}

	@JavascriptInterface
	public void aiyouxiNormalPay(String money,String orderid){
		LogDebugger.println("Aiyouxi aiyouxiNormalPay -> money=" + money + ";orderid=" + orderid);
		this.aiyouximoney = money;
		this.aiyouxiorderid = orderid;
		this.sendMessage(MSG_AIYOUXI_NORMAL_PAY);
	}

	@JavascriptInterface
	public void aiyouxiSmsPay(String money,String orderid,String otherpay){
		LogDebugger.println("Aiyouxi aiyouxiSmsPay -> money=" + money + ";orderid=" + orderid + ";otherPay=" + otherpay);
		this.aiyouximoney = money;
		this.aiyouxiorderid = orderid;
		this.aiyouxiotherpay = otherpay;
		this.sendMessage(MSG_AIYOUXI_SMS_PAY);
	}

	@JavascriptInterface
	public void alert(String msg) {
		LogDebugger.println("web calling: alert");
		ToastUtil.showMessage(this, msg);
	}

	@JavascriptInterface
	public void anzhiPay(String appkey,String appsecret,String orderid,String desc,String which,String price){
		LogDebugger.println("AnzhiPay -> price=" + price + ";appKey=" + appkey + ";orderid=" + orderid + ";desc=" + desc + ";which=" + which);
		anzhiappkey = appkey;
		anzhiappsecret = appsecret;
		anzhiorderid = orderid;
		anzhidesc = desc;
		anzhiwhich = which;
		anzhiprice = price;
		this.sendMessage(MSG_ANZHI_PAY);
	}

	protected void checkToken(){
		final LoginInfoModel loginInfoModel = GamePlus.getLoginInfo(this);
		final String userid = loginInfoModel.getUserid();
		final String autokey = loginInfoModel.getAutokey();
		if (GamePlus.isLogin(this)) {
			my_checkTokenCallback checkTokenCallback = new my_checkTokenCallback() {
				@Override
				public void callback(Map map) {
					if (map == null || map.get("code") == null) {
						ToastUtil.showMessage(PayActivity.this, "网络超时，请稍候再试。");
						sendMessage(MESSAGE_CHECK_FAILURE);
					} else {
						String message = map.get("message") + "";
						if ("0".equals(map.get("code"))) {
							String data = (String) map.get("data");
							String status = JsonUtils.getValue(data, "status");
							if ("1".equals(status)) {
								sendMessage(MESSAGE_CHECK_SUCCESS);
							} else {
								GamePlus.resetSecureKey();
								if (!StringUtils.isNull(userid) && !StringUtils.isNull(autokey)) {
									my_autoLoginCallback loginCallback = new my_autoLoginCallback() {
										@Override
										public void callback(Map map) {
											if (map == null || map.get("code") == null) {
												ToastUtil.showMessage(PayActivity.this, "网络超时，请稍候再试。");
												sendMessage(MESSAGE_CHECK_FAILURE);
											} else {
												String message = map.get("message") + "";
												if ("0".equals(map.get("code"))) {
													String datastr = (String) map.get("data");
													String jsonstr = "";
													try {
														jsonstr = DESUtil.des3decrypt(datastr, Config.RANDOM_KEY);
													} catch (Exception e) {
														e.printStackTrace();
													}
													LoginInfoModel loginfo = (LoginInfoModel) JsonUtils.bindData(jsonstr,
															LoginInfoModel.class);
													if (loginfo == null) {
														ToastUtil.showMessage(PayActivity.this, "请求数据错误");
														sendMessage(MESSAGE_CHECK_FAILURE);
													} else if ("1".equals(loginfo.getResult())) {
														ToastUtil.showMessage(PayActivity.this, loginfo.getMessage() + "");
														sendMessage(MESSAGE_CHECK_FAILURE);
													} else {
														String phone = SharedPreferencesUtil.getSharedPreferencesValue(PayActivity.this,
																"gl_phone", "");
														loginfo.setPhone(phone);
														GamePlus.setLoginInfo(PayActivity.this,loginfo);
														sendMessage(MESSAGE_CHECK_SUCCESS);
													}
												} else {
													ToastUtil.showMessage(PayActivity.this, message);
													sendMessage(MESSAGE_CHECK_FAILURE);
												}
											}
										}
									};
									GamePlus.my_autoLogin(PayActivity.this,loginCallback,userid, autokey);
								} else {
									ToastUtil.showMessage(PayActivity.this, "请您先登录。");
									sendMessage(MESSAGE_CHECK_FAILURE);
								}
							}
						} else {
							ToastUtil.showMessage(PayActivity.this, message);
							sendMessage(MESSAGE_CHECK_FAILURE);
						}
					}
				}
			};
			GamePlus.my_checkToken(PayActivity.this, checkTokenCallback);
		}
		else {
			ToastUtil.showMessage(this, "请您先登录。");
			sendMessage(MESSAGE_CHECK_FAILURE);
		}
	}

	@JavascriptInterface
	public void closeWindow() {
		LogDebugger.println("web calling: closeWindow");
		PayActivity.this.finish();
	}

	@Override
	public void finish() {
		if (event != null) {
			event.onEvent();
		}
		super.finish();
	}

	@JavascriptInterface
	public String getSimId() {
		LogDebugger.print("web calling:getSimId");
		String res = "";
		try {
			res = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getSimSerialNumber();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		if(res == null) {
			res = "";
		}
		LogDebugger.println("->"+res);
		return res;
	}

	@JavascriptInterface
	public void goBack() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
		  if (mWebView.canGoBack())
		  {
		   LogDebugger.info("WebView", "goBack");
		   mWebView.goBack();
		  }
			}
		});
	 }

	@JavascriptInterface
	public void invokeJs(String js) {
		final String url = js.startsWith("javascript:") ? js : "javascript:" + js;
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	@JavascriptInterface
	public void mmInit(String appid,String appkey){
		LogDebugger.println("mmInit -> mmappid=" + appid + ";mmappkey=" + appkey);
		mmappid = appid;
		mmappkey = appkey;
		this.sendMessage(MSG_MM_INIT);
	}
	
	@JavascriptInterface
	public void mmPay(String appid,String appkey,String paycode,String amount,String orderid){
		LogDebugger.println("mmPay -> mmpaycode=" + paycode + ";amount=" + amount + ";mmorderid=" + orderid);
		mmpaycode = paycode;
		mmamount = amount;
		mmorderid = orderid;
		this.sendMessage(MSG_MM_PAY);
	}
	
	@JavascriptInterface
	public void unicomInit(String appid,String cpCode,String cpid,String company,String phone,String game,String uid,String smspay,String custompay){
		LogDebugger.println("unicomInit -> appid=" + appid + ";cpCode=" + cpCode + ";cpid=" + cpid + ";company=" + company + ";phone=" + phone + ";game=" + game + ";uid=" + uid + ";smspay=" + smspay + ";custompay=" + custompay);
		unicomappid = appid;
		unicomcpCode = cpCode;
		unicomcpid = cpid;
		unicomcompany = company;
		unicomphone = phone;
		unicomgame = game;
		unicomuid = uid;
		if("0".equals(smspay)){
			unicomsmspay = false;
		}
		if("0".equals(custompay)){
			unicomcustompay = false;
		}
		this.sendMessage(MSG_UNICOM_INIT);
	}
	
	@JavascriptInterface
	public void unicomPay(String url,String vacCode,String customCode,String props,String money,String orderid){
		LogDebugger.println("unicomPay -> url=" + url + ";vacCode=" + vacCode + ";customCode=" + customCode + ";props=" + props + ";money=" + money + ";orderid=" + orderid);
		unicomurl = url;
		unicomvacCode = vacCode;
		unicomcustomCode = customCode;
		unicomprops = props;
		unicommoney = money;
		unicomorderid = orderid;
		this.sendMessage(MSG_UNICOM_PAY);
	}
	
	private String mobilegameExtraArguments;
	@JavascriptInterface
	public void mobileGameInit(String extraArguments){
		LogDebugger.println("mobileGameInit -> mobilegameappkey=" + extraArguments);
		mobilegameExtraArguments = extraArguments;
		this.sendMessage(MSG_MOBILE_GAME_INIT);
	}

	private boolean mobilegameuseSms;
	private boolean mobilegameisRepeated;
	private String mobilegamebillingIndex;
	private String mobilegamecpParam;
	@JavascriptInterface
	public void mobileGamePay(boolean useSms,boolean isRepeated,String billingIndex,String cpParam){
		LogDebugger.println("mobileGamePay -> useSms=" + useSms+ ";isRepeated=" + isRepeated+ ";billingIndex=" + billingIndex+ ";cpParam=" + cpParam);
		mobilegameuseSms = useSms;
		mobilegameisRepeated = isRepeated;
		mobilegamebillingIndex = billingIndex;
		mobilegamecpParam = cpParam;
		this.sendMessage(MSG_MOBILE_GAME_PAY);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PayActivity", "onCreate");
		initUI();
		mOrderModel = (OrderModel) getIntent().getSerializableExtra("orderData");
		checkToken();
	}
	@Override
	protected void onDestroy(){
		try {
			if(pay!=null){
				((AnzhiPayments)pay).unregisterPaymentsCallBack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Error e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	public static class ExitPayActivityEvent {
		public ExitPayActivityEvent() {
			
		}
		public void onEvent() {
			
		}
    }
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
		  boolean result;
		  if(keyCode == 4)
		  {
			  if ((mWebView != null) && (mWebView.doBackKeyClick())){
				  result = true;
			  }
			  else
			  {
				  AlertDialog.Builder builder = new AlertDialog.Builder(this);
				  builder.setMessage("是否结束支付返回游戏？")
				         .setCancelable(false)
				         .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									finish();
				         		}
				         	})
				         .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				         		public void onClick(DialogInterface dialog, int id) {
				         			dialog.cancel();
				         		}
				         	});
				  AlertDialog alert = builder.create();
				  alert.show();
				  result = true;
			  }
		  }
		  else
		  {
			  result = super.onKeyDown(keyCode, event);
		  }
		  return result;
	  }
	@JavascriptInterface
	public void openBrowser(String address) {
		LogDebugger.println("web calling:openBrowser");
		if (address != null && !"".equals(address)) {
			Uri uri = Uri.parse(address);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	@JavascriptInterface
	public String sendSms(String number, String message) {
		LogDebugger.println("web calling: sendSms");
		TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			return "0";
		}
		else {
			if(number.indexOf(",") == -1) {
				doSendSms(number, message);
			}
			else {
				String[] nums = number.split(",");
				for(String a : nums) {
					doSendSms(a, message);
				}
			}
		}
		return "1";
	}
}
