/*
 * Holds one user's profile, which is built from a server JSON object by valueOf, passed between
 * Android components as a Parcelable, and kept across launches as a Gson string in shared
 * preferences. valueOf fills a field only when its key is present and non-null, so absent keys
 * keep the defaults declared on the fields. The parcel constructor and writeToParcel must handle
 * fields in the same order, because a parcel carries no field names. save stores the JSON and
 * makes this the app's current profile, load copies a stored profile's values back onto this
 * instance, and clear deletes the stored copy.
 */
package com.elriren.app.object;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elriren.app.util.AppController;
import com.elriren.app.util.Const;
import com.elriren.app.util.Util;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile extends Browsable implements Parcelable{
	
	private static final String TAG = UserProfile.class.getSimpleName();
	
	/**
	 * Fields start at neutral defaults (UNKNOWN, 0, empty string, false), so keys missing from the
	 * JSON leave a usable value instead of null.
	 */
	private Language lang = Language.UNKNOWN;
	private int credit = 0;
	private String area = "";
	private String joinDate = "";
	private int sorting = 1;
	private int sound = 1;
	private double lng = 0;
	private double lat = 0;
	private String company = "";
	private String currency = "";
	private String validUseDate = "";
	private double distance = 0;
	private String contact = "";
	private String userId = "";
	private Country country = Country.UNKNOWN;
	private String avatarURL = "";
	private String nick = "";
	private int status = 0;
	private int category = 0;
	private String email = "";
	private Gender gender = Gender.UNKNOWN;
	private String address = "";
	private UserType type = UserType.UNKNOWN;
	private String password = "";
	private boolean isVerified = false;
	private String businessRegNo = "";
	private String homeUrl = "";
	private int age = 0;
	private boolean isSubscribeShake = false;
	private boolean isUpdateReq = false;
	private boolean isSubscribe = false;
	private String qRTokenUrl = "";
	private String qRPromoCard = "";
	
	public void setLang(Language lang) {
		this.lang = lang;
	}
	public Language getLanguage() {
		return this.lang;
	}
	public void setCredit(int credit){
		this.credit = credit;
	}
	public int getCredit(){
		return this.credit;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getArea() {
		return this.area;
	}
	public void setJoinDate(String date) {
		this.joinDate = date;
	}
	public String getJoinDate() {
		return this.joinDate;
	}
	public void setSorting(int sort) {
		this.sorting = sort;
	}
	public int getSorting() {
		return this.sorting;
	}
	public void setSound(int sound) {
		this.sound = sound;
	}
	public int getSound() {
		return this.sound;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public double getLng() {
		return this.lng;
	}
	public double getLat() {
		return this.lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getCompany() {
		return this.company;
	}
	public String getCurrency() {
		return this.currency;
	}
	public void setValidUseDate(String date) {
		this.validUseDate = date;
	}
	public String getValidUseDate() {
		return this.validUseDate;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public double getDistance() {
		return this.distance;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getContact() {
		return this.contact;
	}
	public String getUserId() {
		return this.userId;
	}
	public void setCountry(Country country) {
		this.country = country;
	}
	public Country getCountry() {
		return this.country;
	}
	public void setAvatarURL(String url){
		this.avatarURL = url;
	}
	public String getAvatarURL(){
		return this.avatarURL;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getNick() {
		return this.nick;
	}
	public int getStatus() {
		return this.status;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getCategory() {
		return this.category;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getEmail() {
		return this.email;
	}
	public void setGender(Gender gender) {
		this.gender = gender;
	}
	public Gender getGender() {
		return this.gender;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return this.address;
	}
	public void setType(UserType type) {
		this.type = type;
	}
	public UserType getType() {
		return this.type;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return this.password;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getAge() {
		return this.age;
	}
	public void setBusinessRegNo(String businessRegNo) {
		this.businessRegNo = businessRegNo;
	}
	public String getBusinessRegNo() {
		return this.businessRegNo;
	}
	public String getHomeUrl(){
		return this.homeUrl;
	}
	
	public boolean isVerified(){
		return this.isVerified;
	}
	public boolean isSubscribeShake(){
		return this.isSubscribeShake;
	}
	public boolean isUpdateReq(){
		return this.isUpdateReq;
	}
	public boolean isSubscribe(){
		return this.isSubscribe;
	}
	public String getQRTokenUrl(){
		return this.qRTokenUrl;
	}
	public String getQRPromoCard(){
		return this.qRPromoCard;
	}
	
	/**
	 * Returning 0 declares that the parcel holds no special objects such as file descriptors.
	 */
	public int describeContents() {
		return 0;
	}
	
	@SuppressLint("DefaultLocale")
	public static UserProfile valueOf(JSONObject object){
		// The profile is created only when a "UserId" key exists, so a JSON object without that
		// key yields null.
		UserProfile profile = null;
		try{
			if(object.has("UserId")){
				profile = new UserProfile();
				if(!object.isNull("UserId")){
					profile.userId = object.getString("UserId").trim();
				}
			}
			if(object.has("Lang") && !object.isNull("Lang")){
				profile.lang = Language.valueOf(object.getString("Lang").trim());
			}
			if(object.has("GenderIndex") && !object.isNull("GenderIndex")){
				// "GenderIndex" is a position in Gender.values(), so 0 selects the first declared
				// constant.
				profile.gender = Gender.values()[object.getInt("GenderIndex")];
			}
			if(object.has("Credit") && !object.isNull("Credit")){
				profile.credit = object.getInt("Credit");
			}
			if(object.has("Area") && !object.isNull("Area")){
				// Html.fromHtml turns markup and entities into plain text, so "A &amp; B" becomes
				// "A & B".
				profile.area = Html.fromHtml(object.getString("Area").trim()).toString();
			}
			if(object.has("JoinDt") && !object.isNull("JoinDt")){
				profile.joinDate = Html.fromHtml(object.getString("JoinDt").trim()).toString();
			}
			if(object.has("CountryIndex") && !object.isNull("CountryIndex")){
				profile.country = Country.values()[object.getInt("CountryIndex")];
			}
			if(object.has("Sorting") && !object.isNull("Sorting")){
				profile.sorting = object.getInt("Sorting");
			}
			if(object.has("Sound") && !object.isNull("Sound")){
				profile.sound = object.getInt("Sound");
			}
			if(object.has("Latitude") && !object.isNull("Latitude")){
				profile.lat = object.getDouble("Latitude");
			}
			// The key is matched exactly as "Longtitude", so a payload that spells it "Longitude"
			// leaves lng at 0.
			if(object.has("Longtitude") && !object.isNull("Longtitude")){
				profile.lng = object.getDouble("Longtitude");
			}
			if(object.has("Company") && !object.isNull("Company")){
				profile.company = Html.fromHtml(object.getString("Company").trim()).toString();
			}
			if(object.has("Currency") && !object.isNull("Currency")){
				profile.currency = object.getString("Currency").trim();
			}
			if(object.has("ValidUseDt") && !object.isNull("ValidUseDt")){
				profile.validUseDate = Html.fromHtml(object.getString("ValidUseDt").trim()).toString();
			}
			if(object.has("Distance") && !object.isNull("Distance")){
				profile.distance = object.getDouble("Distance");
			}
			if(object.has("Contact") && !object.isNull("Contact")){
				profile.contact = Html.fromHtml(object.getString("Contact").trim()).toString();
				try{
					// Line breaks are stripped after HTML decoding, so "12\n34" is stored as
					// "1234".
					profile.contact = profile.contact.replaceAll("[\n\r]", "");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(object.has("Name") && !object.isNull("Name")){
				profile.nick = Html.fromHtml(object.getString("Name").trim()).toString();
			}
			// A blank "AvatarUrl" is ignored, which keeps the default empty string.
			if(object.has("AvatarUrl") && !object.isNull("AvatarUrl") && !object.getString("AvatarUrl").trim().equals("")){
				profile.avatarURL = object.getString("AvatarUrl").trim();
			}
			if(object.has("Status") && !object.isNull("Status")){
				profile.status = object.getInt("Status");
			}
			if(object.has("Category") && !object.isNull("Category")){
				profile.category = object.getInt("Category");
			}
			if(object.has("Email") && !object.isNull("Email")){
				profile.email = object.getString("Email").trim();
			}
			if(object.has("Address") && !object.isNull("Address")){
				profile.address = Html.fromHtml(object.getString("Address").trim()).toString();
			}
			if(object.has("Purpose") && !object.isNull("Purpose") && !object.getString("Purpose").trim().equals("")){
				// The text is upper-cased with Locale.ROOT so that it matches constant names under
				// any device locale, and "business" becomes BUSINESS; a blank "Purpose" leaves
				// UNKNOWN and skips "CompRegNo".
				profile.type = UserType.valueOf(object.getString("Purpose").trim().toUpperCase(Locale.ROOT));
				// "CompRegNo" holds the age for basic users and the registration number for businesses
				if(object.has("CompRegNo") && !object.isNull("CompRegNo")){
					if(profile.type == UserType.BASIC){
						profile.age = object.getInt("CompRegNo");
					}else if(profile.type == UserType.BUSINESS){
						profile.businessRegNo = object.getString("CompRegNo");
					}
				}
			}
			if(object.has("IsVerified") && !object.isNull("IsVerified")){
				// Only the value 1 counts as true, so 0, 2 or any other number gives false.
				profile.isVerified = object.getInt("IsVerified") == 1;
			}
			if(object.has("IsSubscribeShake") && !object.isNull("IsSubscribeShake")){
				profile.isSubscribeShake = object.getInt("IsSubscribeShake") == 1;
			}
			if(object.has("IsSubscribe") && !object.isNull("IsSubscribe")){
				profile.isSubscribe = object.getInt("IsSubscribe") == 1;
			}
			if(object.has("UpdateReq") && !object.isNull("UpdateReq")){
				profile.isUpdateReq =  object.getString("UpdateReq").trim().equals("");
			}
			// An explicit JSON null resets homeUrl to "", while an absent key leaves it unchanged.
			if(object.has("WebName")){
				if(!object.isNull("WebName")){
					profile.homeUrl = object.getString("WebName");
				}else{
					profile.homeUrl = "";
				}
			}
			if(object.has("QRToken") && !object.isNull("QRToken")){
				profile.qRTokenUrl = object.getString("QRToken");
			}
			if(object.has("PromoCardQR") && !object.isNull("PromoCardQR")){
				profile.qRPromoCard = object.getString("PromoCardQR");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return profile;
	}
	
	/**
	 * Elements are parsed independently, and an element that is not an object or yields null is
	 * skipped; for example, three elements where one lacks "UserId" give a list of two.
	 */
	public static ArrayList<UserProfile> valueOf(JSONArray array){
		ArrayList<UserProfile> profile = new ArrayList<UserProfile>();
		for(int i = 0; i < array.length(); i++){
			try{
				JSONObject row = array.getJSONObject(i);
				UserProfile item = UserProfile.valueOf(row);
				if(item != null){
					profile.add(item);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return profile;
	}
	
	public UserProfile(){}
	
	/**
	 * Android calls this creator to rebuild instances from a parcel through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Creator() {
		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
		public UserProfile createFromParcel(Parcel source) {
			return new UserProfile(source);
		}
	};
	
	// Booleans are parcelled as 0 for true and 1 for false
	public UserProfile(Parcel in) {
		// Reads values in exactly the order writeToParcel writes them; enums are rebuilt from the
		// string or int form written for them.
		lang = Language.valueOf(in.readString());
		credit = in.readInt();
		area = in.readString();
		joinDate = in.readString();
		sorting = in.readInt();
		sound = in.readInt();
		lng = in.readDouble();
		lat = in.readDouble();
		company = in.readString();
		currency = in.readString();
		validUseDate = in.readString();
		distance = in.readDouble();
		contact = in.readString();
		userId = in.readString();
		country = Country.valueOf(in.readString());
		avatarURL = in.readString();
		nick = in.readString();
		status = in.readInt();
		category = in.readInt();
		email = in.readString();
		// Gender travels as its int code from gender.valueOf() and is mapped back with
		// Gender.fromInt.
		gender = Gender.fromInt(in.readInt());
		address = in.readString();
		type = UserType.valueOf(in.readString());
		password = in.readString();
		isVerified = in.readInt() == 0 ? true : false;
		businessRegNo = in.readString();
		homeUrl = in.readString();
		age = in.readInt();
		isSubscribeShake = in.readInt() == 0 ? true : false;
		isUpdateReq = in.readInt() == 0 ? true : false;
		isSubscribe = in.readInt() == 0 ? true : false;
		qRTokenUrl = in.readString();
		qRPromoCard = in.readString();
	}

	/**
	 * Any new field must be written here and read in the Parcel constructor at the same position,
	 * or every later value is read into the wrong field.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lang.toString());
		dest.writeInt(credit);
		dest.writeString(area);
		dest.writeString(joinDate);
		dest.writeInt(sorting);
		dest.writeInt(sound);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeString(company);
		dest.writeString(currency);
		dest.writeString(validUseDate);
		dest.writeDouble(distance);
		dest.writeString(contact);
		dest.writeString(userId);
		dest.writeString(country.toString());
		dest.writeString(avatarURL);
		dest.writeString(nick);
		dest.writeInt(status);
		dest.writeInt(category);
		dest.writeString(email);
		dest.writeInt(gender.valueOf());
		dest.writeString(address);
		dest.writeString(type.toString());
		dest.writeString(password);
		dest.writeInt(isVerified ? 0 : 1);
		dest.writeString(businessRegNo);
		dest.writeString(homeUrl);
		dest.writeInt(age);
		dest.writeInt(isSubscribeShake ? 0 : 1);
		dest.writeInt(isUpdateReq ? 0 : 1);
		dest.writeInt(isSubscribe ? 0 : 1);
		dest.writeString(qRTokenUrl);
		dest.writeString(qRPromoCard);
	}
	
	/**
	 * Removes only the stored copy, with commit() writing synchronously; the in-memory fields stay
	 * as they are, and setProfile is not called.
	 */
	public synchronized void clear(){
		SharedPreferences prefs = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PROFILE, 0);
		prefs.edit().remove("USER_PROFILE").commit();
	}
	/**
	 * Gson serialises this object's fields by reflection into one JSON string under
	 * "USER_PROFILE", and then this instance is registered as the app's profile; synchronized
	 * keeps save, load and clear on one instance from interleaving.
	 */
	public synchronized void save(){
		SharedPreferences prefs = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PROFILE, 0);
		Gson gson = new GsonBuilder().create();
		String strData = gson.toJson(this);
		Util.log(TAG, "Saving profile " + userId);
		prefs.edit().putString("USER_PROFILE", strData).commit();
		AppController.getInstance().setProfile(this);
	}
	/**
	 * A missing or blank stored string leaves this instance unchanged; otherwise the JSON is
	 * decoded into a temporary profile, and its values are copied onto this object so that
	 * existing references to it see them.
	 */
	public synchronized void load(){
		SharedPreferences prefs = AppController.getInstance().getSharedPreferences(Const.OFFLINE_DATA_PROFILE, 0);
		String savedValue = prefs.getString("USER_PROFILE", "");
		Gson gson = new GsonBuilder().create();
		if(!savedValue.trim().equals("")){
			Util.log(TAG, "Load profile");
			UserProfile profile = gson.fromJson(savedValue, UserProfile.class);
			this.lang = profile.getLanguage();
			this.credit = profile.getCredit();
			this.area = profile.getArea();
			this.joinDate = profile.getJoinDate();
			this.sorting = profile.getSorting();
			this.sound = profile.getSound();
			this.lng = profile.getLng();
			this.lat = profile.getLat();
			this.company = profile.getCompany();
			this.currency = profile.getCurrency();
			this.validUseDate = profile.getValidUseDate();
			this.distance = profile.getDistance();
			this.contact = profile.getContact();
			this.userId = profile.getUserId();
			this.country = profile.getCountry();
			this.avatarURL = profile.getAvatarURL();
			this.nick = profile.getNick();
			this.status = profile.getStatus();
			this.category = profile.getCategory();
			this.email = profile.getEmail();
			this.gender = profile.getGender();
			this.address = profile.getAddress();
			this.type = profile.getType();
			this.password = profile.getPassword();
			this.isVerified = profile.isVerified();
			this.businessRegNo = profile.getBusinessRegNo();
			this.homeUrl = profile.getHomeUrl();
			this.age = profile.getAge();
			this.isSubscribeShake = profile.isSubscribeShake();
			this.isUpdateReq = profile.isUpdateReq();
			this.qRTokenUrl = profile.getQRTokenUrl();
			this.qRPromoCard = profile.getQRPromoCard();
		}
	}
}
