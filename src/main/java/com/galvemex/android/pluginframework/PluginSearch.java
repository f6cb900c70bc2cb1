/*
 * Scans installed packages for apps whose application meta-data holds a non-blank string under the
 * configured key, leaving out the calling app's own package. It returns one Plugin per match,
 * carrying its PackageInfo, the key's value and its application label. A package whose lookup
 * fails is logged and skipped, so the scan goes on.
 */
package com.galvemex.android.pluginframework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvemex.android.pluginframework.beans.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 在系统中搜索application的meta-data中配置了<code>keyName</code>的应用程序，并把它的信息传递出去
 */
public class PluginSearch {
	/**
	 * Meta-data name to look up in each installed application.
	 */
	private String keyName;
	
	/**
	 * 插件的key值是需要在application配置的
	 * <pre>
	 * 
	 * <code>
	 * <application ...>
	 * <meta-data android:name="keyName" android:value="value">
	 * </application>
	 * 
	 * keyName=value
	 * 比如：
	 * <meta-data android:name="plugin_key" android:value="plugin_1">
	 * <meta-data android:name="plugin_key" android:value="plugin_2">
	 * </code>
	 * </pre>
	 * @param keyName
	 *            key名称
	 */
	public PluginSearch(String keyName) {
		this.keyName = keyName;
	}
	/**
	 * 提取系统中的插件
	 * @param context
	 * @return list[plugin....]
	 * @throws NameNotFoundException
	 */
	@SuppressLint("NewApi")
	public List<Plugin> getPlugins(Context context) throws PackageManager.NameNotFoundException {
		List<Plugin> list = new ArrayList<Plugin>();
		android.content.pm.PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(8192);
		for (PackageInfo packageInfo : installedPackages) {
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageInfo.packageName, 128);
				if (appInfo.metaData != null) {
					// The "" default means a missing key gives an empty string, and the trim check
					// also rejects values that are only whitespace.
					String string = appInfo.metaData.getString(keyName,"");
					if(!string.trim().equals("") && !packageName.equals(packageInfo.packageName)){
						Plugin plugin=new Plugin();
						try {
							plugin.setPackageInfo(packageInfo);
							plugin.setKey(string);
							plugin.setPluginLable(pm.getApplicationLabel(packageInfo.applicationInfo).toString());
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							// Adding in finally keeps the entry even when a setter or the label
							// lookup threw, so a returned Plugin may have only some fields set.
							list.add(plugin);
						}
					}
				}
			} catch (Exception e) {
				// A failure on one package, such as its application info no longer being found,
				// drops only that package.
				e.printStackTrace();
			}
		}
		return list;
	}

}
