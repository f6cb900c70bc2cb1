/*
 * Base activity for plugin screens. On creation it locks portrait, registers itself as the
 * PluginInstance listener and binds the shared service. Once connected, it applies the service's
 * language to its resources and calls the onDrawView hook that subclasses override. A static field
 * keeps the newest instance for getInstance, which PluginInstance.finish reaches by reflection.
 * onDestroy lets PluginInstance tear everything down when the launcher activity closes.
 */
package com.elriren.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvemex.android.graphy.CalligraphyContextWrapper;

import java.util.Locale;

public class PluginActivity extends Activity implements PluginInstanceActionListener{
	
	private String name = getClass().getSimpleName();
	private static Activity activity = null;
	public String getName() {
		return name;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState )
	{		
		activity = this;
		super.onCreate( savedInstanceState );
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    // Replaces any earlier listener, so connection events go to the newest activity.
	    PluginInstance.getInstance().setActionListener(this);
		PluginInstance.getInstance().doBind(this);
	}
	
	public static PluginActivity getInstance() {
		PluginActivity result = null;
		
		if(activity != null) {
			result = (PluginActivity) activity;
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PluginInstance.getInstance().doUnbind(this);
		// Clears the static field only if it still points here, so a newer activity's reference
		// survives this one being destroyed.
		if (activity == this) {
			activity = null;
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
	    // Wraps the base context so the default font set through PluginInstance.setFont applies to
	    // this activity's views.
	    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}
	
	protected void onDrawView() {}
	
	@Override
	public void onConnected(PluginInstance instance) {
		try {
			// Any exception here, such as from the service call, is printed and onDrawView is
			// skipped.
			Locale locale = new Locale( PluginInstance.getInstance().getPluginService().getLanguage() );
            if (locale != null) {
		        Configuration config = new Configuration();
		        config.locale = locale;
		        getResources().updateConfiguration( config, getBaseContext().getResources().getDisplayMetrics() );
            }
            
            onDrawView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisconnected(PluginInstance instance) {
		
	}
}
