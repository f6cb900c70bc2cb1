/*
 * Holds the signed-in user's id and a map of named tokens, and keeps them as Gson JSON under one
 * SharedPreferences key. updateToken and save write the whole object and make it the app's current
 * access, load copies the stored JSON back into this instance, and clear deletes it.
 * valueOf(Header[]) starts from the saved state and layers an HTTP response's Set-Cookie values on
 * top. isValid decides whether the result counts as a logged-in session.
 */
package com.elriren.app.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;
import com.elriren.plugin.access.AccessToken;

import java.util.Hashtable;
import java.util.Map;

import org.apache.http.Header;

public class Access {
	private static final String TAG = Access.class.getSimpleName();

	private String userId = "";
	/**
	 * Keyed by operation name in updateToken and by cookie name in valueOf(Header[]).
	 */
	private Map<String, String> tokens = null;
	private boolean isUpdateReq = false;
	private Language language = AppController.getInstance().getPreference().getLanguage();

	public Access() {
		tokens = new Hashtable<String, String>();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Returns an empty string when no token is stored under the key.
	 */
	public String getToken(String key) {
		String result = "";
		if (tokens.containsKey(key)) {
			result = tokens.get(key);
		}
		return result;
	}

	//Power by Preference
	public Language getLanguage() {
		// Re-reads the preference on each call and writes it back into the field that save
		// serializes.
		return language = AppController.getInstance().getPreference().getLanguage();
	}

	public void setUpdateReq(boolean value) {
		this.isUpdateReq = value;
	}

	public boolean isUpdateReq() {
		return isUpdateReq;
	}

	/**
	 * Replaces any token for the same operation and persists at once, so each call writes the full
	 * object.
	 */
	public void updateToken(AccessToken token) {
		if (tokens.containsKey(token.getOperation())) {
			tokens.remove(token.getOperation());
		}
		tokens.put(token.getOperation(), token.getToken());
		save();
	}

	/**
	 * commit writes synchronously, and the object is then registered with AppController so later
	 * getAccess calls return this instance.
	 */
	public synchronized void save() {
		SharedPreferences prefs = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_ACCESS_TOKEN, Context.MODE_PRIVATE);
		String strData = this.toString();

		Util.log(TAG, "Saving access data");
		prefs.edit().putString("ACCESS_TOKEN", strData).commit();

		AppController.getInstance().setAccess(this);
	}

	/**
	 * Copies values into this instance rather than replacing it, and a blank saved value leaves
	 * every field unchanged.
	 */
	public synchronized void load() {
		String savedValue = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_ACCESS_TOKEN, Context.MODE_PRIVATE).getString("ACCESS_TOKEN",
				"");

		Gson gson = new GsonBuilder().create();
		if (!savedValue.trim().equals("")) {
			Util.log(TAG, "Load access data");
			Access loadToken = gson.fromJson(savedValue, Access.class);

			userId = loadToken.userId;
			tokens = loadToken.tokens;
			language = loadToken.language;
			isUpdateReq = loadToken.isUpdateReq;
		}
	}

	/**
	 * isUpdateReq and language keep their current values.
	 */
	public synchronized void clear() {
		SharedPreferences prefs = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_ACCESS_TOKEN, Context.MODE_PRIVATE);
		prefs.edit().remove("ACCESS_TOKEN").commit();

		this.userId = "";
		this.tokens.clear();
	}

	public static Access valueOf(String gsonString) {
		Access response = null;

		Gson gson = new GsonBuilder().create();
		if (!gsonString.trim().equals("")) {
			response = gson.fromJson(gsonString, Access.class);
		}

		return response;
	}

	/**
	 * Returns null only for a null header array.
	 */
	public static Access valueOf(Header[] headers) {
		Access response = null;
		if (headers != null) {
			response = new Access();
			response.load();
		} else {
			return response;
		}

		for (int i = 0; i < headers.length; i++) {
			if (headers[i].getName().equalsIgnoreCase("SET-COOKIE")) {
				// split drops trailing empty strings, so "USERID=" yields one part and "a=b=c"
				// yields three; both are skipped.
				String[] token = headers[i].getValue().split("=");
				if (token.length == 2) {
					String key = token[0].trim();
					String value = token[1].trim();

					// USERID matches in any case, while token names must start with an uppercase G
					// or P; "GTOKEN=abc" stores abc under GTOKEN, replacing any older value.
					if (key.equalsIgnoreCase("USERID")) {
						response.userId = value;
					} else if (key.startsWith("G") || key.startsWith("P")) {
						if (response.tokens.containsKey(key)) {
							response.tokens.remove(key);
						}
						response.tokens.put(key, value);
					}

				}
			}
			response.language = AppController.getInstance().getAccess().getLanguage();
		}

		// The merged object is not saved here.
		return response;
	}

	@Override
	public String toString() {
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	public boolean isValid() {
		// Needs a non-blank id other than "Guest" plus at least one token; "Guest" with two tokens
		// is invalid.
		boolean valid = !userId.trim().equals("Guest") && !userId.trim().equals("") && tokens.size() != 0 ? true : false;
		Util.log(TAG, "[" + (valid ? "Valid" : "Invalid") + "]");
		return valid;
	}

	public Access fromUserProfile(UserProfile profile) {
		this.userId = profile.getUserId();
		this.isUpdateReq = profile.isUpdateReq();
		return this;
	}
}
