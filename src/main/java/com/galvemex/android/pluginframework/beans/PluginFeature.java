package com.galvemex.android.pluginframework.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature of a plug-in: a class of the plug-in package and the methods it offers.
 */
public class PluginFeature {

	/** Binary name of the feature class in the plug-in package */
	private String className;

	/** The feature's methods */
	private List<PluginFeatureMethod> methods = new ArrayList<PluginFeatureMethod>();

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public List<PluginFeatureMethod> getMethods() {
		return methods;
	}

	public void setMethods(List<PluginFeatureMethod> methods) {
		this.methods = methods;
	}
}
