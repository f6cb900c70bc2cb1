/*
 * Holds one festival record parsed from a server JSON object, with an overload that turns a JSON
 * array into a list. Only an object with a "Value" key produces a record. Fields left out of the
 * JSON keep their defaults: 0, an empty string or Status.UNKNOWN.
 */
package com.elriren.app.object;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Festival {

    /* Properties */

    private Status status = Status.UNKNOWN;

    private int value = 0;

    private String name = "";

    private String startDate = "";

    private String endDate = "";

    private String description = "";

    /* Computed Properties */

    public Status getStatus() {
	return status;
    }

    public int getValue() {
	return value;
    }

    public String getName() {
	return name;
    }

    public String getStartDate() {
	return startDate;
    }

    public String getEndDate() {
	return endDate;
    }

    public String getDescription() {
	return description;
    }

    /* Methods */

    public static Festival valueOf(JSONObject festivalItem) {
	// Returns null without "Value"; a null "Value" gives a record with value 0.
	Festival festival = null;
	try {
	    if (festivalItem.has("Value")) {
		festival = new Festival();
		if (festivalItem.has("Value") && !festivalItem.isNull("Value")) {
		    festival.value = festivalItem.getInt("Value");
		}
	    }
	    if (festival != null) {
		if (festivalItem.has("Name") && !festivalItem.isNull("Name")) {
		    // Decodes HTML in the name to plain text, so "Fish &amp; Chips" becomes "Fish &
		    // Chips"; the other strings are only trimmed.
		    festival.name = Html.fromHtml(festivalItem.getString("Name").trim()).toString();
		}
		if (festivalItem.has("StartDt") && !festivalItem.isNull("StartDt")) {
		    festival.startDate = festivalItem.getString("StartDt").trim();
		}
		if (festivalItem.has("EndDt") && !festivalItem.isNull("EndDt")) {
		    festival.endDate = festivalItem.getString("EndDt").trim();
		}
		if (festivalItem.has("Description") && !festivalItem.isNull("Description")) {
		    festival.description = festivalItem.getString("Description").trim();
		}
		if (festivalItem.has("Status") && !festivalItem.isNull("Status")) {
		    festival.status = Status.fromInt(festivalItem.getInt("Status"));
		}
	    }
	} catch (Exception e) {
	    // A failure midway returns the record with the fields parsed so far.
	    e.printStackTrace();
	}
	return festival;
    }

    /**
     * Keeps array order and drops items that are not objects or lack "Value".
     */
    public static ArrayList<Festival> valueOf(JSONArray festivalItems) {
	Festival festivalItem = null;
	ArrayList<Festival> festival = new ArrayList<Festival>();
	for (int i = 0; i < festivalItems.length(); i++) {
	    try {
		final JSONObject startItem = festivalItems.getJSONObject(i);
		festivalItem = Festival.valueOf(startItem);
		if (festivalItem != null) {
		    festival.add(festivalItem);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return festival;
    }

}
