/*
 * Holds one listing parsed from a JSON object, with display-ready strings and three click
 * listeners that open a map route, the dialer or the listing's link. valueOf parses in two stages:
 * the Reference key decides whether an item exists at all, and then every other key is read in
 * turn, with missing or null keys keeping the constructor defaults. Prices are prefixed with the
 * currency and then reconciled into the offer, usual and actual fields. The listeners read lat,
 * lng, contact and link when clicked rather than when built, so later changes are picked up, and
 * they launch from AppController's current activity.
 */
package com.elriren.app.object;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.view.View;

import com.elriren.app.util.AppController;
import com.galvemex.android.util.Net;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Privilege extends Browsable {
	public int category;
	public String avatarURL;
	public double distance;
	public boolean urgent;
	public String postDate;
	public double radius;
	public String email;
	public String age;
	/**
	 * Is -1 when the JSON lacks Programme, which keeps it apart from a supplied 0.
	 */
	public int programme;
	public String reference;
	public String company ;
	public String usualPrice;
	public String offerPrice;
	/**
	 * Never read from JSON; valueOf derives it from the usual and offer prices at the end of
	 * parsing.
	 */
	public String actualPrice;
	public String savePrice;
	public String currency;
	public int lable;
	public int markLable;
	public double lng ;
	public double lat;
	public String ownerNick;
	public String searchId;
	public String contact;
	public String address;
	public String userId;
	public String title;
	public String tag1;
	public String tag2;
	public String festivalDesc;
	public String link;
	public String info;
	public double rating ;
	public int totalCount ;
	public boolean isOnlineAd ;
	public boolean isBoosted ;
	public boolean isOwnerVerified;
	public boolean available;
	public int festival;
	public PromotionType promotionType;
	public String thumbnailURL; 
	public UserType ownerType;
	/**
	 * Holds up to six URLs, in the key order Image, then Image2 to Image6.
	 */
	public ArrayList<String> imageURL;
	private View.OnClickListener onMapClickListener;
	private View.OnClickListener onCallClickListener;
	private View.OnClickListener onLinkClickListener;
	
	/**
	 * Every string field declared here starts empty rather than null, which the isEmpty checks in
	 * the price reconciliation of valueOf rely on.
	 */
	public Privilege(){
		this.category = 0;
		this.avatarURL = "";
		this.distance = 0;
		this.urgent = false;
		this.postDate = "";
		this.radius = 0;
		this.email = "";
		this.age = "";
		this.programme = -1;
		this.reference = "";
		this.company = "";
		this.usualPrice = "";
		this.offerPrice = "";
		this.actualPrice = "";
		this.savePrice = "";
		this.currency = "";
		this.lable = 0;
		this.markLable = 0;
		this.lng = 0;
		this.lat = 0;
		this.ownerNick  = "";
		this.searchId = "";
		this.contact  = "";
		this.address  = "";
		this.userId = "";
		this.title = "";
		this.tag1 = "";
		this.tag2 = "";
		this.festivalDesc = "";
		this.link = "";
		this.info = "";
		this.rating  = 0;
		this.totalCount = 0;
		this.isOnlineAd  = false;
		this.isBoosted = false;
		this.isOwnerVerified = false;
		this.available = false;
		this.festival = 0;
		this.promotionType = PromotionType.UNKNOWN;
		this.thumbnailURL = "";
		this.ownerType = UserType.UNKNOWN;
		this.imageURL = new ArrayList<String>();
		// Builds a directions request from the device position held by AppController to this
		// item's lat and lng, and targets the maps app's activity by its explicit class name.
		this.onMapClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri
						.parse("http://maps.google.com/maps?saddr="
								+ AppController.getInstance().getLat()
								+ ","
								+ AppController.getInstance().getLng()
								+ "&daddr="
								+ Privilege.this.lat
								+ ","
								+ Privilege.this.lng));
				intent.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				AppController.getInstance().getCurrentActivity().startActivity(intent);
				
			}
		};
		this.onCallClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent callIntent = new Intent();
				callIntent.setAction(Intent.ACTION_VIEW);
				// stripSeparators drops spaces, dashes and similar characters, so the tel: URI
				// carries only dialable characters. ACTION_VIEW on a tel: URI opens the dialer
				// without placing the call.
				callIntent.setData(Uri.parse("tel:"
						+ PhoneNumberUtils
								.stripSeparators(Privilege.this.contact)));
				AppController.getInstance().getCurrentActivity().startActivity(callIntent);
			}
		};
		this.onLinkClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				i.setData(Uri.parse(Privilege.this.link));
				AppController.getInstance().getCurrentActivity().startActivity(i);
			}
		};
	}
	
	public int getCategory() {
		return category;
	}

	/**
	 * Returns the inherited description, which valueOf stores with its newlines replaced by <br>
	 * tags.
	 */
	@Override
	public String getDescription() {
		return description;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public double getDistance() {
		return distance;
	}

	public boolean isUrgent() {
		return urgent;
	}

	public String getPostDate() {
		return postDate;
	}

	public double getRadius() {
		return radius;
	}

	public String getEmail() {
		return email;
	}

	public String getAge() {
		return age;
	}

	public int getProgramme() {
		return programme;
	}

	public String getUsualPrice() {
		return usualPrice;
	}

	public String getOfferPrice() {
		return offerPrice;
	}

	public String getSavePrice() {
		return savePrice;
	}
	
	public String getActualPrice() {
		return actualPrice;
	}	

	public String getReference() {
		return reference;
	}

	public String getCompany() {
		return company;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public String getOwnerNick() {
		return ownerNick;
	}

	public ArrayList<String> getImageURL() {
		return imageURL;
	}

	public String getSearchId() {
		return searchId;
	}

	public String getAddress() {
		return address;
	}

	public String getContact() {
		return contact;
	}	

	public String getCurrency() {
		return currency;
	}

	public String getUserId() {
		return userId;
	}

	public String getLink() {
		return link;
	}

	public String getInfo() {
		return info;
	}

	public double getRating() {
		return rating;
	}

	public boolean isOnlineAd() {
		return isOnlineAd;
	}

	public boolean isAvailable() {
		return available;
	}

	public String getTitle() {
		return title;
	}

	public String getTag1() {
		return tag1;
	}

	public String getTag2() {
		return tag2;
	}

	public int getFestival() {
		return festival;
	}

	public String getFestivalDesc() {
		return festivalDesc;
	}

	public boolean isBoosted() {
		return isBoosted;
	}

	public boolean isOwnerVerified() {
		return isOwnerVerified;
	}

	public UserType getOwnerType() {
		return ownerType;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public View.OnClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public View.OnClickListener getOnCallClickListener() {
		return onCallClickListener;
	}

	public View.OnClickListener getOnLinkClickListener() {
		return onLinkClickListener;
	}

	/**
	 * The first try decides only whether an item exists: without a Reference key the result is
	 * null, and an error while reading it returns at once. In the second try any exception stops
	 * parsing at that key, but the item is still returned, so fields after the failing key keep
	 * their defaults.
	 */
	@SuppressLint("DefaultLocale")
	public static Privilege valueOf(JSONObject jsonObject) {
		Privilege item = null;

		try {
			if (jsonObject.has("Reference")) {
				item = new Privilege();
				if (!jsonObject.isNull("Reference"))
					item.reference = jsonObject.getString("Reference").trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return item;
		}

		try {
			if (item != null) {
				// Currency is read first because each price string below is prefixed with it. With
				// no currency, a price starts with a space, for example " 12.50".
				item.currency = "";
				if (jsonObject.has("Currency"))
					if (!jsonObject.isNull("Currency"))
						item.currency = Html.fromHtml(
								jsonObject.getString("Currency").trim())
								.toString();

				if (jsonObject.has("Description"))
					if (!jsonObject.isNull("Description"))
						item.description = jsonObject.getString("Description")
								.trim().replace("\n", "<br>").toString();

				if (jsonObject.has("Distance"))
					if (!jsonObject.isNull("Distance"))
						item.distance = jsonObject.getDouble("Distance");

				if (jsonObject.has("Urgent"))
					if (!jsonObject.isNull("Urgent"))
						item.urgent = !jsonObject.getString("Urgent")
								.equalsIgnoreCase("N");

				if (jsonObject.has("PostDt"))
					if (!jsonObject.isNull("PostDt"))
						item.postDate = jsonObject.getString("PostDt").trim();

				if (jsonObject.has("Radius"))
					if (!jsonObject.isNull("Radius"))
						item.radius = jsonObject.getDouble("Radius");

				if (jsonObject.has("Email"))
					if (!jsonObject.isNull("Email"))
						item.email = jsonObject.getString("Email").trim();

				if (jsonObject.has("Ago"))
					if (!jsonObject.isNull("Ago")) {
						item.age = jsonObject.getString("Ago").trim();
					}

				String elementName, url;
				// Empty strings are skipped, so the list holds only the images supplied. For
				// example, Image and Image3 alone give two entries in that order.
				for (int i = 1; i <= 6; i++) {
					
					if (i == 1)
						elementName = "Image";
					else
						elementName = "Image" + i;
					
					if (jsonObject.has(elementName))
						if (!jsonObject.isNull(elementName)) {
							url = jsonObject.getString(elementName);
							
							if (!url.isEmpty())
								item.imageURL.add(Net.normalizaURL(url));
						}
				}

				if (jsonObject.has("AvatarUrl"))
					if (!jsonObject.isNull("AvatarUrl")) {
						url = jsonObject.getString("AvatarUrl");
						if (!url.isEmpty()) {
							item.avatarURL = Net.normalizaURL(url);
						}						
					}
				
				if (jsonObject.has("ImgUrl1T"))
					if (!jsonObject.isNull("ImgUrl1T")) {
						url = jsonObject.getString("ImgUrl1T");
						
						if (!url.isEmpty()) {
							item.thumbnailURL = Net.normalizaURL(url);
						}
					}		
				
				if (jsonObject.has("Programme"))
					if (!jsonObject.isNull("Programme"))
						item.programme = jsonObject.getInt("Programme");

				if (jsonObject.has("Company"))
					if (!jsonObject.isNull("Company"))
						item.company = Html
								.fromHtml(
										jsonObject.getString("Company").trim())
								.toString();

				if (jsonObject.has("UPrice"))
					if (!jsonObject.isNull("UPrice"))
						item.usualPrice =  item.currency+" "+String.format("%.2f", jsonObject.getDouble("UPrice"));

				if (jsonObject.has("OPrice"))
					if (!jsonObject.isNull("OPrice"))
						item.offerPrice = item.currency+" "+String.format("%.2f",
								jsonObject.getDouble("OPrice"));

				if (jsonObject.has("SavePrice"))
					if (!jsonObject.isNull("SavePrice"))
						item.savePrice = item.currency+" "+String.format("%.2f",
								jsonObject.getDouble("SavePrice"));

				if (jsonObject.has("Longtitude"))
					if (!jsonObject.isNull("Longtitude"))
						item.lng = (jsonObject.getDouble("Longtitude"));

				if (jsonObject.has("latitude"))
					if (!jsonObject.isNull("latitude"))
						item.lat = (jsonObject.getDouble("latitude"));

				if (jsonObject.has("Name"))
					if (!jsonObject.isNull("Name"))
						item.ownerNick = jsonObject.getString("Name").trim();

				if (jsonObject.has("Contact"))
					if (!jsonObject.isNull("Contact")) {
						item.contact = jsonObject.getString("Contact").trim(); 
						try {
							// Removes line breaks inside the number; the trim above only covers
							// the ends.
							item.contact = item.contact.replaceAll("[\n\r]", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				if (jsonObject.has("Address"))
					if (!jsonObject.isNull("Address"))
						item.address = jsonObject.getString("Address").trim();

				if (jsonObject.has("FollowId"))
					if (!jsonObject.isNull("FollowId"))
						item.userId = (jsonObject.getString("FollowId"));

				if (jsonObject.has("SearchId"))
					if (!jsonObject.isNull("SearchId"))
						item.searchId = (jsonObject.getString("SearchId"));

				if (jsonObject.has("Link"))
					if (!jsonObject.isNull("Link"))
						item.link = jsonObject.getString("Link").trim();

				if (jsonObject.has("Info"))
					if (!jsonObject.isNull("Info")) {
						// Newlines become <br> before fromHtml because HTML parsing would
						// otherwise collapse them into spaces, so the plain-text result keeps its
						// line breaks.
						String value = jsonObject.getString("Info").trim().replace("\n",
								"<br>");
						item.info = Html.fromHtml(value).toString();
					}
				
				if (jsonObject.has("DetReq"))
					if (!jsonObject.isNull("DetReq"))
						item.isOnlineAd = !(jsonObject.getInt("DetReq") == 1);

				if (jsonObject.has("IsAvail"))
					if (!jsonObject.isNull("IsAvail"))
						item.available = (jsonObject.getInt("IsAvail") == 1);

				if (jsonObject.has("Rating"))
					if (!jsonObject.isNull("Rating"))
						item.rating = (jsonObject.getDouble("Rating"));

				if (jsonObject.has("Title"))
					if (!jsonObject.isNull("Title"))
						item.title = Html
								.fromHtml(
										jsonObject.getString("Title").trim().replace("\n",
												"<br>")).toString();

				if (jsonObject.has("Tag1"))
					if (!jsonObject.isNull("Tag1"))
						item.tag1 = (Html.fromHtml(jsonObject.getString("Tag1").trim().replace("\n",
										"<br>")).toString());
						

				if (jsonObject.has("Tag2"))
					if (!jsonObject.isNull("Tag2"))
						item.tag2 = (Html.fromHtml(jsonObject.getString("Tag2").trim().replace("\n",
										"<br>")).toString());

				if (jsonObject.has("FestivalDesc"))
					if (!jsonObject.isNull("FestivalDesc"))
						item.festivalDesc = jsonObject.getString("FestivalDesc").trim();

				if (jsonObject.has("TotalPost"))
					if (!jsonObject.isNull("TotalPost"))
						item.totalCount = (jsonObject.getInt("TotalPost"));

				if (jsonObject.has("IsBoosted"))
					if (!jsonObject.isNull("IsBoosted"))
						item.isBoosted = (jsonObject.getInt("IsBoosted") != 0);

				if (jsonObject.has("IsVerified"))
					if (!jsonObject.isNull("IsVerified"))
						item.isOwnerVerified = (jsonObject.getInt("IsVerified") == 1);

				if (jsonObject.has("Description"))
					if (!jsonObject.isNull("Description"))
						item.description = jsonObject.getString("Description")
								.trim().replace("\n", "<br>")
								.toString();

				// With only UPrice 10 and currency "USD", the value moves to offer and actual as
				// "USD 10.00" and usual becomes empty. With only an offer, or with both prices,
				// actual copies the offer and usual stays as parsed. With neither, actual stays
				// empty.
				if (!item.usualPrice.isEmpty() && item.offerPrice.isEmpty()) {
					item.offerPrice = item.usualPrice;
					item.actualPrice = item.usualPrice;
					item.usualPrice = "";
				} else if (item.usualPrice.isEmpty() && !item.offerPrice.isEmpty()) {
					item.actualPrice = item.offerPrice;
				} else if (!item.usualPrice.isEmpty() && !item.offerPrice.isEmpty()) {
					item.actualPrice = item.offerPrice;
				}
				
				if (jsonObject.has("Purpose"))
					if (!jsonObject.isNull("Purpose"))
						item.ownerType =  UserType.valueOf(jsonObject.getString("Purpose").trim().toUpperCase(java.util.Locale.ROOT));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return item;
	}

	/**
	 * Entries that are not JSON objects, or that yield null because they lack Reference, are
	 * skipped. The remaining items keep the array's order, and an empty array gives an empty list.
	 */
	public static ArrayList<Privilege> valueOf(JSONArray jsonArray) {
		ArrayList<Privilege> items = new ArrayList<Privilege>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Privilege item = valueOf(jsonObject);
				if (item != null)
					items.add(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return items;
	}
}
