package com.galvemex.android.pluginframework.beans;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A plug-in found on the device: PluginSearch fills the package, key and label, PluginBuilder the
 * descriptor and the features.
 */
public class Plugin {

	/** The plug-in's package */
	private PackageInfo packageInfo;

	/** Value of the search key in the plug-in's meta-data */
	private String key;

	/** The application label */
	private String pluginLable;

	/** Fully-qualified name of the descriptor class, "" when the plug-in names none */
	private String descriptor = "";

	/** Features read from the descriptor class */
	private List<PluginFeature> features = new ArrayList<PluginFeature>();

	public PackageInfo getPackageInfo() {
		return packageInfo;
	}

	public void setPackageInfo(PackageInfo packageInfo) {
		this.packageInfo = packageInfo;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPluginLable() {
		return pluginLable;
	}

	public void setPluginLable(String pluginLable) {
		this.pluginLable = pluginLable;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(String descriptor) {
		this.descriptor = descriptor;
	}

	public List<PluginFeature> getFeatures() {
		return features;
	}

	public void setFeatures(List<PluginFeature> features) {
		this.features = features;
	}
}
