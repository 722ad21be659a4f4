/*
 * Shows stored push messages one at a time in a WebView, with left and right paging, and lets the
 * loaded page call back into the activity through a JavaScript bridge named gameplus. onCreate and
 * onNewIntent take the message from the intent. onPrepareData then reloads every message from the
 * package's rtf file and posts REFRESH. onRefresh finds that message's index, and loadCurrentUrl
 * loads its ext url and updates the counter, title and arrows. Paging, refresh and progress-bar
 * changes are posted to a main-looper Handler, and finish purges the flagged message from storage
 * and cancels its notification before closing.
 */
package com.belvatro.android.gt.sdk.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvatro.android.gt.sdk.push.api.impl.network.GLRequest;
import com.belvatro.android.gt.sdk.push.api.impl.network.GLRequestExecutor;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;
import com.belvatro.android.gt.sdk.push.model.MessageModel;
import com.belvatro.android.gt.sdk.push.network.RequestConstant;
import com.belvatro.android.gt.sdk.push.util.IMEIUtil;
import com.belvatro.android.gt.sdk.push.util.JsonUtils;
import com.belvatro.android.gt.sdk.push.util.ResourceUtil;
import com.belvatro.android.gt.sdk.push.util.StringUtils;
import com.belvatro.android.gt.sdk.push.util.ToastUtil;

import java.net.URLDecoder;
import java.util.ArrayList;

public class GTPushActivity extends Activity {

	/**
	 * Dispatches the message codes declared below on the main looper, so requests from the arrow
	 * buttons, WebView callbacks or any other thread reach the views on the UI thread; unmatched
	 * codes only reach the base handler.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_PROGRESS: {
					mProgressBar.setVisibility(View.VISIBLE);
					break;
				}
				case REMOVE_PROGRESS: {
					mProgressBar.setVisibility(View.INVISIBLE);
					break;
				}
				case REFRESH: {
					onRefresh();
					break;
				}
				case GO_RIGHT: {
					goRight();
					break;
				}

				case GO_LEFT: {
					goLeft();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Codes switched on by mHandler; all five values must stay distinct, and REFRESH, GO_LEFT and
	 * GO_RIGHT are public so other classes can post them through sendMessage.
	 */
	public static final int GO_RIGHT = 3;
	public static final int GO_LEFT = 4;

	private final static int SHOW_PROGRESS = 0;
	private static final int REMOVE_PROGRESS = 1;
	public static final int REFRESH = 2;
	private final String TAG = "GTPushActivity";

	ProgressBar mProgressBar;
	WebView mWebView;
	MessageModel mMessageModel;
	/**
	 * Messages parsed from the rtf file by onPrepareData, in file order; currentIndex points into
	 * this list and loadCurrentUrl clamps it to the list bounds.
	 */
	private ArrayList messages = new ArrayList(1);
	/**
	 * Registered in onResume and unregistered in onPause, so it only receives the display
	 * broadcast while the activity is in the foreground.
	 */
	private final BroadcastReceiver mPushMessageReceiver = new PushBroadcastReceiver(
			this);
	private ImageView iconView;
	private TextView titleView;
	private RelativeLayout rootView;
	private ImageView leftBtn;
	private ImageView rightBtn;
	private TextView pages;
	/**
	 * Message to purge from storage when the activity finishes; finish clears it after the purge.
	 */
	private MessageModel deleteMessage;
	/**
	 * Index into messages of the page being shown; it may briefly leave the range after goLeft or
	 * goRight until loadCurrentUrl clamps it.
	 */
	private int currentIndex = 0;

	/**
	 * Callable from page script as gameplus.alert; shows the text as a toast rather than a dialog.
	 */
	@JavascriptInterface
	public void alert(String str) {
		LogDebugger.println("web calling: alert");
		ToastUtil.showMessage(this, str);
	}

	/**
	 * Only moves the index; loadCurrentUrl clamps it, so going left at index 0 leaves it at 0 and
	 * just reloads the first message.
	 */
	final void goLeft() {
		currentIndex--;
		loadCurrentUrl();
	}

	final void goRight() {
		currentIndex++;
		loadCurrentUrl();
	}

	/**
	 * Views are looked up by resource name through ResourceUtil, so the layout must define every
	 * id used here; the title starts as the app label and loadCurrentUrl later appends the message
	 * count.
	 */
	private void initUI() {
		iconView = (ImageView) findViewById(ResourceUtil.getId(this, "gl_push_icon"));
		iconView.setImageResource(this.getApplicationInfo().icon);
		titleView = (TextView) findViewById(ResourceUtil.getId(this, "gl_push_title"));
		titleView.setText(this.getApplicationInfo().loadLabel(getPackageManager()).toString());
		pages = (TextView) findViewById(ResourceUtil.getId(this, "gl_push_pages"));
		leftBtn = (ImageView) findViewById(ResourceUtil.getId(this, "gl_btn_left"));
		rightBtn = (ImageView) findViewById(ResourceUtil.getId(this, "gl_btn_right"));

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(mHandler.obtainMessage(GO_LEFT));
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(mHandler.obtainMessage(GO_RIGHT));
			}
		});

		rootView = (RelativeLayout) findViewById(ResourceUtil.getId(this, "gl_push_root"));
		// 拦截根布局的点击，不做处理
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
			}
		});
		mWebView = (WebView) findViewById(ResourceUtil.getId(this, "gl_push_webview"));

		// web页设置
		WebSettings webSetting = mWebView.getSettings();

		// 不保存密码和表单数据
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(true);
		// JavaScript must be enabled for the page to reach the gameplus bridge registered below.
		webSetting.setJavaScriptEnabled(true);
		// webview与javascript通过此类交互
		mWebView.addJavascriptInterface(this, "gameplus");
		// 重写WebViewClient, 每次跳转新的请求就不会唤起android自带的浏览器
		mWebView.setWebViewClient(new MyWebViewClient(this));
		// 可以弹出alert
		mWebView.setWebChromeClient(new MyWebChromeClient(this));
		// 隐藏横向滚动条
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		// 设置滚动条样式
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 滚动条不自动淡出
		mWebView.setScrollbarFadingEnabled(false);

		// Starts hidden; MyWebViewClient shows it when a page starts loading and hides it when the
		// page finishes.
		mProgressBar = (ProgressBar) findViewById(ResourceUtil.getId(this, "gl_push_progressbar"));
		mProgressBar.setVisibility(ProgressBar.INVISIBLE);
	}

	/**
	 * Clamps currentIndex and shows that message. With 3 messages, an index of 3 becomes 2 and an
	 * index of -1 becomes 0. It then loads the url field of the message's ext JSON and updates the
	 * counter, title and arrow visibility. With an empty list it only resets the controls.
	 */
	private void loadCurrentUrl() {
		if (messages != null && messages.size() > 0) {
			if (currentIndex < 0) {
				currentIndex = 0;
			}
			if (currentIndex >= messages.size()) {
				currentIndex = messages.size() - 1;
			}
			MessageModel messageModel = (MessageModel) messages
					.get(currentIndex);
			String url = JsonUtils.getValue(messageModel.getExt(), "url");
			// Concatenating "" always passes a String; an ext without a url therefore loads the
			// text "null".
			mWebView.loadUrl(url + "");

			// The counter is 1-based: index 0 of 3 messages shows 1/3.
			pages.setText(currentIndex + 1 + "/" + messages.size());
			String title = this.getApplicationInfo().loadLabel(getPackageManager()).toString();
			// Appends the stored count kept under this message's save key to the app label.
			title = title + " (" + GTPushFileUtil.getPushMsgCount(GTPushActivity.this, messageModel.getSaveKey()) + "条)";
			titleView.setText(title);

			// The arrows are hidden at the ends of the list, so a one-message list shows neither
			// arrow.
			if (currentIndex == 0) {
				leftBtn.setVisibility(View.INVISIBLE);
			} else {
				leftBtn.setVisibility(View.VISIBLE);
			}

			if (currentIndex == messages.size() - 1) {
				rightBtn.setVisibility(View.INVISIBLE);
			} else {
				rightBtn.setVisibility(View.VISIBLE);
			}

		} else {
			// With no messages, the index resets and the arrows and counter are hidden, but the
			// WebView keeps whatever it last showed.
			currentIndex = 0;
			leftBtn.setVisibility(View.INVISIBLE);
			rightBtn.setVisibility(View.INVISIBLE);
			pages.setText("");
		}
	}

	/**
	 * Lets the nested web clients post a code to mHandler from any thread.
	 */
	final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	/**
	 * Reports action "0" for the current message to the push action URL asynchronously, then
	 * finishes, which also runs the purge in finish. With an empty list, 0 < 0 fails, so the
	 * report is skipped but the window still closes.
	 */
	@JavascriptInterface
	public void closeWindow() {
		LogDebugger.println("web calling: closeWindow");
		if (messages != null && currentIndex < messages.size()) {
			MessageModel messageModel = (MessageModel) messages
					.get(currentIndex);
			String uniqID = IMEIUtil.getDeviceIdAndroidId(this);
			String pushId = GTPushConfig.getPushId(this);
			GLRequest request = new GLRequest(RequestConstant.getPushActionUrl(uniqID,
					pushId, messageModel.get_tp(), "0", messageModel.get_tid()));
			GLRequestExecutor.doAsync(request);
		}
		finish();
	}

	@Override
	public void finish() {
		// Runs only when a message was flagged for deletion. It drops that message from the rtf
		// file, resets its saved count and cancels the notification whose id is stored under its
		// save key.
		if (deleteMessage != null) {
			String orgiStr = GTPushFileUtil.readRtfFile("" + this.getPackageName());
			String saveStr = deleteMessage.serializ();
			if (saveStr != null) {
				// Removal is an exact text match on the serializ output plus the tab-newline
				// separator that onPrepareData splits on. The message must therefore serialize
				// exactly as it was written, and replace drops every identical entry.
				String destStr = orgiStr.replace(saveStr + "\t\n", "");
				GTPushFileUtil.saveRtfFile("" + this.getPackageName(), destStr);
			}

			String orgiKey = deleteMessage.getSaveKey();
			GTPushFileUtil.resetMsgCount(this, orgiKey);
			int nid = GTPushFileUtil.getPushMsgNId(this, orgiKey);
			((NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nid);
			// Cleared so a later finish call does not repeat the purge.
			deleteMessage = null;
		}
		super.finish();
	}

	@JavascriptInterface
	public void goBack() {
		// Does nothing when the WebView has no back history.
		if (mWebView.canGoBack()) {
			LogDebugger.info(TAG, "goBack");
			mWebView.goBack();
		}
	}

	@JavascriptInterface
	public boolean isInstalled(String bundleID) {
		// True only when PackageManager finds the package. An id that StringUtils.isNull rejects,
		// or any lookup exception such as a missing package, gives false.
		if (!StringUtils.isNull(bundleID)) {
			PackageManager pm = this.getPackageManager();
			try {
				pm.getPackageInfo(bundleID,
						PackageManager.GET_ACTIVITIES);
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 屏幕方向改变时系统的处理
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Activity创建时调用
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogDebugger.info(TAG, "onCreate");
		setContentView(ResourceUtil.getLayoutId(this, "gl_push_activity_layout"));
		// The views must be bound before onPrepareData, because the REFRESH it posts updates the
		// title, counter and arrows.
		initUI();
		if (getIntent() != null) {
			mMessageModel = (MessageModel) getIntent().getSerializableExtra("PUSH_MESSAGE");
			// PUSH_NEED_DELETE defaults to true, so the message from the intent is purged on
			// finish unless the sender passes false.
			boolean is_need_delete = getIntent().getBooleanExtra("PUSH_NEED_DELETE", true);
			if (is_need_delete && mMessageModel != null) {
				deleteMessage = mMessageModel;
			}

		}
		onPrepareData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Activity已存在时收到新的Intent
	 */
	@Override
	public void onNewIntent(Intent intent) {
		// Handles a reused activity the same way as onCreate. A new message replaces
		// mMessageModel, but when the new intent passes PUSH_NEED_DELETE false, deleteMessage
		// keeps any earlier value.
		super.onNewIntent(intent);
		if (intent != null) {
			mMessageModel = (MessageModel) intent.getSerializableExtra("PUSH_MESSAGE");
			boolean is_need_delete = intent.getBooleanExtra("PUSH_NEED_DELETE", true);
			if (is_need_delete && mMessageModel != null) {
				deleteMessage = mMessageModel;
			}
		}
		onPrepareData();
	}

	/**
	 * onPause处理动作 这个方法也在onStop前面执行
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; unregistering without a prior registration
		// would throw.
		unregisterReceiver(mPushMessageReceiver);
	}

	/**
	 * 唯一能更新数据的地方
	 */
	public void onPrepareData() {
		// Rebuilds messages from scratch. Entries are split on tab-newline and passed to
		// MessageModel.deserialize, and any entry that comes back null is skipped.
		if (messages == null) {
			messages = new ArrayList(1);
		}
		if (messages != null) {
			messages.clear();
		}

		String data = GTPushFileUtil.readRtfFile(this.getPackageName());
		if (!StringUtils.isNull(data)) {
			String[] items = data.split("\t\n");
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					MessageModel item = MessageModel.deserialize(items[i]);
					if (item != null) {
						messages.add(item);
					}
				}
			}
		}
		// REFRESH is posted rather than onRefresh being called directly, so the view update runs
		// on the main thread whoever triggers the reload.
		sendMessage(REFRESH);
	}

	public void onRefresh() {
		// Selects the stored message whose serializ text equals the intent's message. With several
		// matches the last one wins; with no match, or no intent message, index 0 is shown.
		String itemKey = "";
		if (mMessageModel != null) {
			itemKey = mMessageModel.serializ();
		}
		currentIndex = 0;
		if (!StringUtils.isNull(itemKey) && messages != null
				&& messages.size() > 0) {
			for (int i = 0; i < messages.size(); i++) {
				MessageModel messageModel = (MessageModel) messages.get(i);
				String messageKey = messageModel.serializ();
				if (itemKey.equals(messageKey)) {
					currentIndex = i;
				}
			}
		}
		loadCurrentUrl();
	}

	/**
	 * 恢复的时候的动作
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Only broadcasts with this exact action reach the receiver.
		IntentFilter filter = new IntentFilter("com.belvatro.android.gt.sdk.push.DISPLAY_MESSAGE");
		registerReceiver(mPushMessageReceiver, filter);
	}

	@JavascriptInterface
	public void openApp(String str) {
		LogDebugger.println("web calling: openApp");
		String bundleID = str;
		if (StringUtils.isNull(bundleID)) {
			bundleID = this.getPackageName();
		}
		try {
			this.startActivity(getPackageManager().getLaunchIntentForPackage(
					bundleID));
			if (messages != null && currentIndex < messages.size()) {
				MessageModel messageModel = (MessageModel) messages
						.get(currentIndex);
				String uniqID = IMEIUtil.getDeviceIdAndroidId(this);
				String pushId = GTPushConfig.getPushId(this);
				GLRequest request = new GLRequest(RequestConstant.getPushActionUrl(uniqID,
						pushId, messageModel.get_tp(), "1",
						messageModel.get_tid()));
				GLRequestExecutor.doAsync(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

	@JavascriptInterface
	public void openBrowser(String url) {
		LogDebugger.println("web calling:openBrowser");
		if (url != null && !"".equals(url)) {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(i);
		}
	}

	/**
	 * Keeps http and https navigation inside the WebView and sends other schemes to external
	 * activities; it also drives the progress bar and swaps failed loads for a fixed notice page.
	 */
	static class MyWebViewClient extends WebViewClient {

		final GTPushActivity activity;

		MyWebViewClient(GTPushActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// The method always returns true, meaning WebView will not load the URL itself, so
			// http and https pages must be loaded explicitly here.
			if(url.startsWith("http:") || url.startsWith("https:"))
				view.loadUrl(url);
			else
			{
				try
				{
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					// For sms:123?body=Hi%20there, the split gives sms:123 and Hi%20there, so a
					// SENDTO intent carries the decoded body "Hi there"; other schemes keep the
					// VIEW intent, and any exception such as a missing handler is swallowed.
					String[] parts = url.split("\\?body=");
					if(scheme.equalsIgnoreCase("sms") && parts.length > 1)
					{
						intent = new Intent("android.intent.action.SENDTO", Uri.parse(parts[0]));
						intent.putExtra("sms_body", URLDecoder.decode(parts[1]));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					view.getContext().startActivity(intent);
				}
				catch(Exception e) { }
			}
			return true;
		}


		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Posted through the handler so the progress bar changes on the main thread.
			activity.sendMessage(REMOVE_PROGRESS);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			activity.sendMessage(SHOW_PROGRESS);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Replaces the failed page with an inline UTF-8 HTML notice.
			activity.mWebView.loadData("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:200px;'>\u7F51\u7EDC\u8FDE\u63A5\u8D85\u65F6\uFF0C\u8BF7\u68C0\u67E5\u7F51\u7EDC\u6216\u7A0D\u5019\u518D\u8BD5\uFF01</body></html>", "text/html; charset=UTF-8", "UTF-8");
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Any TLS certificate error cancels the load, with no option to proceed.
			handler.cancel();
		}
	}

	/**
	 * Shows JavaScript alerts as toasts and confirms as a native dialog, and finishes the activity
	 * when the page closes its window, which also triggers the purge in finish.
	 */
	static class MyWebChromeClient extends WebChromeClient {

		final GTPushActivity activity;

		MyWebChromeClient(GTPushActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			if (message != null) {
				ToastUtil.showMessage(activity, message);
			}
			// Cancelling resolves the alert at once, so the page script does not stay blocked.
			result.cancel();
			return true;

		}

		@Override
		public void onCloseWindow(WebView webview)
		{
			activity.finish();
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
			dialog.setTitle("\u8BF7\u786E\u8BA4").setMessage(message).setPositiveButton("\u786E\u5B9A", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					result.confirm();
				}


			}).setNeutralButton("\u53D6\u6D88", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					result.cancel();
				}
			});
			// Covers back-press or outside-touch dismissal, so the page's confirm call is always
			// resolved, here as cancelled.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{
					result.cancel();
				}
			});
			dialog.show();
			return true;
		}
	}
}
