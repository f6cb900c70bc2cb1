/*
 * Item parsed from JSON, holding an id, name, image URL, status and language. The single-object
 * valueOf reads each key only when it is present and not null, so absent keys keep their defaults.
 * The array form collects every non-null item and prints and skips elements that fail.
 */
package com.elriren.app.object;

import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildboardItem extends Browsable {

	/**
	 * Private Members
	 */
	private String id = "";
	/**
	 * Shadows Browsable's private name, so getName here returns the parsed value instead of the
	 * class name.
	 */
	private String name = "";
	private String imageURL = "";
	private Status status = Status.UNKNOWN;
	private Language lang;

	/**
	 * Constructor
	 */
	public BuildboardItem() {
		super();
	}
	
	/**
	 * Getters
	 */
	public String getId() {
		return this.id;
	}
	@Override
	public String getName() {
		return this.name;
	}
	public String getImageURL() {
		return this.imageURL;
	}
	public Status getStatus() {
		return this.status;
	}
	public Language getLanguage() {
		return this.lang;
	}

	public static BuildboardItem valueOf(JSONObject jsonObject) {
		BuildboardItem item = null;
		try {
			// Without "Id" the result is null; an exception is printed, and whatever item was
			// built so far is returned.
			if (jsonObject.has("Id")) {
				item = new BuildboardItem();
				if (!jsonObject.isNull("Id")) {
					item.id = jsonObject.getString("Id");
				}
			}
			if (jsonObject.has("Name") && !jsonObject.isNull("Name")) {
				item.name = jsonObject.getString("Name");
			}
			if (jsonObject.has("ImgUrl") && !jsonObject.isNull("ImgUrl")) {
				// The URL is trimmed before it is normalized.
				item.imageURL = Net.normalizaURL(jsonObject.getString("ImgUrl").trim());
			}
			if (jsonObject.has("Status") && !jsonObject.isNull("Status")) {
				item.status = Status.fromInt(jsonObject.getInt("Status"));
			}
			if (jsonObject.has("LangType") && !jsonObject.isNull("LangType")) {
				item.lang = Language.valueOf(jsonObject.getString("LangType").trim());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return item;
	}
	public static ArrayList<BuildboardItem> valueOf(JSONArray jsonArray) {
		ArrayList<BuildboardItem> items = new ArrayList<BuildboardItem>();
		for(int i=0; i<jsonArray.length(); ++i) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				BuildboardItem item = valueOf(jsonObject);
				if (item != null) {
					items.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return items;
	}
}
