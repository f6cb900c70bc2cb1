/*
 * Models a plugin listed by the server and links it to a matching plugin package installed on the
 * device. valueOf builds instances from JSON, then checkHostInstance scans the plugins found by
 * the plugin framework for one whose package name equals packageName and whose key equals appId.
 * On a match it records installed, version, error and a click listener that invokes a plugin
 * feature. The constructor prepares listeners that open the store page, the uninstall screen and
 * the detail activity, all through the activity AppController reports as current.
 * setInstalled(true) reruns the device scan and shows an error dialog when the key does not match.
 */
package com.elriren.app.object;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;

import com.elriren.app.R;
import com.elriren.app.activity.CommonDialog;
import com.elriren.app.activity.PluginDetailActivity;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.galvemex.android.pluginframework.PluginBuilder;
import com.galvemex.android.pluginframework.PluginInvoke;
import com.galvemex.android.pluginframework.PluginSearch;
import com.galvemex.android.pluginframework.beans.PluginFeature;
import com.galvemex.android.pluginframework.beans.PluginFeatureMethod;
import com.galvemex.android.util.Net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class Plugin extends Browsable {
	private int 						id;
	private String 						action 						= "";
	private String 						packageName					= "";
	private String 						title 						= "";
	private String 						iconURL 					= "";
	private Status 						status  					= Status.UNKNOWN;
	private String 						searchId  					= "";
	private String 						appId 						= "";
	/**
	 * Stays null until checkHostInstance finds a matching installed plugin that has at least one
	 * feature method.
	 */
	private OnClickListener 			onActionClickListener 		= null;
	private OnClickListener 			onInstallClickListener 		= null;
	private OnClickListener 			onUninstallClickListener 	= null;
	private OnClickListener 			onItemCiickListener 		= null;
	private boolean						installed					= false;
	private ArrayList<String>			imageURL					= null;
	/**
	 * versionCode of the matching installed package; stays 0 until a match is found.
	 */
	private int							version;
	/**
	 * Holds PLUGIN_OK or PLUGIN_ERROR_KEY; only checkHostInstance changes it, and it keeps its
	 * earlier value when no installed package name matches.
	 */
	private int							error						= PLUGIN_OK;
	
	private static final int PLUGIN_OK			= 0;
	private static final int PLUGIN_ERROR_KEY	= 1;
	
	public Plugin() {
		super();
		imageURL = new ArrayList<String>();
		
		// The listeners read packageName and id when clicked, not when built, so the values
		// valueOf fills in later are the ones used.
		onInstallClickListener = new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + packageName));
				AppController.getInstance().getCurrentActivity().startActivity(intent);
			}
		};

		onUninstallClickListener = new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// ACTION_DELETE with a package: URI asks the system to uninstall that package.
				final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
				AppController.getInstance().getCurrentActivity().startActivity(intent);
			}
		};

		onItemCiickListener = new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(AppController.getInstance().getApplicationContext(), PluginDetailActivity.class);
				intent.putExtra("BROWSE_PLUGIN_ID", id);
				// ACTION_PLUGIN_DEATIL is the request code the current activity will see in onActivityResult for
				// this detail screen.
				AppController.getInstance().getCurrentActivity().startActivityForResult(intent, Const.ACTION_PLUGIN_DEATIL);
			}
		};
	}

	public int getVersion() {
		return this.version;
	}
	
	public boolean IsInstalled() {
		return installed;
	}
	
	/**
	 * Applies the requested state and returns whether it was applied. Marking as not installed
	 * always succeeds. Marking as installed first reruns checkHostInstance on this object and
	 * succeeds only if error ends as PLUGIN_OK. A key mismatch shows an error dialog, and any
	 * exception from the scan is printed; both cases return false.
	 */
	@SuppressLint("NewApi")
	public boolean setInstalled(final boolean installed) {
		boolean result = false;
		final Activity activity = AppController.getInstance().getCurrentActivity();

		if (installed == true) {
			try {
				checkHostInstance(this);

				if (error == PLUGIN_OK) {
					result = true;
				} else if (error == PLUGIN_ERROR_KEY) {
					// The dialog has an empty title, the key error text and a single OK button
					// that only dismisses it.
					final CommonDialog 	commonDialog 	= new CommonDialog(activity, "", activity.getResources().getString(R.string.dialog_error_plugin_key), CommonDialog.Type.DIALOG_ERROR, new String[] {activity.getResources().getString(R.string.button_caption_ok)});
					commonDialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
						@Override
						public void onClick(CommonDialog window, int buttonIndex) {
							window.dismiss();
						}
					});
					commonDialog.show();
				}
			} catch (Exception excpError) {
				excpError.printStackTrace();
			}
		} else {
			result = true;
		}
		
		if (result == true) {
			this.installed = installed;
			return true;
		}
		
		return false;
	}
	
	public int getId() {
		return id;
	}

	public String getDescription() {
		return this.description;
	}

	public String getAction() {
		return this.action;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public String getTitle() {
		return this.title;
	}

	public String getIconURL() {
		return this.iconURL;
	}

	public String getAppId() {
		return this.appId;
	}

	public Status getStatus() {
		return this.status;
	}

	public String getSearchId() {
		return this.searchId;
	}

	public ArrayList<String> getImageURL() {
		return this.imageURL;
	}

	public int getError() {
		return error;
	}

	public OnClickListener getOnActionClickListener() {
		return this.onActionClickListener;
	}

	public OnClickListener getOnInstallClickListener() {
		return this.onInstallClickListener;
	}

	public OnClickListener getOnUninstallClickListener() {
		return this.onUninstallClickListener;
	}

	public OnClickListener getOnItemCiickListener() {
		return onItemCiickListener;
	}

	/**
	 * Returns null when the object has no "id" key. Otherwise it returns a Plugin whose fields are
	 * set only from keys that are present and non-null, with defaults kept for the rest. If a
	 * lookup throws partway, the partly filled Plugin is still returned. Every non-null item is
	 * then checked against the device to set installed, error, version and the action listener.
	 */
	public static Plugin valueOf(final JSONObject jsonObject) {
		Plugin item = null;
		try {
			if (jsonObject.has("id")) {
				item = new Plugin();
				if (!jsonObject.isNull("id")) item.id = jsonObject.getInt("id");
			}
			if (item != null) {
				if (jsonObject.has("PluginPackageNm") && !jsonObject.isNull("PluginPackageNm")) item.packageName = jsonObject.getString("PluginPackageNm").trim();
				if (jsonObject.has("PluginAppId") && !jsonObject.isNull("PluginAppId")) item.appId = jsonObject.getString("PluginAppId").trim();
				// Newlines become <br> before Html.fromHtml, because HTML parsing treats raw
				// newlines as plain whitespace; the plain-text result keeps the line breaks.
				if (jsonObject.has("Description") && !jsonObject.isNull("Description")) item.description = Html.fromHtml(jsonObject.getString("Description").trim().replace("\n", "<br>")).toString();
				if (jsonObject.has("ActionNm") && !jsonObject.isNull("ActionNm")) item.action = Html.fromHtml(jsonObject.getString("ActionNm").trim()).toString();
				if (jsonObject.has("PluginPackageNm") && !jsonObject.isNull("PluginPackageNm")) item.packageName = jsonObject.getString("PluginPackageNm").trim();
				if (jsonObject.has("Name") && !jsonObject.isNull("Name")) item.title = Html.fromHtml(jsonObject.getString("Name").trim()).toString();
				if (jsonObject.has("PluginIconUrl") && !jsonObject.isNull("PluginIconUrl")) item.iconURL = Net.normalizaURL(jsonObject.getString("PluginIconUrl").trim());
				if (jsonObject.has("AppStatus") && !jsonObject.isNull("AppStatus")) item.status = Status.fromInt(jsonObject.getInt("AppStatus"));
				if (jsonObject.has("SearchId") && !jsonObject.isNull("SearchId")) item.searchId = jsonObject.getString("SearchId");
				if (jsonObject.has("PluginAppId") && !jsonObject.isNull("PluginAppId")) item.appId = jsonObject.getString("PluginAppId").trim();
				
				// preview image urls
				for (int i = 1; i <= 3; i++) {
					// Reads PreviewImgUrl1 to PreviewImgUrl3 in order and skips absent or null
					// keys, so imageURL holds at most three entries with no gaps.
					final String iamgeElement = "PreviewImgUrl" + i;
					if (jsonObject.has(iamgeElement) && !jsonObject.isNull(iamgeElement)) item.imageURL.add(Net.normalizaURL(jsonObject.getString(iamgeElement).trim()));
				}
			}
		} catch (Exception excpError) {
			excpError.printStackTrace();
		}
		
		// check plugin installed status
		if (item != null) {
			// Scan failures are printed and do not drop the item.
			try {
				checkHostInstance(item);
			} catch (Exception excpError) {
				excpError.printStackTrace();
			}
		}
		
		return item;
	}

	/**
	 * Entries that are not JSON objects or have no "id" are skipped, so the result can be shorter
	 * than the array; an empty array gives an empty list.
	 */
	public static ArrayList<Plugin> valueOf(final JSONArray jsonArray) {
		final ArrayList<Plugin> items = new ArrayList<Plugin>();
		for(int i = 0; i < jsonArray.length(); i++) {
			try {
				final JSONObject 	jsonItem = jsonArray.getJSONObject(i);
				final Plugin 		item 			= valueOf(jsonItem);
				if (item != null) items.add(item);
			} catch (Exception excpError) {
				excpError.printStackTrace();
			}
		}
		
		return items;
	}
	
	/**
	 * Looks up plugins registered under the key string, builds their full descriptions and
	 * compares each with pluginObject. The first package whose trimmed name equals packageName
	 * ends the search. If its trimmed key also equals appId, the object is marked installed with
	 * PLUGIN_OK and the package's versionCode; otherwise error becomes PLUGIN_ERROR_KEY. With no
	 * matching package nothing changes, and framework exceptions go to the caller.
	 */
	@SuppressLint("NewApi")
	private static void checkHostInstance(final Plugin pluginObject) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException, ClassNotFoundException, IllegalAccessException, Fragment.InstantiationException, IllegalArgumentException, SecurityException, NoSuchFieldException, InstantiationException {
		// Uses the main activity, not the current one, both for the lookup and for invoking the
		// plugin later on click.
		final Activity 		activity 			= AppController.getInstance().getMainActivity();
		final PluginSearch pluginSearch 	= new PluginSearch("com.elriren.plugin.PLUGIN_KEY");
		final List<com.galvemex.android.pluginframework.beans.Plugin> 		filteredPlugins		= pluginSearch.getPlugins(activity);
		final PluginBuilder pluginBuilder		= new PluginBuilder(activity);
		final List<com.galvemex.android.pluginframework.beans.Plugin>		pluginFullInfos		= pluginBuilder.buildPluginsDescrition(filteredPlugins);

		for (final com.galvemex.android.pluginframework.beans.Plugin plugin : pluginFullInfos) {
			if (plugin.getPackageInfo().packageName.trim().equals(pluginObject.getPackageName())) {
				if (plugin.getKey().trim().equals(pluginObject.getAppId())) {
					List<PluginFeature> features = plugin.getFeatures();
					pluginObject.installed 			= true;
					pluginObject.error 				= PLUGIN_OK;
					pluginObject.version 			= plugin.getPackageInfo().versionCode;

					// each feature's first method becomes the action; the last feature wins
					for (final PluginFeature feature : features) {
			            final List<PluginFeatureMethod> methods = feature.getMethods();

			            for (final PluginFeatureMethod method : methods) {
							// Each click builds a new PluginInvoke that calls the captured plugin,
							// feature and method, printing any failure instead of throwing.
							pluginObject.onActionClickListener = new OnClickListener() {
								@Override
								public void onClick(View v) {
									PluginInvoke pi = new PluginInvoke(activity);
									try {
										pi.invoke(plugin, feature, method);
									}
									catch(Exception excpError) {
										excpError.printStackTrace();
									}
								}
							};
							break;
			            }
					}
				} else {
					pluginObject.error = PLUGIN_ERROR_KEY;
				}
				// Stops at the first package-name match whether or not its key matched, so a later
				// package with the same name is never checked.
				break;
	        }
		}
	}

}
