/*
 * Mutable bean holding a plugin method's name, whether it needs a context, and its description.
 * The fields stay null or false until set, and the setters store values as given without checks.
 */
package com.galvemex.android.pluginframework.beans;

/**
 * 插件功能方法的信息
 *
 */
public class PluginFeatureMethod {

	/**方法名称*/
	private String methodName;
	
	/**是否需要环境变量*/
	private boolean requireContext;
	
	/**描述*/
	private String description;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public boolean isRequireContext() {
		return requireContext;
	}

	public void setRequireContext(boolean requireContext) {
		this.requireContext = requireContext;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
