/*
 * The Application object that every plugin screen shares. It keeps a static reference to itself,
 * binds to a plugin service in another package and passes connection events to one registered
 * listener. It also owns the Volley queues for API and image requests. onCreate captures the JVM
 * proxy settings and finds the launcher class name in package meta-data; doUnbind and finish use
 * that name to tear down the binding, cancel queued requests and end the process. getTypeface
 * returns null until setFont is given a font file.
 */
package com.elriren.plugin;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.IBinder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galvemex.android.graphy.CalligraphyConfig;
import com.galvemex.android.util.LruBitmapCache;

import java.lang.reflect.Method;
import java.util.List;

public class PluginInstance extends Application {
    private static final String TAG = PluginInstance.class.getSimpleName();

    private static PluginInstance instance = null;
    private RequestQueue requestQueue;
    private RequestQueue imageQueue;
    private ImageLoader imageLoader;
    private IPluginService pluginService = null;
    private Intent serviceIntent = null;
    private PluginConnection pluginConnection = null;
    private PluginInstanceActionListener actionListener = null;
    /**
     * Fully qualified class name of the launcher activity, filled in onCreate; blank means none
     * was found.
     */
    private String luncher = "";
    private String proxyHost = "";
    private String proxyPort = "";
    /**
     * Timeout in milliseconds for requests added through addToRequestQueue.
     */
    private int apiRequestTimeOut = 5000;
    private Typeface typeface = null;
    private String font = null;
    
    public void setActionListener(PluginInstanceActionListener actionListener) {
    	this.actionListener = actionListener;
    }
    
    public PluginInstanceActionListener getActionListener() {
    	return actionListener;
    }
    
    public void setJsonRequestTimeOut(int timeout) {
    	apiRequestTimeOut = timeout;
    }

    public void doBind(Context context) {
    	// The first call builds the intent and binds. Later calls skip binding and report
    	// onConnected straight away to the current listener, whether or not the service has
    	// connected yet.
    	if(serviceIntent == null) {
        	serviceIntent = new Intent().setClassName("com.elriren.app", "com.elriren.app.service.PluginService");
	        bindService(serviceIntent, pluginConnection, Context.BIND_AUTO_CREATE);
    	} else {
    		if( actionListener != null) {
    			actionListener.onConnected(instance);
    		}
    	}
    }
    
    public void doUnbind(Context context) {
    	// Only a context whose class name equals luncher triggers teardown; for any other context
    	// this does nothing. The steps run in order: unbind, stop the service, cancel both queues,
    	// then end the process.
    	if( luncher.trim().equals( context.getClass().getName() ) ) {
	    	if(pluginConnection != null && pluginService != null) {
	    		unbindService(pluginConnection);
	    		pluginService = null;
	    	}
	    	
	    	if(serviceIntent != null) {
	    		stopService(serviceIntent);
	    		serviceIntent = null;
	    	}
	    	cancelPendingQueueRequests();
	    	cancelPendingImageRequests();
	    	System.exit(0);
    	}
    }
    
    @Override
    @SuppressLint("NewApi")
	public void onCreate() {
    	// Read once at startup; setProxy later writes the formatted values back into these same
    	// properties.
    	String tempProxyHost = System.getProperty("http.proxyHost");
    	String tempProxyPort = System.getProperty("http.proxyPort");

    	super.onCreate();
    			
		if(tempProxyHost != null && tempProxyPort != null)
		{
			if(tempProxyHost.equals("") == false && tempProxyPort.equals("") == false)
			{
				String temp = "";
				try
				{
					// Each dotted part is zero-padded to three digits, e.g. parts 7 and 12 become
					// "007." and "012.", and the trailing dot is then dropped. A non-numeric part
					// falls back to the raw host.
					for(String token : tempProxyHost.split("\\."))
					{
						temp += String.format("%03d", Integer.parseInt(token)) + ".";
					}
					proxyHost = temp.substring(0, temp.length() -1);
				}
				catch(NumberFormatException ex)
				{
					// a host name is kept as it is
					proxyHost = tempProxyHost;
				}
				proxyPort = tempProxyPort;
			}
		}

        // Keeps the first Application object as the static instance returned by getInstance.
        if( instance == null ) {
            instance = this;
        }
        pluginConnection = new PluginConnection();
    	PackageManager pkgManager = instance.getPackageManager();
        String pkgName = instance.getPackageName();
        
        // Scans installed packages for a LAUNCHER meta-data entry. The loop stops at this app's
        // own package when its value is non-empty; otherwise luncher ends with whatever the last
        // package with meta-data held. Lookup errors for a package are printed and that package is
        // skipped.
        List<PackageInfo> pkgs = pkgManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for(PackageInfo pkg : pkgs) {
        	try
        	{
	            ApplicationInfo appInfo = pkgManager.getApplicationInfo(pkg.packageName, PackageManager.GET_META_DATA);
	            if(appInfo.metaData != null)
	            {
		            luncher = appInfo.metaData.getString("com.elriren.plugin.LAUNCHER", "");
		            if(luncher.trim().equals("") == false)
		            {
		            	if(pkgName.equals(pkg.packageName))
						{
							break;
						}
		            }
	            }
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
	}

    public void setFont( String fontFile ) {
    	font = fontFile;
    	
    	if(font != null) {
    		// Sets the default font for the context wrapper used by PluginActivity and loads the
    		// same asset as a Typeface for CommonDialog buttons; a null file leaves the previous
    		// typeface in place.
    		CalligraphyConfig.initDefault( font );
    		typeface = Typeface.createFromAsset( getAssets(), font );
    	}
    }
    
    public Typeface getTypeface() {
    	return typeface;
    }
    
    public static synchronized PluginInstance getInstance() {
        return instance;
    }
    
    /**
     * Null until PluginConnection connects, and null again after a disconnect or doUnbind.
     */
    public synchronized IPluginService getPluginService() throws InterruptedException {
    	return pluginService;
    }
    
    public String getName() {
    	return TAG;
    }
    
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    private RequestQueue getImageQueue() {
        if (imageQueue == null) {
            imageQueue = Volley.newRequestQueue(getApplicationContext());
            imageQueue.start();
        }
        return imageQueue;
    }

    public ImageLoader getImageLoader() {
        // Also creates the general request queue if it is missing; images go through their own
        // separate queue.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.getImageQueue(), new LruBitmapCache());
        }
        return this.imageLoader;
    }

    private void setProxy() {
    	// Sets JVM-wide properties before every request, so it affects all HTTP in the process.
    	System.setProperty("http.proxyHost", proxyHost);
		System.setProperty("http.proxyPort", proxyPort);
    }

    public <T> void addToRequestQueue(Request<T> req) {
    	setProxy();
    	// Allows one retry with multiplier 1.0: at the default 5000 ms, the first attempt waits
    	// 5000 ms and the retry 10000 ms.
    	req.setRetryPolicy(new DefaultRetryPolicy(apiRequestTimeOut, 1, 1.0f)); //server timeout
        req.setTag(TAG); //cancel by tag
        getRequestQueue().add(req);
    }

    /**
     * Cancels every request tagged with TAG; a queue that was never created is left alone.
     */
    public void cancelPendingQueueRequests() {
        if (requestQueue != null) {
            requestQueue.cancelAll(TAG);
        }
    }

    public void cancelPendingImageRequests() {
        if (imageQueue != null) {
            imageQueue.cancelAll(TAG);
        }
    }
    
    /**
     * Finds the launcher class by name, calls its static getInstance by reflection and finishes
     * the returned PluginActivity. Any failure is printed, and the process exits either way.
     */
    public void finish()
    {
    	if(luncher.trim().equals("") == false)
        {
	        try
	        {
	        	Class<?> c = Class.forName(luncher);
	            Method m = c.getMethod("getInstance");
	            Object activity = m.invoke(null);
	            if(activity != null)
	            {
	            	((PluginActivity)activity).finish();
	            }
	        }
	        catch(Exception ex)
	        {
	        	ex.printStackTrace();
	        }	        	
        }

        System.exit(0);
    }
    
    /**
     * On connect it wraps the binder as IPluginService before telling the listener. On disconnect
     * it tells the listener first and only then clears the reference.
     */
    class PluginConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className, IBinder boundService) {
            pluginService = IPluginService.Stub.asInterface(boundService);

            if(actionListener != null) {
            	actionListener.onConnected( instance );
            }
        }

        public void onServiceDisconnected( ComponentName className ) {
        	if(actionListener != null) {
        		actionListener.onDisconnected( instance );
        	}
        	pluginService = null;
        }
    }
    
}
