/*
 * Credit record parsed from JSON: an amount plus date texts, an item name and status text. The
 * array valueOf turns each element into a Credit through the single-object valueOf and keeps only
 * non-null results. An element without "Credit", or one that is not an object, is dropped.
 */
package com.elriren.app.object;

import android.text.Html;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Credit {

	/**
	 * Private Members
	 */
	private int value = 0;
	/**
	 * Dates are kept as decoded text, not parsed, and each stays empty when its key is absent or
	 * null.
	 */
	private String recvDate = "";
	private String expDate = "";
	private String name = "";
	private String status = "";
	private String statusMsg = "";

	/**
	 * Constructor
	 */
	public Credit() {
	}

	/**
	 * Getters
	 */
	public int getValue() {
		return this.value;
	}
	public String getReceiveDate() {
		return this.recvDate;
	}
	public String getExpiredDate() {
		return this.expDate;
	}
	public String getName() {
		return this.name;
	}
	public String getStatus() {
		return this.status;
	}
	public String getStatusMsg() {
		return this.statusMsg;
	}

	/**
	 * Returns null when "Credit" is absent. Each present string is trimmed and then HTML-decoded,
	 * e.g. "&amp;" becomes "&". A failure partway returns the item with only the earlier fields
	 * set.
	 */
	public static Credit valueOf(JSONObject jsonObject) {
		Credit item = null;
		try {
			if (jsonObject.has("Credit")) {
				item = new Credit();
				// A present but null "Credit" still yields an item, with value 0.
				if (!jsonObject.isNull("Credit")) {
					item.value = jsonObject.getInt("Credit");
				}
			}
			if (jsonObject.has("ReceiveDt") && !jsonObject.isNull("ReceiveDt")) {
				item.recvDate = Html.fromHtml(jsonObject.getString("ReceiveDt").trim()).toString();
			}
			if (jsonObject.has("ExpDt") && !jsonObject.isNull("ExpDt")) {
				item.expDate = Html.fromHtml(jsonObject.getString("ExpDt").trim()).toString();
			}
			if (jsonObject.has("ItemNm") && !jsonObject.isNull("ItemNm")) {
				item.name = Html.fromHtml(jsonObject.getString("ItemNm").trim()).toString();
			}
			if (jsonObject.has("StatusNm") && !jsonObject.isNull("StatusNm")) {
				item.status = Html.fromHtml(jsonObject.getString("StatusNm").trim()).toString();
			}
			if (jsonObject.has("StatusMsg") && !jsonObject.isNull("StatusMsg")) {
				item.statusMsg = Html.fromHtml(jsonObject.getString("StatusMsg").trim()).toString();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return item;
	}
	public static ArrayList<Credit> valueOf(JSONArray jsonArray) {
		ArrayList<Credit> items = new ArrayList<Credit>();
		// A failing element is printed and skipped, so later elements are still read.
		for(int i=0; i<jsonArray.length(); ++i) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Credit item = valueOf(jsonObject);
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
