/*
 * Builds a host-side instance from a plugin's descriptor class. It opens the plugin package with
 * its code, loads the class named by the plugin through that package's class loader and
 * instantiates it. It then copies the values of the fields its superclass declares into a new
 * instance of the host class, matching them by name. Both classes need a constructor taking a
 * Context, and reflective constructor failures come back as InstantiationException.
 */
package com.galvemex.android.pluginframework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galvemex.android.pluginframework.beans.Plugin;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * 用于把插件的描述类导入到主程序
 * 
 *
 */
@SuppressLint("NewApi")
public class PluginDescriptor<T> {
	
	private final static String TAG=PluginDescriptor.class.getCanonicalName();
	
	/**
	 * Host-side class to instantiate; its superclass's declared fields decide which values get
	 * copied.
	 */
	private Class<T> clazz;

	public PluginDescriptor(Class<T> clazz) {
		this.clazz=clazz;
	}
	/**
	 * 通过这个方法来获取插件描述类
	 * @param context
	 * @param plugin
	 * @return
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws NameNotFoundException
	 * @throws IllegalArgumentException
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 */
	public T getDescriptor(Context context, Plugin plugin) throws ClassNotFoundException, IllegalAccessException, InstantiationException, PackageManager.NameNotFoundException, IllegalArgumentException, SecurityException, NoSuchFieldException{
		// CONTEXT_INCLUDE_CODE lets this context's class loader load classes from the plugin
		// package, and the next line depends on that.
		Context mPkgCtx = context.createPackageContext(plugin.getPackageInfo().packageName, Context.CONTEXT_IGNORE_SECURITY|Context.CONTEXT_INCLUDE_CODE);
		Class<?> loadClass = mPkgCtx.getClassLoader().loadClass(plugin.getDescriptor());
		T t=null;
		try {
			// Both objects are constructed with the plugin's package context, not with the
			// caller's context.
			Object object = loadClass.getDeclaredConstructor(Context.class).newInstance(mPkgCtx);
			t=clazz.getDeclaredConstructor(Context.class).newInstance(mPkgCtx);
			// 把插件描述类父类中的字段值复制到主程序的描述类
			Field[] declaredFields = clazz.getSuperclass().getDeclaredFields();
			for (Field field : declaredFields) {
				field.setAccessible(true);
				// Fields are matched by name only: a host field with no same-named field in the
				// plugin superclass throws NoSuchFieldException out of the method, and a type
				// mismatch makes set throw IllegalArgumentException.
				Field declaredField = loadClass.getSuperclass().getDeclaredField(field.getName());
				declaredField.setAccessible(true);
				field.set(t, declaredField.get(object));
				Log.d(TAG,declaredField.getName()+" -> "+field.getName()+" = "+declaredField.get(object));
			}
		} catch (NoSuchMethodException e) {
			throw (InstantiationException) new InstantiationException(e.toString()).initCause(e);
		} catch (InvocationTargetException e) {
			// getCause is the exception the constructor itself threw; its text becomes the message
			// and the wrapper is kept as the cause.
			throw (InstantiationException) new InstantiationException(String.valueOf(e.getCause())).initCause(e);
		}
		return t;
	}
}
