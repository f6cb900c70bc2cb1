package com.elriren.plugin.example;

import android.content.Context;
import android.content.Intent;

import com.galvemex.android.pluginframework.annotation.PluginDescriptor;
import com.galvemex.android.pluginframework.annotation.PluginFeature;
import com.galvemex.android.pluginframework.annotation.PluginMethod;

/**
 * The example plug-in's descriptor. The plug-in's manifest names it, with its key:
 * <pre>
 * &lt;application android:name="com.elriren.plugin.PluginInstance" ...&gt;
 *     &lt;meta-data android:name="com.elriren.plugin.PLUGIN_KEY" android:value="EXAMPLE-PLUGIN"/&gt;
 *     &lt;meta-data android:name="com.galvemex.android.pluginframework.DESCRIPTOR" android:value="com.elriren.plugin.example.ExampleDescriptor"/&gt;
 *     &lt;meta-data android:name="com.elriren.plugin.LAUNCHER" android:value="com.elriren.plugin.example.ExampleActivity"/&gt;
 *     &lt;activity android:name=".ExampleActivity" android:exported="true"/&gt;
 * &lt;/application&gt;
 * </pre>
 * The app runs the first method of the feature when the user opens the plug-in.
 */
@PluginDescriptor
public class ExampleDescriptor {

    @PluginFeature
    public static class Open {

        /** Opens the plug-in's screen; the context is the plug-in package's. */
        @PluginMethod(description = "Open", need_context = true)
        public void open(Context context) {
            Intent intent = new Intent(context, ExampleActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
