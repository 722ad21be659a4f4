/*
 * Static entry points for a Unity game on top of DownjoyApi. init, login, logout, pay, pause and
 * resume post their work to the Activity's UI thread before calling DownjoyApi. Calls with a
 * result first store the Unity receiver name in Unity3dWrapper, then forward the callback as a
 * JSON message named GLLoginCallback, GLLogoutCallback, GLPayCallback or GLGetTicketCallback. The
 * receiver is shared, so the most recent call decides where later messages go.
 */
package com.nornetia.gameplus.downjoy;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;

import java.util.Map;

/**
 * Unity3d方式接入，静态对外接口
 * 
 */
public class Unity3d {

	public static void setLogEnable(final Activity _act, final boolean enable) {
		DownjoyApi.setLogEnabled(enable);
	}

	/**
	 * Parameters are copied into finals for the Runnable; when called off the UI thread, init is
	 * posted and may not have run when this returns.
	 */
	public static void init(final Activity _act, String _gplusgameId, String _merchantId,String _appId,String _serverSeqNum,String _appKey) {
		final String gplusgameId = _gplusgameId;
		final String merchantId = _merchantId;
		final String appId = _appId;
		final String serverSeqNum = _serverSeqNum;
		final String appKey = _appKey;
		
    	_act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				DownjoyApi.my_initGame(_act, gplusgameId,merchantId,appId,serverSeqNum,appKey);
			}
		});
	}


	/**
	 * Calls my_exit directly on the caller's thread; init must have run first.
	 */
	public static void destroy() {
		DownjoyApi.my_exit();
	}


	/**
	 * The receiver is stored before the asynchronous login, because the reply goes to whichever
	 * receiver is set when the callback fires.
	 */
	public static void login(final Activity _act, String _unityObj) {
		
    	Unity3dWrapper.unityMessageReceiver = _unityObj;
		
    	_act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
		    	DownjoyApi.my_loginView(_act, new LoginCallback() {
					
					@Override
					public void callback(int code, String msg, Map<String, String> data) {
						
						Unity3dWrapper.sendMessage("GLLoginCallback", Unity3dWrapper.getLoginCallbackToJson(code, msg, data));
					}
				});
				
			}
		});
	}


	public static void logout(final Activity _act, String _unityObj) {
		
    	Unity3dWrapper.unityMessageReceiver = _unityObj;
		
    	_act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				DownjoyApi.my_logout(_act, new LogoutCallback() {
					
					@Override
					public void callback(int code, String msg, Map<String, String> data) {
						
						Unity3dWrapper.sendMessage("GLLogoutCallback", Unity3dWrapper.getLogoutCallbackToJson(code, msg, data));
					}
				});
				
			}
		});
	}


	/**
	 * DownjoyApi's pay result codes reach Unity unchanged inside the GLPayCallback JSON.
	 */
	public static void pay(final Activity _act, String _unityObj, String _orderid, String _areaId, String _productId, String _extend) {

		
    	Unity3dWrapper.unityMessageReceiver = _unityObj;
		
    	final String orderid = _orderid;
    	final String areaId = _areaId;
    	final String productId = _productId;
    	final String extend = _extend;
		
    	_act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				
				DownjoyApi.my_payInGame(_act,orderid,areaId,productId,extend,new PayCallback(){
					public void callback(int code, String message, Map<String, String> data) {
						
						Unity3dWrapper.sendMessage("GLPayCallback", Unity3dWrapper.getPayCallbackToJson(code, message, data));
					}
					
				});
				
				
			}
		});
	}
	
	/**
	 * Needs my_initGame to have run, since DownjoyApi pauses through its SDK instance.
	 */
	public static void pause(final Activity _act) {
		
    	_act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				DownjoyApi.my_pause(_act);
				
			}
		});
	}

	public static void resume(final Activity _act) {
		
    	_act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				DownjoyApi.my_resume(_act);
				
			}
		});
	}
	

	/**
	 * Unlike the other calls, this goes straight to GamePlus on the caller's thread and does not
	 * use the Downjoy SDK.
	 */
	public static void getTicket(final Activity _act, String _unityObj, String _gameId, String _areaId) {
		
    	Unity3dWrapper.unityMessageReceiver = _unityObj;
		
    	final String gameId = _gameId;
    	final String areaId = _areaId;
    	
    	

			
			//get ticket
			GamePlus.my_getTicket(_act,gameId,areaId,new GetTicketCallback(){

				@Override
				public void callback(int code, String message,
						Map<String, String> data) {
					
					Unity3dWrapper.sendMessage("GLGetTicketCallback", Unity3dWrapper.getTicketCallbackToJson(code, message, data));
				}
				
			});

	}
	
	
}
