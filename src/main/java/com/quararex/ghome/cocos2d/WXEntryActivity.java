/*
 * Receives intents returning from the share SDK and hands each one to the share API with a
 * listener. Share results show a success or failure toast. An app callback opens DemoActivity and
 * toasts the extra it carries.
 */
package com.quararex.ghome.cocos2d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belvatro.android.gt.sdk.share.Share;
import com.belvatro.android.gt.sdk.share.api.ISdgShareApi;
import com.belvatro.android.gt.sdk.test.DemoActivity;

public class WXEntryActivity extends Activity {

	ISdgShareApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = Share.getApiInstance(this);
		api.handleAppIntent(getIntent(), appListener);
		// Finishes right after handing over the launch intent, so this screen does not stay
		// visible; the listener's toasts still use this activity as their context.
		this.finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses the API instance created in onCreate.
		api.handleAppIntent(intent, appListener);
	}

	private ISdgShareApi.HandleAppListener appListener = new ISdgShareApi.HandleAppListener() {

		@Override
		public void onShareCallback(int code, String msg) {
			System.out.println("code " + code +" msg " + msg);
			// Only code 0 counts as success; any other code shows the failure toast.
			if (code == 0) {
				Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(WXEntryActivity.this, "分享失败 ", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onAppCallback(String extra) {
			WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this,DemoActivity.class));
			Toast.makeText(WXEntryActivity.this, "receive:" + "extra" + extra,
					Toast.LENGTH_LONG).show();
		}
	};
}
