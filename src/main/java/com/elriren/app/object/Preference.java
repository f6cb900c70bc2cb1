/*
 * Reads and writes user settings and three histories (logins, public searches and private
 * searches) in the OFFLINE_DATA_PREFERENCE shared preferences. Each getter re-reads storage and
 * refreshes its cached field, and each setter commits first and then updates the field. A history
 * is stored as numbered keys starting at 1 plus a SIZE key. Its in-memory list is loaded when the
 * object is built, and the add and clear methods keep that list and the keys in step.
 */
package com.elriren.app.object;

import android.content.SharedPreferences;

import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;

import java.util.ArrayList;
import java.util.List;

public class Preference {
	
	/**
	 * These defaults are overwritten by the matching getter, which always reads storage and
	 * applies its own fallback.
	 */
	private Language language = Language.UNKNOWN;	
	private boolean notificationVibrate = true;	
	private boolean notificationLight = true;	
	private boolean notificationSound = true;
	private LocationSelection locationSelection = LocationSelection.UNKNOWN;

	/**
	 * Filled once at construction by field initializers; getLoginHistory returns a fresh list from
	 * storage and does not update this field.
	 */
	private List<String> loginHistory = getLoginHistory();	
	private List<String> publicSearchHistory = getPublicSearchHistory();
	private List<String> privateSearchHistory = getPrivateSearchHistory();
	
	public List<String> getLoginHistory() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		// Keys run from 1 to SIZE, so with a SIZE of 2 the entries are REFERENCE_LOGIN_HISTORY_1
		// and REFERENCE_LOGIN_HISTORY_2.
		int size = preference.getInt("REFERENCE_LOGIN_HISTORY_SIZE", 0);
		List<String> data = new ArrayList<String>(size);
		for (int i = 1; i <= size; i ++) {
			// A missing numbered key adds a null entry rather than shrinking the list.
			data.add(preference.getString("REFERENCE_LOGIN_HISTORY_" + i, null));
		}
		return data;
	}
	
	/**
	 * Returns the empty string when no login has been picked or after clearLoginHistory.
	 */
	public String getLastPickedLogin() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		return preference.getString("REFERENCE_LOGIN_HISTORY_SELECTED", "");
	}
	
	public void addLoginHistory(String history) {
		boolean isFound = false;
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();
		// history must be non-null because it is trimmed; the comparison trims both sides, so "bob
		// " matches a stored "bob".
		for (int i = 0; i < loginHistory.size(); i ++) {
			if (history.trim().equals(loginHistory.get(i).trim())) {
				isFound = true;
				break;
			}
		}
		// The selected login is updated even for a duplicate, and it stores the untrimmed value
		// passed in.
		editor.putString("REFERENCE_LOGIN_HISTORY_SELECTED", history);
		if (!isFound) {
			loginHistory.add(history);			
			// After the add, the list size equals the next 1-based key: with 2 stored entries, the
			// new one goes to key _3 and SIZE becomes 3.
			editor.putString("REFERENCE_LOGIN_HISTORY_" + loginHistory.size(), history);
			editor.putInt("REFERENCE_LOGIN_HISTORY_SIZE", loginHistory.size());			
		}		
		editor.commit();		
	}
	
	/**
	 * Same numbered-key layout as the login history, under the REFERENCE_PUBLIC_SEARCH_HISTORY_
	 * prefix.
	 */
	public List<String> getPublicSearchHistory() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		int size = preference.getInt("REFERENCE_PUBLIC_SEARCH_HISTORY_SIZE", 0);
		List<String> data = new ArrayList<String>(size);
		for (int i = 1; i <= size; i ++) {
			data.add(preference.getString("REFERENCE_PUBLIC_SEARCH_HISTORY_" + i, null));
		}
		return data;
	}
	
	public void addPublicSaerchHistory(String history) {
		boolean isFound = false;
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();
		
		// Only the exact empty string is skipped; a value of " " is not equal to "" and is stored.
		// The commit still runs with no changes.
		if (!history.equals("")) {
			for (int i = 0; i < publicSearchHistory.size(); i ++) {
				if (history.trim().equals(publicSearchHistory.get(i).trim())) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				publicSearchHistory.add(history);			
				editor.putString("REFERENCE_PUBLIC_SEARCH_HISTORY_" + publicSearchHistory.size(), history);
				editor.putInt("REFERENCE_PUBLIC_SEARCH_HISTORY_SIZE", publicSearchHistory.size());			
			}
		}		
		editor.commit();		
	}
	
	/**
	 * Same numbered-key layout as the login history, under the REFERENCE_PRIVATE_SEARCH_HISTORY_
	 * prefix.
	 */
	public List<String> getPrivateSearchHistory() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		int size = preference.getInt("REFERENCE_PRIVATE_SEARCH_HISTORY_SIZE", 0);
		List<String> data = new ArrayList<String>(size);
		for (int i = 1; i <= size; i ++) {
			data.add(preference.getString("REFERENCE_PRIVATE_SEARCH_HISTORY_" + i, null));
		}
		return data;
	}
	
	public void addPrivateSaerchHistory(String history) {
		boolean isFound = false;
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();		
		
		// Same rules as addPublicSaerchHistory: empty input is ignored and duplicates are matched
		// after trimming.
		if (!history.equals("")) {
			for (int i = 0; i < privateSearchHistory.size(); i ++) {
				if (history.trim().equals(privateSearchHistory.get(i).trim())) {
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				privateSearchHistory.add(history);			
				editor.putString("REFERENCE_PRIVATE_SEARCH_HISTORY_" + privateSearchHistory.size(), history);
				editor.putInt("REFERENCE_PRIVATE_SEARCH_HISTORY_SIZE", privateSearchHistory.size());			
			}			
		}
		editor.commit();		
	}
	
	public Language getLanguage() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		// When no language is stored, the default comes from the device locale through
		// Language.fromLocale, and its int code is converted back with fromInt.
		language = Language.fromInt(preference.getInt("REFERENCE_LANGUAGE", Language.fromLocale(AppController.getInstance().getResources().getConfiguration().locale).valueOf()));
		return language;
	}
	
	public void setLangauge(Language language) {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();
		// Stored as the enum's int code, which getLanguage decodes with Language.fromInt.
		editor.putInt("REFERENCE_LANGUAGE", language.valueOf());
		editor.commit();
		this.language = language;
	}
	
	public void setNotificationVibrate(boolean notificationVibrate) {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("REFERENCE_NOTIFICATION_VIBRATE", notificationVibrate);
		editor.commit();
		this.notificationVibrate = notificationVibrate;
	}

	public boolean isNotificationVibrate() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		// Defaults to true when never set; the light and sound flags follow the same rule.
		notificationVibrate = preference.getBoolean("REFERENCE_NOTIFICATION_VIBRATE", true);
		return notificationVibrate;
	}

	public void setNotificationLight(boolean notificationLight) {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("REFERENCE_NOTIFICATION_LIGHT", notificationLight);
		editor.commit();
		this.notificationLight = notificationLight;
	}

	public boolean isNotificationLight() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		notificationLight = preference.getBoolean("REFERENCE_NOTIFICATION_LIGHT", true);
		return notificationLight;
	}
	
	public void setNotificationSound(boolean notificationSound) {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean("REFERENCE_NOTIFICATION_SOUND", notificationSound);
		editor.commit();
		this.notificationSound = notificationSound;
	}

	public boolean isNotificationSound() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		notificationSound = preference.getBoolean("REFERENCE_NOTIFICATION_SOUND", true);
		return notificationSound;
	}
	
	public void setLocationSelection(LocationSelection locationSelection) {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("REFERENCE_LOCATION", locationSelection.valueOf());
		editor.commit();
		this.locationSelection = locationSelection;
	}
	
	public LocationSelection getLocationSelection() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		// When nothing is stored, the default is LocationSelection.PROVIDER, not the UNKNOWN value
		// the field starts with.
		locationSelection = LocationSelection.fromInt(preference.getInt("REFERENCE_LOCATION", LocationSelection.PROVIDER.valueOf())); 
		return locationSelection;
	}
	
	/**
	 * Removes keys 1 through the stored SIZE. Entries stored beyond SIZE would remain, and the
	 * in-memory loginHistory list is cleared as well.
	 */
	public void clearLoginHistory() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();		
		// The key count comes from the stored SIZE, not from loginHistory.size().
		int size = preference.getInt("REFERENCE_LOGIN_HISTORY_SIZE", 0);
		for (int i = 1; i <= size; i ++) {
			editor.remove("REFERENCE_LOGIN_HISTORY_" + i);
		}
		editor.remove("REFERENCE_LOGIN_HISTORY_SIZE");
		// Also forgets the last picked login, so getLastPickedLogin returns "" afterwards.
		editor.remove("REFERENCE_LOGIN_HISTORY_SELECTED");
		editor.commit();
		loginHistory.clear();
	}
	
	public void clearPublicSearchHistory() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();
		// Removes keys 1 through the stored SIZE and then SIZE itself; there is no selected-entry
		// key to clear for searches.
		int size = preference.getInt("REFERENCE_PUBLIC_SEARCH_HISTORY_SIZE", 0);
		for (int i = 1; i <= size; i ++) {
			editor.remove("REFERENCE_PUBLIC_SEARCH_HISTORY_" + i);
		}
		editor.remove("REFERENCE_PUBLIC_SEARCH_HISTORY_SIZE");
		editor.commit();
		publicSearchHistory.clear();
	}
	
	public void clearPrivateSearchHistory() {
		SharedPreferences preference = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PREFERENCE, 0);
		SharedPreferences.Editor editor = preference.edit();		
		int size = preference.getInt("REFERENCE_PRIVATE_SEARCH_HISTORY_SIZE", 0);
		for (int i = 1; i <= size; i ++) {
			editor.remove("REFERENCE_PRIVATE_SEARCH_HISTORY_" + i);
		}
		editor.remove("REFERENCE_PRIVATE_SEARCH_HISTORY_SIZE");
		editor.commit();
		// Clears the in-memory list too, so the next addPrivateSaerchHistory starts again at key
		// _1.
		privateSearchHistory.clear();
	}
}
