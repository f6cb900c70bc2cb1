/*
 * Runtime-retained marker for a plugin method, with a description and a context flag.
 */
package com.galvemex.android.pluginframework.annotation;

/**
 * 插件功能方法
 *
 */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface PluginMethod {

	String description() default "";

	boolean need_context() default false;
}
