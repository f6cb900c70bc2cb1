/*
 * Parses boost package entries from JSON into read-only objects. valueOf(JSONObject) yields an
 * object only when the "value" key exists, then reads optional text, description, Programme and
 * Type, decoding HTML in the strings. The array version collects the non-null results in order.
 */
package com.elriren.app.object;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoostPackage extends Browsable {
	private String text = "";
	private int programe = 0;
	private int type = 0;
	private int value = 0;

	public String getText() {
		return text;
	}

	public int getPrograme() {
		return programe;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Returns null without a "value" key; a null value keeps 0. Exceptions while reading are
	 * caught, returning the partly filled object.
	 */
	public static BoostPackage valueOf(JSONObject json) {
		BoostPackage boostPackage = null;
		try {
			if (json.has("value")) {
				boostPackage = new BoostPackage();
				if (!json.isNull("value")) {
					boostPackage.value = json.getInt("value");
				}
			}
			if (boostPackage != null) {
				if (json.has("text") && !json.isNull("text")) {
					boostPackage.text = Html
							.fromHtml(json.getString("text").trim()).toString();
				}
				if (json.has("description") && !json.isNull("description")) {
					// description is a Browsable field, filled here from HTML-decoded text.
					boostPackage.description = Html
							.fromHtml(json.getString("description").trim())
							.toString();
				}
				if (json.has("Programme") && !json.isNull("Programme")) {
					boostPackage.programe = json.getInt("Programme");
				}
				if (json.has("Type") && !json.isNull("Type")) {
					boostPackage.type = json.getInt("Type");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return boostPackage;
	}

	/**
	 * Elements that are not objects or lack "value" are skipped without stopping the loop.
	 */
	public static ArrayList<BoostPackage> valueOf(JSONArray json) {
		ArrayList<BoostPackage> browsePosts = new ArrayList<BoostPackage>();
		for (int i = 0; i < json.length(); i++) {
			try {
				JSONObject postData = json.getJSONObject(i);
				BoostPackage item = valueOf(postData);
				if (item != null) {
					browsePosts.add(item);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return browsePosts;
	}
}
