package com.galvemex.android.pluginframework.annotation;

/**
 * 插件功能方法
 *
 */
public @interface PluginMethod {

	String description() default "";

	boolean need_context() default false;
}
