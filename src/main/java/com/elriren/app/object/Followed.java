/*
 * Builds follow-target records from server JSON and gives them to the rest of the app as
 * serializable Browsable values. The constructor sets defaults. After that, only the static
 * valueOf(JSONObject) fills fields, while valueOf(JSONArray) runs it on each element and keeps the
 * non-null results. Apart from setFollowed, every field has only a getter. The two URL lists are
 * returned directly, so a caller that changes them changes this record.
 */
package com.elriren.app.object;

import android.annotation.SuppressLint;
import android.text.Html;

import com.galvemex.android.util.Net;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Followed extends Browsable implements Serializable {
	private static final long serialVersionUID = 1438201983914126276L;
	
	// instance variables
	private String avatarURL, title, description, email, contact, followId;
	private int count;
	private String searchId;
	private boolean isFollowed, isAllowFollow, isVerified;
	private String userType, businessRegNo, address;
	private double lat, lng;
	private ArrayList<String> videoURL, imageURL;
	
	/**
	 * Every String starts empty and both lists start empty, so a field missing from the JSON reads
	 * as empty text, zero, false or an empty list.
	 */
	public Followed() {
		super();
		
		avatarURL = "";
		title = "";
		description = "";
		email = "";
		contact = "";
		followId = "";
		count = 0;
		searchId = "";
		isFollowed = false;
		isAllowFollow = false;
		isVerified = false;
		userType = UserType.UNKNOWN.toString();
		businessRegNo = "";
		address = "";
		lat = 0.0;
		lng = 0.0;
		
		videoURL = new ArrayList<String>();
		imageURL = new ArrayList<String>();
	}
	
	public String getAvatarURL() {
		return this.avatarURL;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	@Override
	public String getDescription() {
		return this.description;
	}
	
	public String getEmail() {
		return this.email;
	}
	
	public String getContact() {
		return this.contact;
	}
	
	public String getFollowId() {
		return this.followId;
	}
	
	public int getCount() {
		return this.count;
	}
	
	public void setFollowed(boolean isFollowed) {
		this.isFollowed = isFollowed;
	}

	public boolean isFollowed() {
		return isFollowed;
	}

	public boolean isAllowFollow() {
		return isAllowFollow;
	}
	
	public boolean isVerified() {
		return isVerified;
	}
	
	/**
	 * Turns the stored text back into a UserType constant. The ROOT locale keeps upper-casing
	 * independent of the device language; a Turkish locale, for example, would map 'i' to a dotted
	 * capital.
	 */
	@SuppressLint("DefaultLocale")
	public UserType getType() {
		return UserType.valueOf(this.userType.toUpperCase(java.util.Locale.ROOT));
	}
	
	public String getBusinessRegNo() {
		return this.businessRegNo;
	}
	
	public String getAddress() {
		return this.address;
	}
	
	public ArrayList<String> getImageURL() {
		return this.imageURL;
	}
	
	public ArrayList<String> getVideoURL() {
		return this.videoURL;
	}
	
	public String getSearchId() {
		return this.searchId;
	}
	
	public double getLat() {
		return this.lat;
	}
	
	public double getLng() {
		return this.lng;
	}
	
	/**
	 * Returns null when the object has no FollowId key, so the array overload drops such entries.
	 * A FollowId key holding null still gives a record, with an empty id. A failure in the second
	 * try stops at the failing field but still returns the partly filled record.
	 */
	@SuppressLint("DefaultLocale")
	public static Followed valueOf(JSONObject object) {
		Followed result = null;
		try {
			if (object.has("FollowId")) {
				result = new Followed();
				if (!object.isNull("FollowId"))
					result.followId = object.getString("FollowId").trim();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		
		try {
			if (result != null) {
	 			// Html.fromHtml drops markup and decodes entities, so "a &amp; <b>b</b>" becomes
	 			// "a & b".
	 			if (object.has("Name") && !object.isNull("Name")) 
	 				result.title = Html.fromHtml(object.getString("Name").trim()).toString();
	 			
	 			if (object.has("Email") && !object.isNull("Email"))
	 				result.email = object.getString("Email").trim();
	 			

	 			if (object.has("AvatarUrl") && !object.isNull("AvatarUrl") && !object.getString("AvatarUrl").trim().equals(""))
	 				result.avatarURL = Net.normalizaURL(object.getString("AvatarUrl").trim());
	 			
	 			// isNull is also true for a missing key, so no has() check is needed here. When
	 			// both keys are present, a non-blank Avatar replaces AvatarUrl because it runs
	 			// second.
	 			if (!object.isNull("Avatar") && !object.getString("Avatar").trim().equals(""))
	 				result.avatarURL = Net.normalizaURL(object.getString("Avatar").trim());
	 			
	 			if (object.has("Contact") && !object.isNull("Contact")) {
 					result.contact = object.getString("Contact").trim();
 					try {
 						// Carriage returns and line feeds are removed, so "012\n345" becomes
 						// "012345".
 						result.contact = result.contact.replaceAll("[\n\r]", "");
 					}
 					catch (Exception e) {
 						e.printStackTrace();
 					}
	 			}
	 			
	 			if (object.has("About") && !object.isNull("About"))
	 				result.description = Html.fromHtml(object.getString("About").trim()).toString();
	 			
	 			// Description runs after About, so it replaces About's text when both keys are
	 			// present.
	 			if (object.has("Description") && !object.isNull("Description"))
	 				result.description = Html.fromHtml(object.getString("Description").trim()).toString();
	 			
	 			if (object.has("FollowCount") && !object.isNull("FollowCount"))
	 				result.count = object.getInt("FollowCount");
	 			
	 			// Any non-zero value counts as followed, so 2 gives true. EnableFollow and
	 			// IsVerified below give true only for exactly 1.
	 			if (object.has("IsFollowed") && !object.isNull("IsFollowed"))
	 				result.isFollowed = object.getInt("IsFollowed") != 0 ? true : false;
	 			
	 			if (object.has("SearchId") && !object.isNull("SearchId"))
	 				result.searchId = object.getString("SearchId");
	 			
	 			// Checks ImgUrl1 through ImgUrl10 in order and skips blank ones, so ImgUrl1 and
	 			// ImgUrl3 alone give a two-element list with no gap.
	 			for (int i=1; i<=10; i++) {
	 				String tag = "ImgUrl" + i;
		 			if (object.has(tag) && !object.isNull(tag) && !object.getString(tag).trim().equals(""))
		 				result.imageURL.add( Net.normalizaURL(object.getString(tag).trim()) );
	 			}
	 			
	 			// Only VideoUrl1 is read.
	 			for (int i=1; i<=1; i++) {
	 				String tag = "VideoUrl" + i;
		 			if (object.has(tag) && !object.isNull(tag) && !object.getString(tag).trim().equals(""))
		 				result.videoURL.add( Net.normalizaURL(object.getString(tag).trim()) );
	 			}
	 			
	 			if (object.has("EnableFollow") && !object.isNull("EnableFollow"))
	 				result.isAllowFollow = object.getInt("EnableFollow") == 1 ? true : false;
	 			
	 			if (object.has("IsVerified") && !object.isNull("IsVerified"))
	 				result.isVerified = object.getInt("IsVerified") == 1 ? true : false;
	 			
	 			// Stored upper-cased so that getType can map it to a UserType constant.
	 			if (object.has("Purpose") && !object.isNull("Purpose"))
	 				result.userType = object.getString("Purpose").toUpperCase(java.util.Locale.ROOT);
	 			
	 			if (object.has("CompRegNo") && !object.isNull("CompRegNo"))
	 				result.businessRegNo = object.getString("CompRegNo");
	 			
	 			if (object.has("Address") && !object.isNull("Address"))
	 				result.address = object.getString("Address");
	 			
	 			if (object.has("Longtitude") && !object.isNull("Longtitude"))
	 				result.lng = object.getDouble("Longtitude");
	 			
	 			if (object.has("Latitude") && !object.isNull("Latitude"))
	 				result.lat = object.getDouble("Latitude");
	 			
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Elements that are not objects, or that lack a FollowId key, are skipped. The remaining
	 * records keep the array's order, and an empty array gives an empty list.
	 */
	public static ArrayList<Followed> valueOf(JSONArray array) {
		ArrayList<Followed> result = new ArrayList<Followed>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				Followed r = valueOf(object);
				if (r != null)
					result.add(r);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

}
