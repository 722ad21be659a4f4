/*
 * Keeps a long-lived TCP connection to a push server and turns the messages that arrive on it into
 * notifications, overlay windows or broadcasts. Every state change runs on a main-looper Handler
 * as a numbered message. The chain runs: fetch server info over HTTP, open the socket, register,
 * then heartbeat and message reads. Each blocking socket step runs on a new thread and posts its
 * outcome back as a SUCCESS or FAILURE code. Most failures post RESTART_CONNECT, which tears
 * everything down through clear() and starts the chain again. Static flags and the mSocket,
 * mPushServerInfo and mMessageModel fields are shared between the handler and those worker
 * threads.
 */
package com.belvatro.android.gt.sdk.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvatro.android.gt.sdk.push.api.impl.network.GLRequest;
import com.belvatro.android.gt.sdk.push.api.impl.network.GLRequestExecutor;
import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.model.LastMessageModel;
import com.belvatro.android.gt.sdk.push.model.MessageModel;
import com.belvatro.android.gt.sdk.push.model.PushServerInfo;
import com.belvatro.android.gt.sdk.push.network.RequestConstant;
import com.belvatro.android.gt.sdk.push.util.BitmapUtils;
import com.belvatro.android.gt.sdk.push.util.BroadcastUtil;
import com.belvatro.android.gt.sdk.push.util.DESUtil;
import com.belvatro.android.gt.sdk.push.util.EnvUtil;
import com.belvatro.android.gt.sdk.push.util.FileUtil;
import com.belvatro.android.gt.sdk.push.util.IMEIUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.MD5Util;
import com.belvatro.android.gt.sdk.push.util.MessageUtil;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.belvatro.android.gt.sdk.push.util.StringUtils;
import com.belvatro.android.gt.sdk.push.util.VibrateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 基于Socket的推送服务
 */
public class GTPushService extends Service {

	public final static String TAG = "SocketPushService";

	/**
	 * Filled in by the HTTP callback in getPushServerInfo and set back to null by clear();
	 * createSocketRunnable reads its address, so a socket is only opened after that callback has
	 * run.
	 */
	PushServerInfo mPushServerInfo;
	/**
	 * Set only by createSocketRunnable and nulled only by closeSocket. The null checks in the
	 * *_CHECK cases use this field to decide whether to reconnect.
	 */
	Socket mSocket;

	// 心跳包时间间隔
	public final static int TIME_OUT_BEAT = 20 * 1000;
	/**
	 * Not final because a successful registration reply can overwrite it with the server-sent
	 * number of seconds times 1000. setAlarmManagerTime also uses it as the fallback delay.
	 */
	public static int TIME_OUT_GET = 20 * 1000;
	public final static int TIME_OUT_REGISTER = 20 * 1000;

	/**
	 * True until server info is fetched once, and set true again on destroy. doStart uses it to
	 * choose a full START_CONNECT or a replay of alarmMsg.
	 */
	public static boolean isStop = true;
	/**
	 * Guards the heartbeat loops: a loop starts only when this is false, and each loop exits on
	 * its next pass once clear() or REGISTER_SOCKET_START sets it false.
	 */
	static boolean isStart_Check_Beat = false;
	/**
	 * Set true by getMessageRunnable before it blocks on a read. It is cleared on success, on
	 * failure and by GET_MESSAGE_CHECK, so at most one read thread is requested at a time.
	 */
	static boolean isStart_Get_Message = false;
	/**
	 * Handler code carried in by actionReceiverStart. It is non-zero only while an alarm-driven
	 * start is in progress, and clear() resets it to 0.
	 */
	public static int alarmMsg = 0;
	/**
	 * Coarse progress marker read by actionQuickReStart. It holds START_CONNECT while connecting,
	 * REGISTER_SOCKET_SUCCESS once registered, and 0 after the server closes the socket.
	 */
	public static int pushState = 0;

	/**
	 * Last parsed push. parseMessage writes it on a worker thread, GET_MESSAGE_SUCCESS writes it
	 * on the main thread, and sendMsgReportRunnable reads it to build the acknowledgement.
	 */
	MessageModel mMessageModel = null;

	private GTPushIdFileListener fileListener = new GTPushIdFileListener();

	/**
	 * Bound to the main looper so all state transitions happen one at a time on the UI thread. Any
	 * code here that blocks (network, sleep) runs in a Runnable on its own thread instead.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case START_CONNECT: {
				GTPushService.this.sendMessage(GET_PUSH_SERVER_INFO_START);
				break;
			}
			case STOP_CONNECT: {
				clear();
				break;
			}
			case RESTART_CONNECT: {
				// Reconnecting always clears first, so old sockets, flags and server info are
				// dropped and the chain restarts from the HTTP lookup.
				clear();
				GTPushService.this.sendMessage(START_CONNECT);
				break;
			}
			case UPDATE_LOG: {
				LogDebugger.info(TAG, (String) msg.obj);
				break;
			}

			case CREATE_SOCKET_START: {
				LogDebugger.info(TAG, "CREATE_SOCKET---------- ");
				updateLog("创建Socket tid=" + clientid);
				// Marks that a connection attempt is in progress. actionQuickReStart will not
				// force a restart while pushState holds this value.
				pushState = START_CONNECT;
				new Thread(createSocketRunnable).start();
				break;
			}
			case CREATE_SOCKET_SUCCESS: {
				updateLog("创建Socket   成功");
				GTPushService.this.sendMessage(REGISTER_SOCKET_START);
				break;
			}
			case CREATE_SOCKET_FAILURE: {
				updateLog("创建Socket   失败");
				GTPushService.this.sendMessage(RESTART_CONNECT);
				break;
			}

			case REGISTER_SOCKET_START: {
				LogDebugger.info(TAG, "REGISTER_SOCKET---------- ");
				// Resetting the flag stops any heartbeat loop left from an earlier socket after
				// its current sleep, so CHECK_BEAT_START after registration can launch a fresh
				// one.
				isStart_Check_Beat = false;
				new Thread(registerRunnable).start();
				break;
			}
			case REGISTER_SOCKET_SUCCESS: {
				LogDebugger.info(TAG, "REGISTER SUCCESS----------");
				updateLog("注册Socket  成功");
				// alarmMgr is static and only set in setAlarmManagerTime, so this cancel runs only
				// after an alarm has been scheduled at least once.
				if (alarmMgr != null) {
					Intent intent = new Intent(
							"com.belvatro.android.gt.sdk.push.intent.action.PUSH_ALARM");
					intent.putExtra("PUSH_TARGET_PACKAGE", getBaseContext()
							.getPackageName());
					// this here is the Handler, not the service. PendingIntent matching ignores
					// extras, so with request code 0 this intent matches the alarm set by
					// setAlarmManagerTime and cancels it.
					intent.putExtra("PUSH_ALARM_MSG", this.hashCode());
					PendingIntent pend = PendingIntent.getBroadcast(
							getBaseContext(), 0, intent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					alarmMgr.cancel(pend);
				}
				pushState = REGISTER_SOCKET_SUCCESS;
				// Both are posted in order: the heartbeat loop starts first, then the first
				// message read.
				GTPushService.this.sendMessage(CHECK_BEAT_START);
				GTPushService.this.sendMessage(GET_MESSAGE_START);
				break;
			}
			case REGISTER_SOCKET_FAILURE: {
				updateLog("注册Socket  失败");
				GTPushService.this.sendMessage(RESTART_CONNECT);
				break;
			}
			// Posted 200 s after a register write. It reconnects only if the socket has been
			// discarded by then; otherwise it does nothing.
			case REGISTER_SOCKET_CHECK: {
				LogDebugger.info(TAG, "REGISTER_SOCKET CHECK----------");
				if (mSocket == null) {
					GTPushService.this.sendMessage(RESTART_CONNECT);
				}
				break;
			}

			case CHECK_BEAT_START: {
				LogDebugger.info(TAG, "CHECK_BEAT_START----------");
				// Repeated CHECK_BEAT_START messages, such as the one posted after every
				// CHECK_BEAT_SUCCESS, are ignored while a loop is already running.
				if (!isStart_Check_Beat) {
					isStart_Check_Beat = true;
					new Thread(checkBeatRunnable).start();
				}
				break;
			}
			case CHECK_BEAT_START_2: {
				LogDebugger.info(TAG, "CHECK_BEAT_START_2----------");
				if (!isStart_Check_Beat) {
					isStart_Check_Beat = true;
					new Thread(checkBeatRunnable2).start();
				}
				break;
			}
			// Reached after each received push. It makes sure the heartbeat loop and a message
			// read are running again, and it acknowledges the push on a separate thread.
			case CHECK_BEAT_CHECK_2: {
				if (mSocket == null) {
					GTPushService.this.sendMessage(RESTART_CONNECT);
				} else {
					if (!isStart_Check_Beat) {
						isStart_Check_Beat = true;
						new Thread(checkBeatRunnable).start();
					}

					if (!isStart_Get_Message) {
						GTPushService.this.sendMessage(GET_MESSAGE_START);
					}

					new Thread(sendMsgReportRunnable).start();
				}
				break;
			}
			case CHECK_BEAT_CHECK: {
				if (mSocket == null) {
					GTPushService.this.sendMessage(RESTART_CONNECT);
				}
				break;
			}
			case CHECK_BEAT_SUCCESS: {
				LogDebugger.info(TAG, "CHECK_BEAT SUCCESS");
				updateLog("检测心跳包 成功");
				GTPushService.this.sendMessage(CHECK_BEAT_START);
				break;
			}
			case CHECK_BEAT_FAILURE: {
				// A failure during an alarm-driven start (alarmMsg non-zero) forces a full
				// reconnect. Otherwise it asks for the alternate heartbeat loop, which only starts
				// if no loop is running.
				updateLog("检测心跳包 失败 alarmMsg = " + alarmMsg);
				if (alarmMsg != 0) {
					GTPushService.this.sendMessage(RESTART_CONNECT);
				} else {
					GTPushService.this.sendMessage(CHECK_BEAT_START_2);
				}
				break;
			}
			case SOCKET_CLOSE: {
				updateLog("SOCKET_CLOSE");
				pushState = 0;
				GTPushService.this.sendMessage(RESTART_CONNECT);
				break;
			}

			case GET_PUSH_SERVER_INFO_START: {
				LogDebugger.info(TAG, "GET_PUSH_SERVER_INFO_START----------");
				getPushServerInfo();
				break;
			}
			case GET_PUSH_SERVER_INFO_SUCCESS: {
				LogDebugger.info(TAG, "GET_PUSH_SERVER_INFO_SUCCESS----------");
				// Cleared here on success and on failure, so doStart will replay alarmMsg from now
				// on instead of issuing START_CONNECT.
				isStop = false;
				GTPushService.this.sendMessage(CREATE_SOCKET_START);
				break;
			}
			case GET_PUSH_SERVER_INFO_FAILURE: {
				isStop = false;
				GTPushService.this.sendMessage(RESTART_CONNECT);
				break;
			}

			case GET_MESSAGE_START: {
				LogDebugger.info(TAG, "GET_MESSAGE_START----------");
				// Only a request: isStart_Get_Message becomes true inside the thread, so two
				// GET_MESSAGE_START messages handled back to back can both start threads.
				if (!isStart_Get_Message) {
					new Thread(getMessageRunnable).start();
				}
				break;
			}
			case GET_MESSAGE_SUCCESS: {
				LogDebugger.info(TAG, "GET_MESSAGE_SUCCESS----------");
				// obj is always the MessageModel passed by parseMessage's
				// sendMessage(GET_MESSAGE_SUCCESS, model).
				MessageModel tmpModel = (MessageModel) msg.obj;
				updateLog("获取新消息 成功  tid=" + tmpModel.get_tid());
				isStart_Get_Message = false;
				mMessageModel = tmpModel;
				// Posted before the message is displayed, so the acknowledgement and the restart
				// of the read loop do not wait on notification work.
				GTPushService.this.sendMessage(CHECK_BEAT_CHECK_2);
				showPushMessage(getBaseContext(), tmpModel);
				break;
			}
			case GET_MESSAGE_CHECK:
				LogDebugger.info(TAG, "GET_MESSAGE CHECK----------");
				// GET_MESSAGE_CHECK is the failure code given to parseMessage for message reads.
				// It arrives when a reply of another type is read while a fetch is pending, and it
				// triggers a fresh connect.
				if (isStart_Get_Message) {
					isStart_Get_Message = false;
					updateLog("网络连接(异常)断开,尝试重新注册并获取消息");
					GTPushService.this.sendMessage(START_CONNECT);
				}
				break;
			case GET_MESSAGE_FAILURE: {
				updateLog("获取新消息   失败");
				isStart_Get_Message = false;
				break;
			}
			case SEND_REPORT_START: {

				break;
			}
			case SEND_REPORT_SUCCESS: {

				break;
			}
			case SEND_REPORT_FAILURE: {

				break;
			}
			}
		}
	};

	/**
	 * Queues a message so that callers on worker threads hand work to the main thread without
	 * touching handler state directly.
	 */
	protected final void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}

	protected final void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}

	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}

	public static final int START_CONNECT = 990;
	public static final int STOP_CONNECT = 992;
	public static final int RESTART_CONNECT = 991;

	static { // disable ipv6
		// Set in a static initializer so they take effect before this class opens any socket; host
		// names then resolve to IPv4 addresses first.
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}

	/**
	 * Opens the socket from a random server address. If a live socket already exists it reports
	 * success without reconnecting.
	 */
	Runnable createSocketRunnable = new Runnable() {

		@Override
		public void run() {
			if (isAlive()) {
				updateLog("Socket已经启动，不能重新开启  起始ip " + mPushServerInfo.getIp());
				sendMessage(CREATE_SOCKET_SUCCESS);
				return;
			}

			// Drops any half-open earlier socket, so mSocket only ever refers to the one about to
			// be created.
			closeSocket();

			String targaddr = mPushServerInfo.getRandIp();
			String[] addrs = targaddr.split(":");
			try {
				mSocket = new Socket(addrs[0], Integer.parseInt(addrs[1]));
				updateLog("创建Socket targaddr = " + targaddr + " 真实ip "
						+ mSocket.getInetAddress().toString() + ":"
						+ mSocket.getPort());
				mSocket.setKeepAlive(true);
				// Read timeout of 20000 * 10 = 200000 ms. A read in parseMessage that waits longer
				// throws SocketTimeoutException, and each caller turns that into its failure
				// message.
				mSocket.setSoTimeout(TIME_OUT_BEAT * 10);
				// A new socket means no heartbeat or read thread is bound to it yet, so both
				// guards are reset.
				isStart_Check_Beat = false;
				isStart_Get_Message = false;

				sendMessage(CREATE_SOCKET_SUCCESS);
			} catch (Exception e) {
				updateLog("创建Socket 异常 Exception" + e.toString());
				sendMessage(CREATE_SOCKET_FAILURE);
			}
		}
	};

	/**
	 * Heartbeat loop: writes the beat command, blocks in parseMessage for one reply, then sleeps
	 * 20 s. It runs until the guard flag is cleared, the socket dies or the sleep is interrupted.
	 */
	Runnable checkBeatRunnable = new Runnable() {

		@Override
		public void run() {
			while (true) {
				// 1. 这段代码会当前心跳包命令超过10*20s，则被阻塞.
				if (!isStart_Check_Beat) {
					break;
				}

				if (isAlive()) {
					try {
						mSocket.getOutputStream().write(
								MessageUtil.CMD_CHECK_BEAT);
						// 2. socket自动检测是否连接
						parseMessage(CHECK_BEAT_FAILURE);
					} catch (Exception e) {
						updateLog("检测心跳包 Exception");
						// The loop keeps going after an exception. It still sleeps and retries
						// unless the handler resets the flag or the socket is no longer alive.
						sendMessage(CHECK_BEAT_FAILURE);
					}
					// 3. 每隔TIME_OUT_BEAT发一次心跳包
					try {
						Thread.sleep(TIME_OUT_BEAT);
					} catch (InterruptedException e) {
						break;
					}
				} else {
					updateLog("Socket 不是连接状态");
					// A dead socket ends the loop and asks for a full reconnect instead of
					// retrying on the same socket.
					sendMessage(RESTART_CONNECT);
					break;
				}
			}
		}
	};
	/**
	 * Same loop as checkBeatRunnable, except that a reply of an unknown type posts
	 * CHECK_BEAT_CHECK_2, which restarts reads and sends an acknowledgement, instead of
	 * CHECK_BEAT_FAILURE.
	 */
	Runnable checkBeatRunnable2 = new Runnable() {

		@Override
		public void run() {
			while (true) {
				// 1. 这段代码会当前心跳包命令超过10*20s，则被阻塞.
				if (!isStart_Check_Beat) {
					break;
				}
				if (isAlive()) {

					try {
						mSocket.getOutputStream().write(
								MessageUtil.CMD_CHECK_BEAT);
						// 2. socket自动检测是否连接
						parseMessage(CHECK_BEAT_CHECK_2);
					} catch (Exception e) {
						updateLog("检测心跳包 Exception" + e.toString());
						sendMessage(CHECK_BEAT_FAILURE);
					}
					// 3. 每隔TIME_OUT_BEAT发一次心跳包
					try {
						Thread.sleep(TIME_OUT_BEAT);
					} catch (InterruptedException e) {
						break;
					}
				} else {
					updateLog("Socket 不是连接状态");
					sendMessage(RESTART_CONNECT);
					break;
				}
			}
		}
	};

	/**
	 * Does a single request/reply exchange for pending messages. Further reads happen only when
	 * GET_MESSAGE_START or CHECK_BEAT_CHECK_2 posts again.
	 */
	Runnable getMessageRunnable = new Runnable() {

		@Override
		public void run() {
			if (isAlive()) {
				try {
					// Set before the write so GET_MESSAGE_CHECK can see that a fetch is
					// outstanding if the reply turns out to be another type.
					isStart_Get_Message = true;
					mSocket.getOutputStream().write(MessageUtil.CMD_GET_MSG);
					parseMessage(GET_MESSAGE_CHECK);
				} catch (Exception e) {
					LogDebugger.info(TAG,
							"GT------------ getMessage:" + e.getMessage());
					updateLog("获取新消息   Exception" + e.toString());
					sendMessage(GET_MESSAGE_FAILURE);
				}
			} else {
				sendMessage(RESTART_CONNECT);
			}
		}
	};

	/**
	 * Acknowledges the current mMessageModel by its tid. An rq_t of 0 sends the read command and
	 * any other value sends the reply command.
	 */
	Runnable sendMsgReportRunnable = new Runnable() {

		@Override
		public void run() {
			// SEND_REPORT_* cases are empty in the handler, so these posts have no effect beyond
			// being queued.
			sendMessage(SEND_REPORT_START);
			if (mSocket != null && mMessageModel != null) {
				try {
					byte[] sendByte = null;
					if (mMessageModel.getRq_t() == 0) {
						sendByte = MessageUtil.buildRequestCmd(
								MessageUtil.CMD_READ_MSG, mMessageModel
										.get_tid().getBytes());
					} else {
						sendByte = MessageUtil.buildRequestCmd(
								MessageUtil.CMD_RPL_MSG, mMessageModel
										.get_tid().getBytes());
					}
					mSocket.getOutputStream().write(sendByte);
					parseMessage(SEND_REPORT_FAILURE);
				} catch (Exception e) {
					updateLog("发送订单消息   Exception" + e.toString());
					sendMessage(SEND_REPORT_FAILURE);
				}
			} else {
				// Runs when either the socket or the model is missing. Having no model to
				// acknowledge also leads to a full reconnect.
				sendMessage(RESTART_CONNECT);
			}
		}
	};

	/**
	 * Sends the registration frame built from a hashed client id, then waits for the reply in
	 * parseMessage. A type-6 reply then decides success or failure.
	 */
	Runnable registerRunnable = new Runnable() {

		@Override
		public void run() {
			updateLog("注册Socket");
			if (isAlive()) {
				try {
					// The raw clientid is never written to the socket; only the MD5Util.getNextMD5
					// form is.
					String cltid = MD5Util.getNextMD5(clientid);
					byte[] the_register_msg = MessageUtil
							.buildRegisterMsg(cltid);
					mSocket.getOutputStream().write(the_register_msg);
					parseMessage(REGISTER_SOCKET_FAILURE);
				} catch (Exception e) {
					LogDebugger.info(TAG, "register:" + e.getMessage());
					// The exception text travels as msg.obj, but the REGISTER_SOCKET_FAILURE case
					// does not read it.
					sendMessage(REGISTER_SOCKET_FAILURE, e.getLocalizedMessage());
				}
				// 每20*10秒检测是否是否有走下去../这样一个延时处理
				mHandler.sendEmptyMessageDelayed(REGISTER_SOCKET_CHECK,
						TIME_OUT_REGISTER * 10);
			} else {
				sendMessage(RESTART_CONNECT);
			}

		}

	};

	/**
	 * Reads one framed reply and posts the handler message for its type; failure is the code to
	 * post for any unrecognised type. It is synchronized on the service, so the heartbeat, fetch
	 * and report threads never read the shared input stream at the same time.
	 */
	public synchronized void parseMessage(int failure) throws IOException {
		InputStream in = mSocket.getInputStream();
		boolean more_message = true;
		// Reads byte by byte so framing depends only on MessageUtil's start and end byte checks,
		// with no length prefix.
		byte[] b = new byte[1];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int len = in.read(b);
		// End of stream means the server closed the connection. SOCKET_CLOSE leads to a full
		// reconnect.
		if (len == -1) {
			updateLog("服务器断开连接。。。。");
			sendMessage(SOCKET_CLOSE);
			return;
		}

		bytes.write(b, 0, b.length);

		// If the first byte is not a frame start, only that single byte is classified as the
		// message.
		if (MessageUtil.isMessageStart(b)) {
			while (more_message) {
				len = in.read(b);
				if (len == -1) {
					updateLog("服务器断开连接。。。。");
					sendMessage(SOCKET_CLOSE);
					return;
				}
				bytes.write(b, 0, len);
				// The loop stops after the byte that MessageUtil.isMessageEnd accepts; that end
				// byte is kept in messageBytes.
				more_message = !MessageUtil.isMessageEnd(b);
			}
		}

		byte[] messageBytes = bytes.toByteArray();
		int messageType = MessageUtil.readMessageType(messageBytes);

		updateLog("readMessageType " + messageType);
		if (messageType == MessageUtil.MESSAGE_TYPE_7) {
			// 心跳包回应
			updateLog("检测心跳包 成功 ");
			sendMessage(CHECK_BEAT_SUCCESS);
		} else if (messageType == MessageUtil.MESSAGE_TYPE_2) {
			// 推送消息
			mMessageModel = MessageUtil.readMessage(messageBytes);
			if (mMessageModel != null) {
				updateLog("获取消息 成功" + new String(messageBytes, 0,
						messageBytes.length));
				sendMessage(GET_MESSAGE_SUCCESS, mMessageModel);
			} else {
				updateLog("获取消息 失败 in2b " + new String(messageBytes, 0,
						messageBytes.length));
				sendMessage(GET_MESSAGE_FAILURE);
			}
		} else if (messageType == MessageUtil.MESSAGE_TYPE_6) {
			// 注册回应
			if (MessageUtil.checkRegisterMessage(messageBytes)) {
				// The register reply may carry a new read timeout in seconds after byte 16. For a
				// 20-byte reply the string covers offsets 16 to 18 (length 20 - 17 = 3), leaving
				// out the final byte. A 16-byte reply gives length -1, which throws and resets the
				// timeout to 20 s.
				if (messageBytes.length > 15) {
					try {
						String new_to = new String(messageBytes, 16,
								(messageBytes.length - 15 - 1 - 1));
						TIME_OUT_GET = Integer.parseInt(new_to) * 1000;
					} catch (Exception e) {
						TIME_OUT_GET = 20 * 1000;
					}
				}
				updateLog("注册成功 "
						+ new String(messageBytes, 0, messageBytes.length)
						+ " TIME_OUT_GET = " + TIME_OUT_GET);
				sendMessage(REGISTER_SOCKET_SUCCESS);
			} else {
				updateLog("注册失败   " + messageBytes.length + " "
						+ new String(messageBytes, 0, messageBytes.length));
				sendMessage(REGISTER_SOCKET_FAILURE);
			}
		} else {
			sendMessage(failure);
		}
	}

	/**
	 * Treats the socket as usable only if it exists, is open and connected, and neither direction
	 * has been shut down.
	 */
	public boolean isAlive() {
		if (mSocket == null || mSocket.isClosed() || !mSocket.isConnected()
				|| mSocket.isInputShutdown() || mSocket.isOutputShutdown()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Best effort: shutdown and close errors are swallowed, and the finally block always nulls
	 * mSocket so later isAlive checks return false.
	 */
	public void closeSocket() {
		try {
			if (mSocket != null) {
				mSocket.shutdownInput();
				mSocket.shutdownOutput();
				mSocket.close();
			}
		} catch (Exception e) {

		} finally {
			mSocket = null;
		}
	}

	/**
	 * Called from STOP_CONNECT and RESTART_CONNECT. Clearing the flags lets running loops exit,
	 * and nulling mPushServerInfo forces the next getPushServerInfo to fetch again.
	 */
	public void clear() {
		LogDebugger.info(TAG, "clear.........................");
		isStart_Check_Beat = false;
		isStart_Get_Message = false;
		closeSocket();
		mPushServerInfo = null;
		alarmMsg = 0;
	}

	public static final int UPDATE_LOG = 888;

	public static final int CHECK_BEAT_START = 1050;
	public static final int CHECK_BEAT_SUCCESS = 1051;
	public static final int CHECK_BEAT_FAILURE = 1052;
	public static final int CHECK_BEAT_CHECK = 1053;

	public static final int CHECK_BEAT_START_2 = 1070;
	public static final int CHECK_BEAT_CHECK_2 = 1073;

	public static final int REGISTER_SOCKET_START = 1020;
	public static final int REGISTER_SOCKET_SUCCESS = 1021;
	public static final int REGISTER_SOCKET_FAILURE = 1022;
	public static final int REGISTER_SOCKET_CHECK = 1023;

	public static final int CREATE_SOCKET_START = 1010;
	public static final int CREATE_SOCKET_SUCCESS = 1011;
	public static final int CREATE_SOCKET_FAILURE = 1012;

	public static final int SOCKET_CLOSE = 1060;

	public static final int GET_PUSH_SERVER_INFO_START = 1000;
	public static final int GET_PUSH_SERVER_INFO_SUCCESS = 1001;
	public static final int GET_PUSH_SERVER_INFO_FAILURE = 1002;

	public static final int GET_MESSAGE_START = 1030;
	public static final int GET_MESSAGE_SUCCESS = 1031;
	public static final int GET_MESSAGE_FAILURE = 1032;
	public static final int GET_MESSAGE_CHECK = 1033;

	public static final int SEND_REPORT_START = 1040;
	public static final int SEND_REPORT_SUCCESS = 1041;
	public static final int SEND_REPORT_FAILURE = 1042;

	/**
	 * Static so actionStart(Context, String) can set it before the service exists. It is also
	 * written to Config.FILE_PUSH_ID so it survives a process restart.
	 */
	protected static String clientid = null;

	/**
	 * Log lines go through the handler, so worker threads never call LogDebugger directly and
	 * their log order follows the message queue.
	 */
	public void updateLog(String content) {
		sendMessage(UPDATE_LOG, content);
	}

	/**
	 * First step of the connection chain. It loads clientid from the file if needed, posts the
	 * encrypted id and time to the server-info endpoint, shows any queued messages from the reply
	 * and then posts GET_PUSH_SERVER_INFO_SUCCESS.
	 */
	public void getPushServerInfo() {
		updateLog("获取PushServer信息。。。。");
		if (StringUtils.isNull(clientid)) {
			clientid = FileUtil.readFile(Config.FILE_PUSH_ID.getAbsolutePath());
		}
		// 仅对http请求时，检测推送服务是否启动。
		if (isAlive() && mPushServerInfo != null) {
			updateLog("获取PushServer信息  服务已经启动");
		} else if (!StringUtils.isNull(clientid)) {
			updateLog("获取PushServer信息  clientid " + clientid);
			String dJson = "";
			JSONObject jsonData = new JSONObject();
			try {
				// Timestamp in whole seconds sent as a string, e.g. 1700000000123 ms becomes
				// "1700000000".
				jsonData.put("_t", "" + System.currentTimeMillis() / 1000);
				jsonData.put("_c", "" + clientid);
				String json = jsonData.toString();
				dJson = DESUtil.Des3(json);
			} catch (Exception e) {
				updateLog("创建 dJson Exception" + e.toString());
			}

			// An encryption exception leaves dJson empty and is reported as a failure instead of
			// sending an empty parameter.
			if (!StringUtils.isNull(dJson)) {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(1);
				params.add(new BasicNameValuePair("_d", "" + dJson));
				GLRequest request = new GLRequest(
						RequestConstant.getPushServerInfo(),
						"post", params) {

					@Override
					protected void onSuccess(Map map) {
						String data = (String) map.get("data");
						if (data != null && data.length() > 0) {
							mPushServerInfo = (PushServerInfo) JsonUtils.bindData(data,
									PushServerInfo.class);
							updateLog("获取PushServer信息成功" + mPushServerInfo.toString());
							String lastMessages = mPushServerInfo.getMessages();
							// The length > 2 check skips an empty JSON array such as "[]" before
							// binding the list.
							if (lastMessages != null && lastMessages.length() > 2) {
								ArrayList<LastMessageModel> modelList = (ArrayList<LastMessageModel>) JsonUtils
										.bindDataList(lastMessages,
												LastMessageModel.class);
								if (modelList != null && modelList.size() > 0) {
									int size = modelList.size();
									for (int i = 0; i < size; i++) {
										LastMessageModel lastModel = modelList
												.get(i);
										// Each queued message is shown locally, then reported
										// through two asynchronous requests: a delivery report
										// keyed by device id, push id and tid, and a receipt with
										// the message fields.
										showPushMessage(getBaseContext(),
												lastModel);

										String imeiStr = IMEIUtil
												.getDeviceIdAndroidId(getBaseContext());
										String _ptid = clientid;
										String _tid = lastModel.get_tid();
										String _title = lastModel.get_t();
										String _content = lastModel.get_c();
										String _type = lastModel.get_tp();
										String _exte = lastModel.getExt();
										String packageName = lastModel.get_p();

										GLRequest request = new GLRequest(
												RequestConstant.getPushSendUrl(
														imeiStr, _ptid, _tid));
										GLRequestExecutor.doAsync(request);

										GLRequest request2 = new GLRequest(
												RequestConstant.getReceiveUrl(
														_ptid, _title, _content,
														_type, _tid,
														packageName, _exte));
										GLRequestExecutor.doAsync(request2);

										try {
											// Spaces out the displays and report requests by 500
											// ms per queued message inside the success callback,
											// e.g. three messages add about 1.5 s before
											// GET_PUSH_SERVER_INFO_SUCCESS.
											Thread.sleep(500);
										} catch (InterruptedException e) {
											LogDebugger.exception(e.toString());
										}
									}
								}
							}

							sendMessage(GET_PUSH_SERVER_INFO_SUCCESS);
						} else {
							sendMessage(GET_PUSH_SERVER_INFO_FAILURE);
						}
					}

					@Override
					protected void onFailure(Map map) {
						updateLog("获取PushServer信息失败" + map);
						sendMessage(GET_PUSH_SERVER_INFO_FAILURE);
					}
				};
				GLRequestExecutor.doAsync(request);
			} else {
				updateLog("clientid不能为空");
				sendMessage(GET_PUSH_SERVER_INFO_FAILURE);
			}
		} else {
			updateLog("clientid == null");
			// With no client id from memory or file there is nothing to register, so it loops
			// through RESTART_CONNECT.
			sendMessage(RESTART_CONNECT);
		}
	}

	int testid = 0;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Fires an asynchronous request to the start URL each time the service is started; it does
		// not touch the connection state.
		GLRequestExecutor.doAsync(new GLRequest(
				RequestConstant.getPushStartUrl()) {});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogDebugger.info(TAG, " Service onCreate " + isStop);
		// The connection is started before the id-file listener, so the first attempt uses
		// whatever clientid is already in memory or on disk.
		doStart();
		if (fileListener == null) {
			fileListener = new GTPushIdFileListener();
		}
		fileListener.startWatching();
	}

	@Override
	public void onDestroy() {
		// Set before STOP_CONNECT is queued, so a doStart during shutdown takes the full
		// START_CONNECT path.
		isStop = true;
		sendMessage(STOP_CONNECT);
		if (fileListener != null) {
			fileListener.stopWatching();
		}
		LogDebugger.info(TAG, " Service destroyed");
	}

	/**
	 * Entry for alarm broadcasts: stores the handler code to replay, which doStart posts if the
	 * service has already fetched server info.
	 */
	protected static void actionReceiverStart(Context c, int alarmMsg) {
		LogDebugger.info(TAG, " Service actionReceiverStart " + alarmMsg);
		GTPushService.alarmMsg = alarmMsg;
		actionStart(c);
	}

	protected static void actionQuickReStart(Context c) {
		LogDebugger.info(TAG, " Service actionQuickReStart " + isStop
				+ " pushState " + pushState);

		// Forces a full start only when the service is running but idle, i.e. pushState is 0 or
		// RESTART_CONNECT. Setting isStop true makes doStart post START_CONNECT instead of
		// replaying alarmMsg.
		if (!isStop && (pushState == RESTART_CONNECT || pushState == 0)) {
			isStop = true;
			actionStart(c);
		}
	}

	protected static void actionStart(Context c) {
		EnvUtil.setApplicationContext(c);
		Intent i = new Intent(c, GTPushService.class);
		c.startService(i);
	}

	protected static void actionStart(Context c, String clientId) {
		if (!StringUtils.isNull(clientId)) {
			// A non-empty id replaces the in-memory value and is written to the id file before the
			// service is started.
			GTPushService.clientid = clientId;
			FileUtil.writerFile(Config.FILE_PUSH_ID.getAbsolutePath(),
					GTPushService.clientid);
		}

		actionStart(c);
	}

	protected static void actionStop(Context c) {
		Intent i = new Intent(c, GTPushService.class);
		c.stopService(i);
	}

	/**
	 * Called from onCreate. On a first start it begins the full chain; otherwise it posts alarmMsg
	 * as a handler code. A value of 0 matches no case and does nothing.
	 */
	final void doStart() {
		LogDebugger.info(TAG, " Service do start " + isStop + " alarmMsg "
				+ alarmMsg);
		if (isStop) {
			isStop = false;
			sendMessage(START_CONNECT);
		} else {
			sendMessage(alarmMsg);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Schedules a one-shot wake-up broadcast carrying tid as the code to replay. A time of 0 or
	 * less uses TIME_OUT_GET, e.g. time 0 with a server timeout of 30 gives a delay of 30000 ms.
	 */
	public void setAlarmManagerTime(int tid, int time) {
		Intent intent = new Intent(
				"com.belvatro.android.gt.sdk.push.intent.action.PUSH_ALARM");
		intent.putExtra("PUSH_TARGET_PACKAGE", getBaseContext().getPackageName());
		intent.putExtra("PUSH_ALARM_MSG", tid);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		if (pendingIntent != null) {
			// The AlarmManager is fetched lazily and cached in a static field, which also makes
			// the cancel in REGISTER_SOCKET_SUCCESS possible.
			if (alarmMgr == null) {
				alarmMgr = (AlarmManager) getBaseContext().getSystemService(
						Context.ALARM_SERVICE);
			}
			int setTime = time > 0 ? time : TIME_OUT_GET;
			try {
				alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
						+ setTime, pendingIntent);
				LogDebugger.info(TAG, "setAlarmManagerTime alarmMsg " + tid
						+ " time " + setTime);
			} catch (Exception e) {
				updateLog("setAlarmManagerTime Exception" + e.toString());
			}
		}
	}

	private static AlarmManager alarmMgr;

	/**
	 * Shows a full-screen image overlay for type "3" messages. The image must already be cached
	 * under the MD5 of the content string, so nothing is shown if the file is missing.
	 */
	public static void popupWindowMsg(final Context context,
			final MessageModel model) {
		if (model == null || !"3".equals(model.get_tp())) {
			return;
		}

		String msg = model.get_c();
		final String ext = model.getExt();
		if (!StringUtils.isNull(msg) && !StringUtils.isNull(ext)) {
			String fileName = MD5Util.md5(msg);
			File file = new File(Config.FILE_PUSH_IMG, fileName);
			if (file.exists() && file.isFile()) {
				View view = View.inflate(context, ResourceUtil.getLayoutId(
						context, "gl_push_layout"), null);
				ImageView img = (ImageView) view.findViewById(ResourceUtil
						.getId(context, "gl_img"));
				// Tapping the image runs the action in ext; tapping anywhere else on the view
				// hides it.
				img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new GLPushModuleImpl(ext).onCall(v.getContext(), ext);
					}
				});
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
					}
				});
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay();
				int width = d.getWidth();
				int height = d.getHeight();
				// The bitmap is sized to the full display, and the overlay window uses the same
				// width and height.
				Bitmap bit = BitmapUtils.createBitmap(file.getAbsolutePath(),
						width, height);
				img.setImageBitmap(bit);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.type = WindowManager.LayoutParams.TYPE_PHONE;
				lp.format = PixelFormat.RGBA_8888;
				lp.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
				lp.width = width;
				lp.height = height;
				wm.addView(view, lp);
			}

		} else {
			LogDebugger.println("PopupWindowRunnable 内容为空。。。。");
		}

	}

	/**
	 * Makes sure the image for a type "3" message is cached before popupWindowMsg runs. The
	 * content field is both the download URL and, hashed with MD5, the file name.
	 */
	public static void showWindowMsg(final Context context,
			final MessageModel model) {
		if (model == null || !"3".equals(model.get_tp())) {
			return;
		}

		String icon = model.get_c();
		String ext = model.getExt();

		if (StringUtils.isNull(icon) || StringUtils.isNull(ext)) {
			LogDebugger.println("PopupWindowRunnable 内容为空。。。。");
			return;
		}

		final String md5Name = MD5Util.md5(icon);
		final File file = new File(Config.FILE_PUSH_IMG, md5Name);
		final String packageName = context.getPackageName();
		if (!file.exists()) {
			// Downloads into memory and writes the file in the async callback, then shows the
			// popup. On an IOException the popup is still attempted, and it silently does nothing
			// if no file was written.
			GLRequestExecutor.doAsync(new GLRequest(icon) {
				@Override
				protected void onSuccess(Map map) {
					InputStream in = (InputStream) map.get("in");
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[32 * 1024];
					int len = -1;
					try {
						while ((len = in.read(buf, 0, buf.length)) != -1) {
							out.write(buf, 0, len);
						}

						buf = out.toByteArray();
						LogDebugger.println("create getBytesFromIS~~~ "
								+ buf.length);

						FileUtil.writerFile(file.getAbsolutePath(), buf);
					} catch (IOException e) {
						LogDebugger.exception(e.toString());
					} finally {
						in = null;
						buf = null;
						out = null;
					}
					// Runs after the finally block, so it shows the file just written, if any.
					popupWindowMsg(context, model);
				}
			});
		} else {
			popupWindowMsg(context, model);
		}
	}

	/**
	 * Posts a notification when the target package is empty or is this app. Otherwise it forwards
	 * the message by broadcast to the installed target package, and it only logs if that package
	 * is not installed.
	 */
	public static void showNotification(Context c, MessageModel model) {

		if (model == null) {
			LogDebugger.println("showNotification失败  obj==null "
					+ (model == null));
			return;
		}

		String title = model.get_t();
		String content = model.get_c();
		String packageName = model.get_p();
		String type = model.get_tp();
		String ext = model.getExt();
		if (packageName == null) {
			packageName = "";
		}

		LogDebugger.println("showNotification packageName " + packageName);

		PackageInfo packageinfo = null;
		// Package lookup errors are swallowed and leave packageinfo null, which later routes to
		// the "not found" log.
		if (!StringUtils.isNull(packageName)) {
			PackageManager pm = c.getPackageManager();
			try {
				packageinfo = pm.getPackageInfo(packageName,
						PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
			}
		}

		if (StringUtils.isNull(packageName)
				|| packageName.equals(c.getPackageName())) {
			String saveKey = model.getSaveKey();
			// Type "4" messages are also saved to a per-package file, and may open GTPushActivity
			// when ext has "pop" set to "1".
			if ("4".equals(type)) {
				String rtfPackageName = packageName;
				if (StringUtils.isNull(packageName)) {
					rtfPackageName = "" + c.getPackageName();
				}

				if (StringUtils.isNull(ext)) {
					LogDebugger.println("showNotification失败   Rtf ext ==null ");
					return;
				}

				String oldMsg = GTPushFileUtil.readRtfFile(rtfPackageName);
				String oldStr = model.serializ();
				if (oldStr != null) {
					// Moves this message to the front and drops its earlier copy, e.g. stored
					// "B\t\nA\t\n" plus new A gives "A\t\nB\t\n".
					oldMsg = oldStr + "\t\n" + oldMsg.replace(oldStr + "\t\n", "");
					GTPushFileUtil.saveRtfFile(rtfPackageName, oldMsg);
				}

				String valuePop = JsonUtils.getValue(ext, "pop");

				if ("1".equals(valuePop)) {

					String imeiStr = IMEIUtil.getDeviceIdAndroidId(c);
					String _ptid = GTPushConfig.getPushId(c);
					String _tid = model.get_tid();
					GLRequest request = new GLRequest(
							RequestConstant.getPushActionUrl(imeiStr, _ptid,
									type, "0", _tid));
					GLRequestExecutor.doAsync(request);

					Intent intent = new Intent(c, GTPushActivity.class);
					intent.putExtra("PUSH_MESSAGE", model);
					intent.putExtra("PUSH_NEED_DELETE", false);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					c.startActivity(intent);
				}
			}

			// Notification id and count are kept per saveKey. The count goes up by one per message
			// and appears in the title, e.g. a third message reads "title (3条)"; the id is written
			// back unchanged.
			int currentId = GTPushFileUtil.getPushMsgNId(c, saveKey);
			int currendCount = GTPushFileUtil.getPushMsgCount(c, saveKey);
			currendCount++;
			int nId = currentId;
			GTPushFileUtil.setPushMsgNId(c, saveKey, nId);
			GTPushFileUtil.setPushMsgCount(c, saveKey, currendCount);

			NotificationManager notificationManager = (NotificationManager) c
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int appIcon = c.getApplicationInfo().icon;

			// An empty target package uses the SDK's own icon; a resolved package uses its app
			// icon. Otherwise the host app icon set above stays.
			if (StringUtils.isNull(packageName)) {
				appIcon = ResourceUtil.getDrawableId(c, "gl_icon");
			} else if (packageinfo != null) {
				appIcon = packageinfo.applicationInfo.icon;
			}
			Notification noti = new Notification(appIcon, title,
					System.currentTimeMillis());
			Intent ci = new Intent(
					"com.belvatro.android.gt.sdk.push.intent.action.PUSH_CLEAR");
			ci.putExtra("PUSH_TARGET_PACKAGE", c.getPackageName());
			ci.putExtra("PUSH_MESSAGE", model);
			// Using nId as the request code with FLAG_UPDATE_CURRENT gives each saveKey its own
			// delete and click intents, each holding the latest model.
			PendingIntent closeIntent = PendingIntent.getBroadcast(c, nId, ci,
					PendingIntent.FLAG_UPDATE_CURRENT);

			noti.deleteIntent = closeIntent;

			Intent intent = new Intent(
					"com.belvatro.android.gt.sdk.push.intent.action.PUSH_DO_COMMAND");
			intent.putExtra("PUSH_TARGET_PACKAGE", c.getPackageName());
			intent.putExtra("PUSH_MESSAGE", model);
			PendingIntent contentIntent = PendingIntent.getBroadcast(c, nId,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);

			noti.setLatestEventInfo(c, title + " (" + currendCount + "条)",
					content, contentIntent);

			noti.number = currendCount;
			noti.flags = Notification.FLAG_AUTO_CANCEL;

			// Reusing nId replaces the previous notification for the same saveKey instead of
			// stacking a new one.
			notificationManager.notify(nId, noti);

			Config.displayMessage(c, model);
			VibrateUtil.Vibrate(c, 1000L);
		} else if (packageinfo != null) {
			Intent intent = new Intent(
					"com.belvatro.android.gt.sdk.push.intent.action.PUSH_SHOW_NOTIFICATION");
			intent.putExtra("PUSH_TARGET_PACKAGE", packageName);
			intent.putExtra("PUSH_MESSAGE", model);
			BroadcastUtil.sendBroadcast(c, intent);
		} else {
			LogDebugger.println("showNotification失败   packageName not found "
					+ packageName);
		}
	}

	/**
	 * Common entry for live socket pushes (MessageModel) and queued HTTP messages
	 * (LastMessageModel). It copies their fields into a new MessageModel and dispatches on type.
	 */
	public static void showPushMessage(Context c, Object obj) {

		if (obj == null) {
			LogDebugger.println("showPushMessage失败  obj==null " + (obj == null));
			return;
		}

		String title = null;
		String content = null;
		String packageName = null;
		String type = null;
		String ext = null;
		String tid = null;
		if (obj instanceof MessageModel) {
			title = ((MessageModel) obj).get_t();
			content = ((MessageModel) obj).get_c();
			packageName = ((MessageModel) obj).get_p();
			type = ((MessageModel) obj).get_tp();
			ext = ((MessageModel) obj).getExt();
			tid = ((MessageModel) obj).get_tid();
		} else if (obj instanceof LastMessageModel) {
			title = ((LastMessageModel) obj).get_t();
			content = ((LastMessageModel) obj).get_c();
			packageName = ((LastMessageModel) obj).get_p();
			type = ((LastMessageModel) obj).get_tp();
			ext = ((LastMessageModel) obj).getExt();
			tid = ((LastMessageModel) obj).get_tid();
		} else {
			LogDebugger.println("showPushMessage失败   obj error ");
			return;
		}

		if (StringUtils.isNull(type)) {
			LogDebugger.println("showPushMessage失败   type == null ");
			return;
		}

		LogDebugger.println("showPushMessagemessage = " + title + " "
				+ content + " " + packageName + " " + type + " " + ext + " "
				+ tid);

		PackageInfo packageinfo = null;
		if (!StringUtils.isNull(packageName)) {
			PackageManager pm = c.getPackageManager();
			try {
				packageinfo = pm.getPackageInfo(packageName,
						PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
			}
		}

		// A named package that is not installed is dropped here, before any display path runs.
		if (packageinfo == null && !StringUtils.isNull(packageName)) {
			LogDebugger.println("showPushMessage失败   packageName not found "
					+ packageName);
			return;
		}

		MessageModel model = new MessageModel("", title, content, packageName,
				type, ext, tid);

		// Type "3" goes to the overlay image, types "0" to "2" and "4" to a notification, and "5"
		// to Config.displayAppMessage; any other type is only logged.
		if ("3".equals(type)) {
			showWindowMsg(c, model);
		} else if ("0".equals(type) || "1".equals(type) || "2".equals(type)
				|| "4".equals(type)) {
			showNotification(c, model);
		} else if ("5".equals(type)) {
			Config.displayAppMessage(c, packageName, model);
		} else {
			LogDebugger.println("showPushMessage失败   type not support! ");
		}

	}

}
