/*
 * Prepares and maintains the plugin files used by MicroKernelFramework. init seeds pluginList.json
 * in the update store from assets, makes a <package>_microkernel/current/ directory under the app
 * files dir for each bundled plugin and copies in bundled packages that are missing or newer, then
 * runs an update check only after the configured interval has passed and only with a network.
 * checkSinglePlugin compares a stored JSON description with the recorded component info and
 * reports to an IUpdateNotifier, while loadPlugin builds a Plugin from recorded info and installs
 * and starts it through the framework's context.
 */
package com.huawei.deviceCloud.microKernel.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.config.Configuration;
import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.core.Plugin;
import com.huawei.deviceCloud.microKernel.core.source.PluginSource;
import com.huawei.deviceCloud.microKernel.manager.update.Downloader;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.UpdateStore;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.EXLogger;
import com.huawei.deviceCloud.microKernel.util.FileUtil;
import com.huawei.deviceCloud.microKernel.util.Json;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class Manager {
	public static final String PLUGINLIST_JSON_FILENAME = "pluginList.json";
	public static final String PLUGIN_EXTENTION = ".plugin";
	static final EXLogger logger = EXLogger.getInstance();
	private static Manager instance = null;
	/**
	 * Guards creation of the shared instance, so concurrent getInstance calls build only one
	 * Manager.
	 */
	private static Object lock = new Object();
	private UpdateStore componentStore = null;
	Downloader downloader = null;
	private Context context;
	private MicroKernelFramework framework;
	/**
	 * Absolute files dir; component file paths are appended to it directly to form package
	 * locations.
	 */
	protected String filesDir;
	private ConnectivityManager connectivityManager;

	public Manager(Context context, MicroKernelFramework framework) {
		super();
		this.context = context;
		this.framework = framework;
		this.filesDir = context.getFilesDir().getAbsolutePath();
		componentStore = UpdateStore.getInstance(context);
		downloader = Downloader.getInstance(context);
		this.connectivityManager = ((ConnectivityManager) context
				.getSystemService("connectivity"));
	}

	// Downloads the plugin package of the given component into the files directory
	static void downloadPlugin(Manager manager, ComponentInfo info, File file,
			IUpdateNotifier notifier) {
		DownloadListener listener = new DownloadListener(manager, notifier, info, file);
		notifier.startDownload(info);
		// The package name and .plugin are appended straight to the base download URL, and the
		// file is saved at filesDir plus the component's file path.
		manager.downloader.download(info.getDownloadURL() + info.getPackageName()
				+ ".plugin", manager.filesDir + info.getFilePath(), listener);
	}

	/**
	 * Copies assets/<name>.plugin to destDir + <name>.plugin, so destDir must end with a
	 * separator, as the /current/ paths built in init do. A copy failure is only logged.
	 */
	public static void copyPlugin(String destDir, String pluginName,
			Context context) {
		String pluginFileName = pluginName + ".plugin";
		try {
			logger.d(new Object[] { "copyPlugin, from ", pluginFileName, " to ",
					destDir });
			FileUtil.copyFile(
					context.getAssets().open(pluginFileName),
					destDir + pluginFileName);
		} catch (IOException e) {
			logger.e(new Object[] { "Fail to copy ", pluginFileName, " to ",
					destDir, e });
		}
	}

	public static Manager getInstance(Context context, MicroKernelFramework f) {
		synchronized (lock) {
			if (instance == null) {
				instance = new Manager(context, f);
			}
			return instance;
		}
	}

	public void cancelDownload() {
		this.downloader.cancel();
	}

	/**
	 * Decides whether one module has a newer version, taking <store dir><module>.json as the
	 * candidate and the store's recorded info as the installed version.
	 */
	public void checkSinglePlugin(String updateModuleName, Context context,
			IUpdateNotifier updateNotifier) {
		String json_file = this.componentStore.getStoreDir() + updateModuleName + ".json";
		ComponentInfo localInfo = this.componentStore
				.getComponentInfo(updateModuleName);

		logger.d(new Object[] { "Check plugin json file ", json_file });

		File jf = new File(json_file);
		if (!jf.exists()) {
			if (localInfo == null) {
				logger.e(new Object[] { "Fail to get plugin info for ",
						updateModuleName });

				return;
			}
		} else {
			JSONObject jo = Json.getJsonFromFile(jf);
			logger.d(new Object[] { "checkSinglePlugin, json content=", jo });
			ComponentInfo newVerInfo = ComponentInfo
					.fromJsonObject(jo);
			// The candidate wins when nothing is recorded or its versionCode is higher, e.g.
			// recorded 3 and candidate 4; the flag tells the notifier whether the candidate's
			// package file is already on disk.
			if (localInfo == null || newVerInfo.versionCode > localInfo.versionCode) {
				boolean userChoice = FileUtil
						.checkFileExist(this.filesDir + newVerInfo.getFilePath());

				updateNotifier.thereAreNewVersion(newVerInfo,
						new NewVersionCallback(this, context, newVerInfo, jf,
								updateNotifier), userChoice);

				return;
			}
		}

		// Recorded info is never null here: the missing-JSON branch returned when it was null, and
		// a null with JSON present took the new-version branch.
		if (FileUtil.checkFileExist(this.filesDir + localInfo.getFilePath()))
			updateNotifier.localIsRecent(localInfo);
		else
			logger.e(this.filesDir + localInfo.getFilePath() + " not exists");
	}

	/**
	 * Failures in the file setup are logged and still let the update check below run.
	 */
	public void init() throws PluginException {
		String pluginlist_json = this.componentStore.getStoreDir()
				+ "pluginList.json";

		// The label lets an unloadable plugin list skip the directory setup and go straight to the
		// update check.
		pluginList: try {
			File pluginlistFile = new File(pluginlist_json);

			if (!pluginlistFile.exists()) {
				File userdir = new File(this.componentStore
						.getStoreDir());
				if (!userdir.exists()) {
					userdir.mkdir();
				}

				logger.d(new Object[] { "Copy ", "pluginList.json",
						" from assets to ", pluginlist_json });

				FileUtil.copyFile(this.context.getAssets()
						.open("pluginList.json"), pluginlist_json);
			}

			Map jarInfoMap = this.componentStore.loadPluginList();

			// A list that exists but cannot be loaded is overwritten with the assets copy and
			// loaded once more.
			if (jarInfoMap == null) {
				logger.d(new Object[] { "Copy ", "pluginList.json",
						" from assets to ", pluginlist_json });

				FileUtil.copyFile(this.context.getAssets()
						.open("pluginList.json"), pluginlist_json);

				jarInfoMap = this.componentStore.loadPluginList();
				if (jarInfoMap == null) {
					logger.e(new Object[] { "Fail to load plugin list from ",
							pluginlist_json });

					break pluginList;
				}
			}

			boolean needStore = false;

			// When the stored list file exists, the assets list is parsed afresh as the bundled
			// versions to compare against; otherwise the loaded map serves as both.
			Map localJarInfoMap = pluginlistFile.exists() ? UpdateStore
					.parsePluginList(this.context.getAssets().open("pluginList.json"))
					: jarInfoMap;

			Iterator it = localJarInfoMap.entrySet().iterator();

			while (it.hasNext()) {
				Map.Entry me = (Map.Entry) it.next();
				ComponentInfo localCInfo = (ComponentInfo) me.getValue();
				String modulePath = File.separator
						+ localCInfo.getPackageName() + "_microkernel";
				String sdkPluginModulePath = this.filesDir + modulePath;

				String curVerPath = sdkPluginModulePath + "/current/";

				File cvpf = new File(curVerPath);
				// With no current directory yet, it and its parent are created, the bundled
				// package is copied in and its info recorded; if a directory cannot be made, this
				// plugin is skipped.
				if (!cvpf.exists()) {
					File pluginParent = new File(sdkPluginModulePath);
					if (!pluginParent.exists()) {
						if (!pluginParent.mkdir()) {
							logger.e(new Object[] { "Fail to make dir ",
									pluginParent.getAbsolutePath() });

							continue;
						}
						logger.d("pluginParent mkdir success!");
					}

					if (!cvpf.mkdir()) {
						logger.e(new Object[] { "Fail to make dir ",
								cvpf.getAbsolutePath() });

						continue;
					}
					logger.d("currentFile mkdir success!");

					needStore = true;

					jarInfoMap.put(me.getKey(), localCInfo);

					copyPlugin(curVerPath, localCInfo.getPackageName(),
							this.context);
				} else {
					ComponentInfo xmlInfo = (ComponentInfo) jarInfoMap
							.get(me.getKey());

					// A bundled version newer than the recorded one, e.g. recorded 2 and assets 3,
					// is copied over and its info recorded.
					if (xmlInfo.versionCode < localCInfo.versionCode) {
						logger.i("Plugin in assets is newer than in files sdkplugin");

						copyPlugin(curVerPath, localCInfo.getPackageName(),
								this.context);

						jarInfoMap.put(me.getKey(), localCInfo);

						needStore = true;
					}
				}
			}
			// The list is rewritten only when some entry changed.
			if (needStore) {
				this.componentStore.savePluginList(jarInfoMap);
			}
		} catch (IOException e) {
			logger.e(new Object[] { "Fail to ", this.componentStore.getStoreDir(),
					"pluginList.json", e });
		}

		SharedPreferences sp = this.context.getSharedPreferences(
				"checkSdkTime", 0);
		// The time since the last recorded check is compared with the configured interval; a
		// missing stored time defaults to 0, which gives a very large interval.
		long currentTime = new Date().getTime();
		long lastCheckTime = sp.getLong("checkSdkTime", 0L);

		long checkInterval = currentTime - lastCheckTime;
		long configCI = Configuration.getCheckInterval();

		logger.d(new Object[] { "Manager.init:Check update, Interval = ",
				Long.valueOf(checkInterval), ", check interval=",
				Long.valueOf(configCI) });

		if (checkInterval < Configuration.getCheckInterval()) {
			logger.i(new Object[] { "Interval ", Long.valueOf(checkInterval),
					" < ", Long.valueOf(configCI) });
			return;
		}

		NetworkInfo networkInfo = this.connectivityManager
				.getActiveNetworkInfo();
		boolean isNetworkConnected = false;
		if (networkInfo != null) {
			isNetworkConnected = networkInfo.isAvailable();
		}

		if (isNetworkConnected) {
			Map jarInfoMap = this.componentStore.loadPluginList();

			int x = this.componentStore.checkUpdate(jarInfoMap);

			logger.d(new Object[] { "checkUpdate returns ", Integer.valueOf(x) });

			// Only a checkUpdate result of 0 records the time; any other result leaves it
			// unchanged, so the next init checks again.
			if (x == 0)
				sp.edit().putLong("checkSdkTime", currentTime).commit();
		}
	}

	/**
	 * Installs and starts a plugin from its recorded component info; unknown names are logged and
	 * ignored.
	 */
	public void loadPlugin(String symblicName) {
		ComponentInfo updateCI = this.componentStore
				.getComponentInfo(symblicName);

		if (updateCI == null) {
			logger.e(new Object[] { "Fail to load plugin information,",
					symblicName });
			return;
		}

		PluginStartListener pluginStartListener = new PluginStartListener(this);

		// A new PluginStartListener is added to the framework listeners on every call, before the
		// plugin is installed and started.
		this.framework.getPluginContext().addFrameworkListener(
				pluginStartListener);

		// The code path is the stored package path with its extension changed by FileUtil, and
		// resources come from the same current directory that init prepares.
		String dexFilePath = FileUtil.changeExtensionName(this.filesDir
				+ updateCI.filePath);

		logger.d(new Object[] { dexFilePath });

		String pluginModulePath = File.separator + updateCI.getPackageName()
				+ "_microkernel";
		String sdkPluginModulePath = this.filesDir + pluginModulePath;

		String pluginResourceDir = sdkPluginModulePath + "/current/";

		PluginSource source = new PluginSource(dexFilePath, pluginResourceDir);

		try {
			Plugin p = new Plugin(this.framework, source);

			this.framework.getPluginContext().installPlugin(p);

			p.start();
		} catch (Exception e) {
			// Install or start failures are not rethrown: rollBack runs and the error is logged.
			rollBack();

			logger.e(new Object[] { "Fail to load plugin ", symblicName, e });
		}
	}

	public void modifyPluginJsonByObj(ComponentInfo tempInfo) {
		this.componentStore.modifyPluginJson(tempInfo);
	}

	public void rollBack() {
	}
}
