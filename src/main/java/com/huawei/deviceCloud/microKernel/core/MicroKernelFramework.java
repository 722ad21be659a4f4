/*
 * Hosts plugins: it keeps installed plugins in a map keyed by symbolic name, loads each plugin's
 * classes and resources when it is activated, runs its activator, and tracks its state as 1
 * (uninstalled), 3 (installed, not running) or 2 (running). Service registration and listener
 * calls from plugin contexts are forwarded to one shared ServiceRegistry and one
 * FrameworkListenerRegistry. Downloading, update checks and plugin loading are handed to Manager,
 * which is assigned only in start(), so the methods that use manager need start() to have run
 * first. Checked exceptions in the static and activation paths are rethrown unchanged through
 * sneakyThrow.
 */
package com.huawei.deviceCloud.microKernel.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.huawei.deviceCloud.microKernel.PluginException;
import com.huawei.deviceCloud.microKernel.core.intf.IFrameworkListener;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginActivator;
import com.huawei.deviceCloud.microKernel.core.intf.IPluginContext;
import com.huawei.deviceCloud.microKernel.core.intf.IServiceListener;
import com.huawei.deviceCloud.microKernel.manager.Manager;
import com.huawei.deviceCloud.microKernel.manager.update.IUpdateNotifier;
import com.huawei.deviceCloud.microKernel.manager.update.info.ComponentInfo;
import com.huawei.deviceCloud.microKernel.util.EXLogger;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MicroKernelFramework {
	private static final EXLogger logger = EXLogger.getInstance();
	private static MicroKernelFramework instance = null;

	private Manager manager;
	private ServiceRegistry serviceRegistry = null;
	private FrameworkListenerRegistry listenerRegistry = null;
	/**
	 * Framework-level context built with no plugin; each activated plugin gets its own
	 * PluginContextImpl instead.
	 */
	private IPluginContext pluginContext = null;
	private Context context;
	/**
	 * Maps symbolic name to Plugin; installing a second plugin with the same name replaces the
	 * earlier entry.
	 */
	private Map plugins;

	public MicroKernelFramework(Context context) {
		this.context = context;

		serviceRegistry = new ServiceRegistry();
		listenerRegistry = new FrameworkListenerRegistry();
		plugins = new HashMap();

		pluginContext = new PluginContextImpl(this, null);
	}

	private void notifyFrameworkListeners(int eventType, String symbolName) {
		listenerRegistry.fireFrameworkEvent(eventType, symbolName);
	}

	/**
	 * Stops a running plugin by calling its activator's stop and then releasing it; state 3
	 * returns without doing anything and state 1 throws IllegalStateException.
	 */
	static void stopPlugin(Plugin plugin) {
		try {
			logger.d(new Object[] { "enter stopPlugin: ", plugin.getSymbolicName() });

			switch (plugin.getState()) {
			case 1:
				throw new IllegalStateException("Cannot stop an uninstalled bundle.");
			case 3:
				logger.d(new Object[] { "Plugin: ", plugin.getSymbolicName(),
						" has not been started yet!" });
				return;
			// State 2, and any other value, falls through to the stop sequence below.
			case 2:
			}

			try {
				if (plugin.getActivator() != null) {
					plugin.getActivator().stop(plugin.getPluginContext());
				}
			} catch (Throwable t) {
				throw new PluginException("Call activator stop method error at "
						+ plugin.getSymbolicName());
			} finally {
				// Runs even when the activator's stop threw, so the plugin is released and left in
				// state 3 before any PluginException propagates.
				releasePlugin(plugin);

				plugin.setState(3);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Loads every class in the plugin's dex file, passing the thread's context class loader to
	 * loadClass, and records each class on the plugin; used for plugin types other than Normal.
	 */
	private static Plugin loadPluginClasses(Plugin plugin_) {
		try {
			plugin_.setClassLoader(Thread.currentThread().getContextClassLoader());

			// The optimized dex goes into the output dir, named by symbolic name plus version, so
			// name foo with version 2 gives outputDir/foo2.dex.
			DexFile df = DexFile.loadDex(plugin_.getFilePath(),
					plugin_.getOutputDir() + "/" + plugin_.getSymbolicName()
							+ plugin_.getVersion() + ".dex", 0);

			Enumeration enu = df.entries();
			int counter = 0;

			while (enu.hasMoreElements()) {
				String className = (String) enu.nextElement();
				// Each class gets up to 10 attempts; a null result is logged and retried, and
				// after 10 nulls the counter equals 10 and loading aborts with an exception.
				counter = 0;
				while (counter < 10) {
					Class loadedClass = df.loadClass(className, plugin_.getClassLoader());

					if (loadedClass != null) {
						plugin_.addClass(loadedClass);
						break;
					}

					logger.d(new Object[] { "##load class ", className,
							" fail, count=", Integer.valueOf(counter) });

					counter++;
				}

				if (counter == 10) {
					logger.e(new Object[] { "Fail to load class ", className });

					throw new Exception("Fail to load class " + className);
				}
			}

			return plugin_;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Instantiates the named activator class through the plugin's class loader, so that loader
	 * must be set before this runs; returns null when no class name is set.
	 */
	private static IPluginActivator createActivator(Plugin plugin) {
		try {
			IPluginActivator activator = null;

			String activatorName = plugin.getActivatorClassName();

			if (activatorName != null) {
				activatorName = activatorName.trim();

				try {
					Object obj = plugin.getClassLoader().loadClass(activatorName)
							.newInstance();

					activator = (IPluginActivator) obj;
				} catch (ClassNotFoundException cnfe) {
					throw new PluginException(
							"Activate error, may be no dex file in package or activator class name error(in manifest.mf) ",
							5, cnfe);
				} catch (Exception e) {
					throw e;
				}
			}

			return activator;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Undoes activation: with an activator it drops the activator and removes the plugin's
	 * services and service listeners through its context; the context is cleared in every case, so
	 * the next activation creates a fresh one.
	 */
	private static void releasePlugin(Plugin plugin) {
		if (plugin.hasActivator()) {
			plugin.setActivator(null);

			plugin.getPluginContext().unRegisterAllService();

			plugin.getPluginContext().removeAllServiceListener();
		}

		plugin.setPluginContext(null);
	}

	/**
	 * The first call fixes the Context; Contexts passed in later calls are ignored.
	 */
	public static MicroKernelFramework getInstance(Context context) {
		if (instance == null) {
			instance = new MicroKernelFramework(context);
		}

		return instance;
	}

	final Context getContext() {
		return context;
	}

	/**
	 * Activates one plugin: returns if it is already running (2), rejects an uninstalled one (1),
	 * otherwise builds a context, class loader, resources and activator, then marks it running and
	 * fires framework event 3.
	 */
	final void activatePlugin(Plugin plugin_) {
		try {
			switch (plugin_.getState()) {
			case 2:
				return;
			case 1:
				throw new IllegalStateException(
						"Can not start an uninstalled Plugin ");
			}

			plugin_.setPluginContext(
					new PluginContextImpl(this, plugin_));

			logger.d(new Object[] { "enter activatePlugin! plugin name: ",
					plugin_.getSymbolicName() });

			try {
				String pluginType = plugin_.getType();
				logger.d(new Object[] { "loadPluginClasses, plugin=",
						plugin_.getSymbolicName(), " type=", pluginType });

				// Normal plugins get their own DexClassLoader over the package, with the thread
				// context loader as parent; other types have their classes loaded up front by
				// loadPluginClasses.
				if ((pluginType != null) && (pluginType.equals("Normal"))) {
					String apkPath = plugin_.getFilePath();

					plugin_.setClassLoader(new DexClassLoader(apkPath,
							plugin_.getOutputDir(), null,
							Thread.currentThread()
									.getContextClassLoader()));
				} else {
					plugin_ = loadPluginClasses(plugin_);
				}

				Context context_ = this.context;
				// A new AssetManager holding only the plugin package, so the plugin's resources
				// resolve from its own file rather than from the host app.
				AssetManager assetManager = (AssetManager) AssetManager.class
						.newInstance();

				plugin_.setAssetManager(assetManager);

				// addAssetPath is hidden, so it is called through reflection
				Method addAssetPath = AssetManager.class.getDeclaredMethod(
						"addAssetPath", new Class[] { String.class });

				addAssetPath.setAccessible(true);

				int cookie = ((Integer) addAssetPath.invoke(assetManager,
						new Object[] { plugin_.getFilePath() })).intValue();

				logger.d(new Object[] { "get Resource , token: ",
						Integer.valueOf(cookie) });

				// addAssetPath returns a cookie of 0 when the path cannot be added; that case
				// aborts activation through the catch below.
				if (cookie == 0) {
					throw new Exception("加载资源失败！");
				}

				Resources resources = context_.getResources();

				// Plugin resources reuse the host's display metrics and configuration, so they
				// resolve for the same screen and configuration as the host.
				plugin_.setResources(
						new Resources(assetManager, resources
								.getDisplayMetrics(), resources
								.getConfiguration()));

				if (plugin_.hasActivator()) {
					plugin_.setActivator(createActivator(plugin_));

					// The activator starts only after the class loader and resources are set, so
					// it can use both through its plugin context.
					plugin_.getActivator().start(plugin_.getPluginContext());
				}

				plugin_.setState(2);

				notifyFrameworkListeners(3, plugin_.getSymbolicName());
			} catch (Exception e) {
				logger.e("Fail to activatePlugin", e);

				releasePlugin(plugin_);

				plugin_.setState(3);

				notifyFrameworkListeners(2, plugin_.getSymbolicName());

				throw new PluginException("Activator start error in Plugin "
						+ plugin_ + ".", 5, e);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	final void unRegisterAllServices(PluginContextImpl pluginContext) {
		List regList = pluginContext.getRegisteredServices();
		ServiceRegistry serviceReg = this.serviceRegistry;
		Iterator it = regList.iterator();

		while (it.hasNext()) {
			serviceReg.unRegisterService(pluginContext, it.next());
		}
	}

	final void unRegisterService(PluginContextImpl pluginContext,
			Object service) {
		this.serviceRegistry.unRegisterService(pluginContext, service);
	}

	final void registerService(PluginContextImpl pluginContext, Object key,
			Object service) {
		this.serviceRegistry.registerService(pluginContext, key, service);
	}

	final void removeFrameworkListener(IFrameworkListener listener) {
		this.listenerRegistry.removeListener(listener);
	}

	final void removeServiceListener(IServiceListener listener) {
		this.serviceRegistry.removeServiceListener(listener);
	}

	public void addFrameworkListener(IFrameworkListener listener) {
		this.listenerRegistry.addListener(listener);
	}

	public void addServiceListener(IServiceListener listener) {
		this.serviceRegistry.addServiceListener(listener);
	}

	public void cancelDownload() {
		this.manager.cancelDownload();
	}

	public void checkSinglePlugin(String updateModuleName,
			IUpdateNotifier updateNotifier) {
		this.manager.checkSinglePlugin(updateModuleName, this.context,
				updateNotifier);
	}

	public Plugin getPlugin(String pluginSymbolName) {
		return (Plugin) this.plugins.get(pluginSymbolName);
	}

	public IPluginContext getPluginContext() {
		return this.pluginContext;
	}

	/**
	 * Returns an array copy of the installed plugins; later installs do not change it.
	 */
	public Plugin[] getPlugins() {
		Collection col = this.plugins.values();
		Plugin[] pls = new Plugin[col.size()];
		return (Plugin[]) col.toArray(pls);
	}

	public List getService(Object key) {
		return this.serviceRegistry.getService(key);
	}

	public String getVersion() {
		return "1.0";
	}

	/**
	 * Nothing is loaded here; classes and resources are set up only when the plugin is activated.
	 */
	public Plugin installPlugin(Plugin plugin) {
		logger.i(new Object[] { "installPlugin ", plugin.getSymbolicName() });

		this.plugins.put(plugin.getSymbolicName(), plugin);

		plugin.setState(3);

		return plugin;
	}

	/**
	 * Asks Manager to load the plugin only when no plugin with that name is installed yet.
	 */
	public void loadPlugin(String symblicName) {
		if (getPlugin(symblicName) == null) {
			this.manager.loadPlugin(symblicName);
		}
	}

	public void modifyPluginJsonByObj(ComponentInfo info) {
		this.manager.modifyPluginJsonByObj(info);
	}

	public void start() throws PluginException {
		this.manager = Manager.getInstance(this.context, this);

		this.manager.init();

		logger.d(new Object[] { "MicroKernelFramework init finished!" });
	}

	/**
	 * Activates plugins in list order; a failed activation throws out of the loop, so later
	 * plugins stay unstarted and event 1 is not fired. An empty list fires nothing.
	 */
	public void startPluginsByOrder(List plugins2Start) {
		logger.d(new Object[] { "startPluginsByOrder, Plugin number: ",
				Integer.valueOf(plugins2Start.size()) });

		int pSize = plugins2Start.size();

		if (pSize > 0) {
			for (int i = 0; i < pSize; i++) {
				Plugin plugin = (Plugin) plugins2Start.get(i);
				activatePlugin(plugin);
			}

			logger.d(new Object[] { "trigger framework listener: all plugin started" });

			notifyFrameworkListeners(1, "framework");
		}
	}

	/**
	 * Stops each installed plugin, logging each failure and moving on so one error does not halt
	 * the rest, then drops all framework listeners; the plugins stay in the map.
	 */
	public void stop() {
		Iterator it = this.plugins.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();
			Plugin plugin = (Plugin) me.getValue();
			try {
				plugin.stop();
			} catch (Throwable t) {
				logger.e(new Object[] { "stop Plugin error: ", plugin.getSymbolicName(), t });
			}
		}

		this.listenerRegistry.clear();
	}

	/**
	 * Stops the plugin first, which throws for a plugin already in state 1, then removes it; state
	 * 1 is set only if the plugin was in the map.
	 */
	public void uninstallPlugin(Plugin plugin) {
		stopPlugin(plugin);

		if (this.plugins.remove(plugin.getSymbolicName()) != null)
			plugin.setState(1);
	}

	/**
	 * 
	 * 这是GENERIC技巧，用于抛出UnChecked异常：JAVA
	 * 编译器在编译时认为，这个T是一个RuntimeException；但在运行时，这个T实际上是
	 * sneakyThrow方法传入的实际类型。
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable t) throws T {
		throw (T) t;
	}
}
