/*
 * Connects a game to the Downjoy SDK and the GamePlus backend through static state. my_initGame
 * creates the one Downjoy instance. Login opens the SDK dialog, runs a GamePlus handshake, and
 * exchanges the SDK token and member id for a backend ticket and user id. Payment signs the order
 * fields and posts them to the backend, opens the SDK payment dialog with the returned amount,
 * then asks the backend for the order status. Results reach the stored login or pay callback on
 * the UI thread of the Activity saved by my_loginView, so login must run before payment or logout.
 */
package com.nornetia.gameplus.downjoy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Config;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.EncoderUtil;
import com.belvatro.android.gt.sdk.push.util.IMEIUtil;
import com.belvatro.android.gt.sdk.push.util.MD5Util;
import com.nornetia.gameplus.util.SignUtil;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownjoyApi {

	/**
	 * Market code given to GamePlus.setMarketCode during init.
	 */
	private static final String CHANNEL_DOWNJOY_MARKET_CODE = "G22";
	
	// Salt wrapped around the order parameters before signing
	private static final String KEY = "YOUR_SIGN_KEY";
	
	/**
	 * 是否初始化成功
	 */
	private static boolean initFlag = false;
	
	/**
	 * Downjoy app id kept from init; getLoginUrl sends it as the appid query parameter.
	 */
	private static String appId;
	
	/**
	 * Single SDK instance created by my_initGame and released by my_exit; every other SDK call in
	 * this class goes through it, so each needs init first.
	 */
	private static Downjoy downjoy;
	
	/**
	 * Activity saved by my_loginView; the toast/callback helpers, logout and the payment dialog
	 * all run on it.
	 */
	private static Activity context;
	
	/**
	 * Backend user id set on a successful login and included in each payment's parameters and
	 * signature.
	 */
	private static String userid;
	
	/**
	 * Held between a request and its asynchronous result; a new login or payment replaces the
	 * previous callback.
	 */
	private static LoginCallback logincallback = null;
	private static PayCallback paycallback = null;
	
	public static void setLogEnabled(boolean enable) {
		GamePlus.setLogEnabled(enable);
	}
	
	public static void setReleaseEnvironment(boolean enable) {
		GamePlus.setReleaseEnvironment(enable);
	}
	
    /**
     * Runs once until my_exit clears initFlag: later calls are ignored, so changed ids take effect
     * only after my_exit.
     */
    public static void my_initGame(Activity _context, String _gplusgameId, String _merchantId,String _appId,String _serverSeqNum,String _appKey) {
    	
    	if(!initFlag){

        	LogDebugger.println("Downjoy.my_initGame() -> gameId=" + _gplusgameId);
        	
        	appId = _appId;

        	GamePlus.setMarketCode(CHANNEL_DOWNJOY_MARKET_CODE);
    		GamePlus.my_initGame(_context, _gplusgameId);
    		
    		downjoy = Downjoy.getInstance(_context, _merchantId, _appId, _serverSeqNum,_appKey);
    		initFlag = true;

    	}
    	
    }
    
    /**
     * Clears initFlag so my_initGame can build a new SDK instance; downjoy must be non-null here,
     * so init must have run.
     */
    public static void my_exit() {
    	
    	initFlag = false;

    	downjoy.destroy();
    	downjoy = null;
    	
    }
    
    /**
     * Login chain: SDK dialog on the UI thread, GamePlus handshake, then a backend request that
     * turns the SDK token and member id into a ticket and user id. Every outcome ends in
     * logincallback: 0 with phone, ticket and userid on success, -100 for SDK code 100 (reported
     * as a cancel), and -1 for all other failures.
     */
    public static void my_loginView(Activity _context, LoginCallback _callback) {
    	
    	LogDebugger.println("DownjoyApi.my_loginView()");
    	
    	context = _context;
    	
    	logincallback = _callback;
    	
    	_context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				downjoy.openLoginDialog(context, new CallbackListener() {


					@Override
					public void onError(Error error) {
						final String errorMsg = error.getMessage();
						
						doToastAndCallbackForLogin(-1,errorMsg,new HashMap<String, String>());
					}

					@Override
					public void onLoginError(DownjoyError error) {

						if(error.getMErrorCode() == 100){
							
							doToastAndCallbackForLogin(-100,"登录取消",new HashMap<String, String>());
							
						}else{
							final int errorCode = error.getMErrorCode();
							final String errorMsg = error.getMErrorMessage();
							
							// Other SDK errors keep the SDK code in the message, e.g. message "X"
							// with code 5 becomes "X(5)".
							doToastAndCallbackForLogin(-1,String.format("%s(%d)", errorMsg, errorCode),new HashMap<String, String>());
						}
					}

					@Override
					public void onLoginSuccess(Bundle data) {
						
						final String memberid = data.getString("dj_mid");
						final String token = data.getString("dj_token");
						
						GamePlus.my_handshake(_context, new my_handshakeCallback() {
							
							@Override
							public void callback(Map<?, ?> map) {
								// Only a handshake result whose code is the string "0" continues;
								// a null map, a missing code or an Integer 0 goes to the
								// timeout-message branch.
								if(map!=null && map.get("code")!=null && "0".equals(map.get("code"))){
							    	
							    	String deviceId = GamePlus.getDeviceId(_context);
							    	
							    	// The same device-id text is signed and also encrypted with
							    	// Config.RANDOM_KEY; the cipher travels in the URL and the
							    	// signature with the request.
							    	String uricontent = "deviceid="+deviceId;
							    	final String signcontent = SignUtil.sign(uricontent);
							    	String encodedContent = "";
									// If encryption throws, the request is still sent with an
									// empty cipher.
									try {
										encodedContent = DESUtil.des3encrypt(uricontent,Config.RANDOM_KEY);
									} catch (Exception e) {
										e.printStackTrace();
									}
							    	
							    	GLRequestExecutor.doAsync(new GLPostRequest(getLoginUrl(token,memberid,encodedContent),"",signcontent) {
										
										@Override
										protected void onSuccess(Map<?, ?> map) {
											
											final Map<String, String> _map = new HashMap<String,String>();
											
											// Stays false if reading data, parsing the JSON, or
											// reading ticket or user_id throws, which turns a
											// success response into a -1 timeout result.
											boolean callbackflag = false;
											
											try {
												
												// The response carries a JSON string under "data"
												// that must hold ticket and user_id.
												String str = (String) map.get("data");
												
												JSONObject mjson = new JSONObject(str);
												final String ticket = mjson.getString("ticket");
												userid = mjson.getString("user_id");
												
												LoginInfoModel info = new LoginInfoModel();
												info.setUserid(userid);
												info.setTicket(ticket);
												
												GamePlus.setLoginInfo(_context, info);
												
												// phone is always empty in this channel's login
												// result.
												_map.put("phone","");
			                                    _map.put("ticket",ticket);
			                                    _map.put("userid",userid);
												
												// The success result goes straight to logincallback,
												// bypassing doToastAndCallbackForLogin, so no toast
												// is shown for it.
												context.runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														
														if(logincallback!=null){

						                                    logincallback.callback(0, "", _map);
						                                    
							                    		}

													}
												});

												callbackflag = true;
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
			                    			if(!callbackflag){
												
			                        			final String noticedesc = "网络超时，请稍候再试。";
			                        			
			                        			doToastAndCallbackForLogin(-1,noticedesc,_map);
			                    			}
											
										}
										
										@Override
										protected void onFailure(Map<?, ?> map) {
											// The backend's failure message is shown and returned
											// when present; otherwise a generic timeout text is
											// used.
											if(map!=null && map.get("message")!=null){

												doToastAndCallbackForLogin(-1,map.get("message").toString(),new HashMap<String, String>());
											}else{
												
												doToastAndCallbackForLogin(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
											}
										}
									});

							    }else{

							    	doToastAndCallbackForLogin(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
							    	
							    }
							}
						});
						
					    
					}
				});
			}
		});
    }
    
    /**
     * Reports success to _callback right away: SDK and GamePlus logout results are only logged,
     * never passed on.
     */
    public static void my_logout(final Activity _act, final LogoutCallback _callback) {
    	LogDebugger.println("DownjoyApi.my_logout()");

        downjoy.logout(context,new CallbackListener(){

			@Override
			public void onError(Error error) {
				LogDebugger.println(error.getMessage());
			}

			@Override
			public void onLogoutError(DownjoyError error) {
				int errorCode = error.getMErrorCode();
				String errorMsg = error.getMErrorMessage();
				LogDebugger.println(String.format("%s(%d)", errorMsg, errorCode));
			}

			@Override
			public void onLogoutSuccess() {
				LogDebugger.println("logout ok");
			}
        	
        });
        
        GamePlus.my_logout(_act, new LogoutCallback() {
			
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				if(code!=0){
					LogDebugger.println(code+":"+message);
				}
			}
		});

        _act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				if(_callback!=null){

					_callback.callback(0, "", new HashMap<String, String>());
	        		
	        	}

			}
		});

    }
    
    /**
     * Payment chain: sign and post the order, open the SDK dialog with the backend's money,
     * item_name and gorder_id, then on SDK success query the backend status by order_id. Codes: 0
     * paid, -1 request or SDK failure, -2 status missing or unreadable, -3 status not 1.
     */
    public static void my_payInGame(final Activity _context, String _orderid, String _areaId, String _productId, String _extend, PayCallback _callback) {
    	LogDebugger.println("DownjoyApi.my_payInGame()");
    	
    	final Activity context = _context;
		
		paycallback = _callback;
		
		final String orderid = _orderid;
		final String areaId = _areaId;
		final String productId = _productId;
		final String extend = _extend;
		
    	Map<String, String> retMap = new HashMap<String, String>();
    	retMap.put("orderid", orderid);
    	retMap.put("areaid", areaId);
    	retMap.put("productid", productId);
    	retMap.put("extend",extend);
    	retMap.put("userid", userid);
    	
    	final String deviceid = IMEIUtil.getDeviceIdAndroidId(context);
    	final String simid = IMEIUtil.getSimId(context);
    	
    	// Signed parameters, with keys in alphabetical order; postStr sends the same values
    	// URL-encoded in a different order.
    	StringBuffer oriParas = new StringBuffer();
    	
    	oriParas.append("areaid="+areaId);
    	oriParas.append("&deviceid="+deviceid);
    	oriParas.append("&ext="+extend);
    	oriParas.append("&gameorder="+orderid);
    	oriParas.append("&productid="+productId);
    	oriParas.append("&simid="+simid);
    	oriParas.append("&userid="+userid);

    	// Signature is the MD5 of KEY + params + KEY, lower-cased before hashing, with the result
    	// then upper-cased; e.g. areaid=S1 is signed as "areaid=s1".
    	String unsignedStr = (KEY+oriParas.toString()+KEY).toLowerCase();
    	final String signedStr = MD5Util.md5(unsignedStr).toUpperCase();
    	
    	String postStr = "";

    	postStr = "areaid="+EncoderUtil.encode(areaId)+"&productid="+EncoderUtil.encode(productId)+"&userid="+EncoderUtil.encode(userid)+"&gameorder="+EncoderUtil.encode(orderid)+
    			  "&deviceid="+EncoderUtil.encode(deviceid)+"&simid="+EncoderUtil.encode(simid);

    	postStr += "&ext="+EncoderUtil.encode(extend);
    	final Map<String, String> retMap2 = retMap;
    	
    	final Activity _context2 = _context;
    	
    	GLRequestExecutor.doAsync(new GLPostRequest(getOrderUrl(),postStr,signedStr) {
			
			@Override
			protected void onSuccess(Map<?, ?> map) {
				try {
					
					String mdata = (String) map.get("data");

					JSONObject json = new JSONObject(mdata);
					// gorder_id goes to the SDK dialog as custom info, and order_id is kept for
					// the later status query.
					final String customInfo = json.getString("gorder_id");
					final String serverorderid = json.getString("order_id");

					final String productName = (String) json.getString("item_name");
					final String amount = json.getString("money");
					// money must parse as a float; a non-numeric value throws and ends in the -1
					// failure below.
					final float amountf = Float.parseFloat(amount);
					
					_context2.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// Uses the Activity stored by my_loginView, not _context.
							downjoy.openPaymentDialog(DownjoyApi.context, 
									amountf, 
									productName, 
									customInfo, new CallbackListener() {

										@Override
										public void onError(Error error) {
											Log.e("DownjoyPay", "onError");
											final String errorMsg = error.getMessage();													
											doToastAndCallbackForPay(-1,errorMsg,retMap2);
										}

										@Override
										public void onPaymentError(
												DownjoyError error, String orderNo) {
											Log.e("DownjoyPay", "onPaymentError");
											final int errorCode = error.getMErrorCode();
											final String errorMsg = error.getMErrorMessage();

											doToastAndCallbackForPay(-1,String.format("%s(%d)", errorMsg, errorCode),retMap2);
										}

										@Override
										public void onPaymentSuccess(String orderNo) {
													Log.e("DownjoyPay", "onPaymentSuccess");
													// SDK success alone does not report payment: the
													// backend order status is fetched first, with an
													// empty body and signature.
													GLRequestExecutor.doAsync(new GLPostRequest(getPayResultUrl(serverorderid),"","") {
														
														@Override
														protected void onSuccess(Map<?, ?> map) {
															
															Log.e("DownjoyPay", "onSuccess");
															String data = (String) map.get("data");
															
															if (data == null) {
																Log.e("DownjoyPay", "data == null");
																doToastAndCallbackForPay(-2,"支付暂未成功。",retMap2);
																
															} else {
																
																try {
																	
																	JSONObject json = new JSONObject(data);
																	String status = json.get("status").toString();
																	
																	// Only status "1" counts as paid; any other value,
																	// e.g. 0, reports -3 without a toast.
																	if ("1".equals(status)) {
																		Log.e("DownjoyPay", "status == 1");
																		doToastAndCallbackForPay(0,"支付成功。",retMap2);
																	} else {
																		Log.e("DownjoyPay", "status != 1");
																		doToastAndCallbackForPay(-3,"支付暂未成功。",retMap2,false);
																	}
																	
																} catch (Exception e3) {
																	Log.e("DownjoyPay", "Exception");
																	doToastAndCallbackForPay(-2,"支付暂未成功。",retMap2);
																	e3.printStackTrace();
																}       		
															}
															
														}
														
														@Override
														protected void onFailure(Map<?, ?> map) {
															Log.e("DownjoyPay", "onFailure");
															// A null failure map is reported as a network
															// timeout (-1); any other failure as not yet paid
															// (-2).
															if (map == null) {
																Log.e("DownjoyPay", "map == null");
																doToastAndCallbackForPay(-1,"网络连接超时，请稍候再试。",retMap2);
															} else {
																Log.e("DownjoyPay", "map != null");
																doToastAndCallbackForPay(-2,"支付暂未成功。",retMap2);
															}
														}

													});

										}
										
										
								
							});					
							
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
					doToastAndCallbackForPay(-1,"支付失败，请稍候再试。",retMap2);
					
				}

			}
			
			@Override
			protected void onFailure(Map<?, ?> map) {
				if(map!=null && map.get("message")!=null){

					// This path returns an empty map instead of the order fields.
					doToastAndCallbackForPay(-1,map.get("message").toString(),new HashMap());
				}else{
					
					doToastAndCallbackForPay(-1,"网络超时，请稍候再试。",new HashMap());
				}
			}
		});

    }
    
	public static void my_showDownjoyIconAfterLogined(boolean enable){
		downjoy.showDownjoyIconAfterLogined(enable);
	}
	
    public static void my_pause(Activity _context) {
    	downjoy.pause();
    }
    
    public static void my_resume(Activity _context) {
    	downjoy.resume(_context);
    }
    
    /**
     * Toasts msg on the stored login Activity's UI thread, then passes the same msg to
     * logincallback if one is set.
     */
    private static void doToastAndCallbackForLogin(final int code, final String msg, final Map<String, String> data){
    	
    	context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				ToastUtil.showMessage(context, msg);

				if(logincallback!=null){

					logincallback.callback(code, msg, data);
            		
            	}
			}
		});

    }
    
    /**
     * Pay results are toasted unless showToast is false; only the -3 status case turns the toast
     * off.
     */
    private static void doToastAndCallbackForPay(final int code, final String msg, final Map<String, String> data, final boolean showToast){
    	
    	context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if(showToast){
					ToastUtil.showMessage(context, msg);
				}
				
				if(paycallback!=null){

					paycallback.callback(code, msg, data);
            		
            	}
			}
		});

    }
    
    /**
     * Default overload shows the toast.
     */
    private static void doToastAndCallbackForPay(int code, String msg, Map<String, String> data){
    	
    	doToastAndCallbackForPay(code, msg, data, true);
    }

	/**
	 * Each value is URL-encoded; appId is the one stored by my_initGame.
	 */
	private static final String getLoginUrl(String token,String mid,String cipher){
		
		return Config.DOMAIN+"/v1/account/downjoy/user?token="+EncoderUtil.encode(token)+"&mid="+EncoderUtil.encode(mid)+"&appid="+EncoderUtil.encode(appId)+"&cipher="+EncoderUtil.encode(cipher);
	}
	
	private static final String getOrderUrl(){
		
		return Config.DOMAIN+"/v1/downjoypay/order";
	}
	
	private static final String getPayResultUrl(String orderid){
		
		// Takes the backend order_id from the order response.
		return Config.DOMAIN+"/v1/downjoypay/order/status?orderid="+orderid;
	}
	
}
