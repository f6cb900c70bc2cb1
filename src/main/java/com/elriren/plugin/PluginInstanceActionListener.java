/*
 * Callbacks PluginInstance sends when the plugin service binds or drops.
 */
package com.elriren.plugin;

public interface PluginInstanceActionListener {
	public void onConnected(PluginInstance instance);
	public void onDisconnected(PluginInstance instance);
}
