/*
 * Opens a web page when the extension JSON carries a "url" value, and otherwise starts this app's
 * own launcher activity.
 */
package com.belvatro.android.gt.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvatro.android.gt.sdk.push.util.JsonUtils;

/**
 * 点击弹出图片：ext 有 url 时打开网页，否则打开应用
 */
public class GLPushModuleImpl {

	private final String ext;

	public GLPushModuleImpl(String ext) {
		this.ext = ext;
	}

	public void onCall(Context context, String ext) {
		String url = JsonUtils.getValue(ext, "url");
		// A missing url falls back to the app's launch intent, which is null when the package has
		// no launcher activity. That is why the null check follows. NEW_TASK is required because
		// the context may not be an Activity.
		Intent intent = url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
