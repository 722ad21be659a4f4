/*
 * Watches the push ID file's directory and, whenever a file there named like the push ID file is
 * closed after writing, reloads its content into the static GTPushService.clientid. Events arrive
 * only after startWatching is called on an instance.
 */
package com.belvatro.android.gt.sdk.push;

import android.os.FileObserver;

import com.belvatro.android.gt.sdk.push.config.Config;
import com.belvatro.android.gt.sdk.push.util.FileUtil;

/**
 * 推送ID文件被（本机另一个应用）改写时，服务改用新的ID
 */
public class GTPushIdFileListener extends FileObserver {

	public GTPushIdFileListener() {
		// The directory is watched rather than the file, so the file can be recreated. Event paths
		// are relative to this directory, hence the name comparison below.
		super(Config.FILE_PUSH_ID.getParent(), FileObserver.CLOSE_WRITE);
	}

	@Override
	public void onEvent(int event, String path) {
		if (Config.FILE_PUSH_ID.getName().equals(path)) {
			GTPushService.clientid = FileUtil.readFile(Config.FILE_PUSH_ID.getAbsolutePath());
		}
	}
}
