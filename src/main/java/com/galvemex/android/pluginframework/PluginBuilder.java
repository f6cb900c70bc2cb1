package com.galvemex.android.pluginframework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galvemex.android.pluginframework.annotation.PluginMethod;
import com.galvemex.android.pluginframework.beans.Plugin;
import com.galvemex.android.pluginframework.beans.PluginFeature;
import com.galvemex.android.pluginframework.beans.PluginFeatureMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the descriptor and the features of the plug-ins that PluginSearch found.
 * <pre>
 * A plug-in names its descriptor class in the application meta-data:
 * &lt;meta-data android:name="com.galvemex.android.pluginframework.DESCRIPTOR" android:value="com.example.MyDescriptor"/&gt;
 *
 * &#64;PluginDescriptor
 * public class MyDescriptor {
 *     &#64;PluginFeature
 *     public static class Open {
 *         &#64;PluginMethod(description = "Open", need_context = true)
 *         public void open(Context context) { ... }
 *     }
 * }
 * </pre>
 * The public static member classes of the descriptor that carry PluginFeature are the features, and
 * their public methods that carry PluginMethod are the feature methods; both are listed by name.
 * The classes are loaded from the plug-in package, so the annotations are looked up through its
 * class loader.
 */
public class PluginBuilder {

	public static final String DESCRIPTOR_KEY = "com.galvemex.android.pluginframework.DESCRIPTOR";

	private static final String TAG = PluginBuilder.class.getSimpleName();

	private Context context;

	public PluginBuilder(Context context) {
		this.context = context;
	}

	/**
	 * Fills in each plug-in's descriptor name and features and returns them in a new list. A
	 * plug-in that names no descriptor, or whose descriptor lacks PluginDescriptor, keeps an empty
	 * feature list.
	 */
	public List<Plugin> buildPluginsDescrition(List<Plugin> plugins) throws PackageManager.NameNotFoundException, ClassNotFoundException, IllegalAccessException {
		List<Plugin> list = new ArrayList<Plugin>();
		for (Plugin plugin : plugins) {
			String packageName = plugin.getPackageInfo().packageName;
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			String descriptor = appInfo.metaData == null ? "" : appInfo.metaData.getString(DESCRIPTOR_KEY, "").trim();
			List<PluginFeature> features = new ArrayList<PluginFeature>();
			if (!descriptor.equals("")) {
				ClassLoader loader = context.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader();
				Class<?> descriptorClass = loader.loadClass(descriptor);
				if (descriptorClass.isAnnotationPresent(annotation(loader, com.galvemex.android.pluginframework.annotation.PluginDescriptor.class))) {
					features = readFeatures(descriptorClass, loader);
				} else {
					Log.w(TAG, descriptor + " has no @PluginDescriptor");
				}
			}
			plugin.setDescriptor(descriptor);
			plugin.setFeatures(features);
			list.add(plugin);
		}
		return list;
	}

	private List<PluginFeature> readFeatures(Class<?> descriptorClass, ClassLoader loader) throws ClassNotFoundException, IllegalAccessException {
		Class<? extends Annotation> featureType = annotation(loader, com.galvemex.android.pluginframework.annotation.PluginFeature.class);
		Class<? extends Annotation> methodType = annotation(loader, PluginMethod.class);
		List<PluginFeature> features = new ArrayList<PluginFeature>();
		Class<?>[] classes = descriptorClass.getClasses();
		Arrays.sort(classes, new Comparator<Class<?>>() {
			@Override
			public int compare(Class<?> a, Class<?> b) {
				return a.getName().compareTo(b.getName());
			}
		});
		for (Class<?> featureClass : classes) {
			if (!featureClass.isAnnotationPresent(featureType)) {
				continue;
			}
			Method[] methods = featureClass.getMethods();
			Arrays.sort(methods, new Comparator<Member>() {
				@Override
				public int compare(Member a, Member b) {
					return a.getName().compareTo(b.getName());
				}
			});
			List<PluginFeatureMethod> featureMethods = new ArrayList<PluginFeatureMethod>();
			for (Method method : methods) {
				Annotation pluginMethod = method.getAnnotation(methodType);
				if (pluginMethod != null) {
					PluginFeatureMethod featureMethod = new PluginFeatureMethod();
					featureMethod.setMethodName(method.getName());
					featureMethod.setDescription((String) element(pluginMethod, "description"));
					featureMethod.setRequireContext((Boolean) element(pluginMethod, "need_context"));
					featureMethods.add(featureMethod);
				}
			}
			PluginFeature feature = new PluginFeature();
			feature.setClassName(featureClass.getName());
			feature.setMethods(featureMethods);
			features.add(feature);
		}
		return features;
	}

	/** The annotation type as the plug-in's class loader has it. */
	private static Class<? extends Annotation> annotation(ClassLoader loader, Class<? extends Annotation> type) throws ClassNotFoundException {
		return loader.loadClass(type.getName()).asSubclass(Annotation.class);
	}

	/** The value of an annotation element, read by name since the type may be the plug-in's. */
	private static Object element(Annotation annotation, String name) throws IllegalAccessException {
		try {
			return annotation.annotationType().getMethod(name).invoke(annotation);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
