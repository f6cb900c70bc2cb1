package com.galvemex.android.pluginframework;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galvemex.android.pluginframework.beans.Plugin;
import com.galvemex.android.pluginframework.beans.PluginFeature;
import com.galvemex.android.pluginframework.beans.PluginFeatureMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Runs a feature method of a plug-in read by PluginBuilder.
 */
public class PluginInvoke {

	private Context context;

	public PluginInvoke(Context context) {
		this.context = context;
	}

	/**
	 * Loads the feature class from the plug-in package and calls the method on a new instance (on
	 * the class when the method is static). A method that requires a context is given the plug-in
	 * package's context, as PluginDescriptor gives it to descriptors.
	 */
	public void invoke(Plugin plugin, PluginFeature feature, PluginFeatureMethod method) throws PackageManager.NameNotFoundException, ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {
		Context pluginContext = context.createPackageContext(plugin.getPackageInfo().packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		Class<?> featureClass = pluginContext.getClassLoader().loadClass(feature.getClassName());
		Method target = method.isRequireContext()
				? featureClass.getMethod(method.getMethodName(), Context.class)
				: featureClass.getMethod(method.getMethodName());
		Object instance = Modifier.isStatic(target.getModifiers()) ? null : featureClass.getDeclaredConstructor().newInstance();
		if (method.isRequireContext()) {
			target.invoke(instance, pluginContext);
		} else {
			target.invoke(instance);
		}
	}
}
