package com.galvemex.android.pluginframework.annotation;

/**
 * 描述类注解
 *
 */
public @interface PluginDescriptor {
	
}
