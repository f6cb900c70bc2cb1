package com.galvemex.android.pluginframework.annotation;

/**
 * 插件注解
 *
 */
public @interface PluginFeature {
	
}
