package com.galvemex.android.pluginframework.annotation;

/**
 * 描述类注解
 *
 */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface PluginDescriptor {
	
}
