/*
 * Contract through which plugins reach the framework: framework and plugin lookup, a service
 * registry keyed by object, framework and service listeners, plugin installation, and the host app
 * context and resource lookups. MicroKernelFramework keeps one framework-level instance and gives
 * each activated plugin its own; releasePlugin calls unRegisterAllService and
 * removeAllServiceListener on a plugin's context before dropping it.
 */
package com.huawei.deviceCloud.microKernel.core.intf;

import android.content.Context;

import com.huawei.deviceCloud.microKernel.core.MicroKernelFramework;
import com.huawei.deviceCloud.microKernel.core.Plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract interface IPluginContext {
	public abstract void addFrameworkListener(
			IFrameworkListener listener);

	public abstract void addServiceListener(
			IServiceListener listener);

	public abstract MicroKernelFramework getFramework();

	public abstract Plugin getPlugin();

	public abstract Plugin getPlugin(String symbolicName);

	public abstract Plugin[] getPlugins();

	public abstract List getService(Object key);

	public abstract Plugin installPlugin(Plugin plugin);

	public abstract void registerService(Object key,
			Object service);

	public abstract void removeAllServiceListener();

	public abstract void removeFrameworkListener(
			IFrameworkListener listener);

	public abstract void removeServiceListener(
			IServiceListener listener);

	public abstract void unRegisterAllService();

	public abstract void unRegisterService(Object service);

	public abstract Context getAppContext();

	public abstract InputStream getResource(String resourceName)
			throws IOException;

	public abstract int getResourceId(String resourceName, String resourceType);
}
