package com.elriren.app.plugins;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elriren.app.JobTest;
import com.elriren.app.R;
import com.elriren.app.activity.MainActivity;
import com.elriren.app.host.Host;
import com.elriren.app.service.PluginService;
import com.elriren.plugin.IPluginService;
import com.elriren.plugin.example.ExampleDescriptor;
import com.galvemex.android.pluginframework.PluginBuilder;

/**
 * The host's part for the plug-in jobs: plug-in packages installed and removed as Android's package
 * manager does (the package, then its broadcast), the Discover tab, and binding to the app's
 * PluginService as a plug-in app does.
 */
public abstract class PluginJobTest extends JobTest {
    protected static final String EXAMPLE = "com.elriren.plugin.example";
    protected static final String SERVICE = "com.elriren.app.service.PluginService";

    /** Installs the example plug-in under that key, and tells the app's receivers. */
    protected void install(String key) {
        PackageInfo info = new PackageInfo();
        info.packageName = EXAMPLE;
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = EXAMPLE;
        info.applicationInfo.nonLocalizedLabel = "Example plug-in";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.elriren.plugin.PLUGIN_KEY", key);
        info.applicationInfo.metaData.putString(PluginBuilder.DESCRIPTOR_KEY, ExampleDescriptor.class.getName());
        shadowOf(Host.app().getPackageManager()).installPackage(info);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + EXAMPLE)));
        Host.follow();
    }

    /** Removes the example plug-in, and tells the app's receivers. */
    protected void uninstall() {
        shadowOf(Host.app().getPackageManager()).removePackage(EXAMPLE);
        Host.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + EXAMPLE)));
        Host.follow();
    }

    /** Taps the Discover tab of the main screen and waits for its list. */
    protected Activity discover() {
        ((MainActivity) Host.top()).getSupportActionBar().getTabAt(1).select();
        return Host.follow();
    }

    /** The row of the plug-in list showing that title. */
    protected View row(String title) {
        return row(view(R.id.list_plugins), title);
    }

    /** The titles of the plug-in list's rows, in order. */
    protected String titles() {
        ListView list = view(R.id.list_plugins);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.plugin_item_title);
            titles.append(titles.length() == 0 ? "" : ", ").append(text.getText());
        }
        return titles.toString();
    }

    /**
     * Android's part of binding: a plug-in's bindService for the app's exported PluginService
     * gets the binder that the running service returns.
     */
    protected void offerPluginService() {
        Host.runServices();
        PluginService service = Host.service(PluginService.class);
        assertNotNull("PluginService is not running", service);
        ComponentName name = new ComponentName(Host.app().getPackageName(), SERVICE);
        shadowOf(Host.app()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
    }

    /** Binds to the app's PluginService the way a plug-in app does: an explicit intent for it. */
    protected IPluginService bindPluginService() {
        offerPluginService();
        final IPluginService[] bound = new IPluginService[1];
        Host.app().bindService(new Intent().setClassName("com.elriren.app", SERVICE), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = IPluginService.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Host.waitFor("the binding to PluginService", () -> bound[0] != null);
        return bound[0];
    }
}
