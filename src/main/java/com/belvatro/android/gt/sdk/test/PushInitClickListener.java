/*
 * Click handler for the demo screen that starts push setup with a fixed app id and then starts the
 * push service.
 */
package com.belvatro.android.gt.sdk.test;

import android.view.View;

import com.belvatro.android.gt.sdk.push.GTPushConfig;
import com.belvatro.android.gt.sdk.push.api.callback.GLPushIdUpdateCB;

class PushInitClickListener implements View.OnClickListener {

		final DemoActivity activity;

		PushInitClickListener(DemoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// All three outcomes post the same message code 1000 to the activity's handler, so the
			// handler cannot tell them apart, and the push id and error text are dropped.
			GTPushConfig.init(activity, "1000", new GLPushIdUpdateCB() {

				@Override
				public void onNoUpdate(String pushId) {
					activity.mHandler.sendMessage(activity.mHandler
							.obtainMessage(1000));
				}

				@Override
				public void onHasUpdate(String pushId) {
					activity.mHandler.sendMessage(activity.mHandler
							.obtainMessage(1000));
				}

				@Override
				public void onError(String msg) {
					activity.mHandler.sendMessage(activity.mHandler
							.obtainMessage(1000));
				}
			});
			// Called as soon as init returns, not from inside any of the callbacks.
			GTPushConfig.startPushService(activity);
		}

	}
