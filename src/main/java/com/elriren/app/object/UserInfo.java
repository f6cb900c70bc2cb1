/*
 * Builds UserInfo summaries from server JSON, singly or from an array, covering post, message,
 * unread message, surprise and announcement counts plus credit. Every field starts null and is
 * filled from the same object under the key names shown, while Credit.valueOf is passed the whole
 * object.
 */
package com.elriren.app.object;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {

	private Number post = null;
	private Credit credit = null;
	private Number privateMessage = null;
	private Number privateMessageUnread = null;
	private Number surprise = null;
	private Number announcement = null;

	public Number getPost() {
		return post;
	}

	public Credit getCredit() {
		return credit;
	}

	public Number getPrivateMessage() {
		return privateMessage;
	}

	public Number getPrivateMessageUnread() {
		return privateMessageUnread;
	}

	public Number getSurprise() {
		return surprise;
	}

	public Number getAnnouncement() {
		return announcement;
	}

	public static UserInfo valueOf(JSONObject jsonObject) {

		UserInfo item = null;

		try {
			item = new UserInfo();
			item.post = Number.valueOf(jsonObject, "PostCount");
			item.credit = Credit.valueOf(jsonObject);
			item.privateMessage = Number.valueOf(jsonObject, "MsgCount");
			item.privateMessageUnread = Number.valueOf(jsonObject, "MsgUnReadCount");
			item.surprise = Number.valueOf(jsonObject, "SurpriseCount");
			item.announcement = Number.valueOf(jsonObject, "TipsCount");
		} catch (Exception e) {
			// The item already exists when a read fails, so fields after the failing one stay null
			// and the partly filled item is returned.
			e.printStackTrace();
		}

		return item;
	}

	public static ArrayList<UserInfo> valueOf(JSONArray jsonArray) {

		ArrayList<UserInfo> items = new ArrayList<UserInfo>();

		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				UserInfo item = valueOf(jsonObject);
				if (item != null) {
					items.add(item);
				}

			} catch (Exception e) {
				// An element that is not an object is skipped, and the loop goes on with the next
				// one.
				e.printStackTrace();
			}

		}

		return items;

	}

}
