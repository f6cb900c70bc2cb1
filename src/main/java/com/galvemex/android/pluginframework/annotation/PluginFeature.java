package com.galvemex.android.pluginframework.annotation;

/**
 * 插件注解
 *
 */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface PluginFeature {
	
}
