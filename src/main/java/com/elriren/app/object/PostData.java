/*
 * Holds one post with its prices, location, owner and boost flags as public fields. It moves
 * between Android components as a Parcelable, or to and from a JSON string with Gson. The Parcel
 * constructor and writeToParcel are a pair that must list the same fields in the same order with
 * the same encodings, so a new field needs the same position in both. The description field comes
 * from the parent class and travels in both forms.
 */
package com.elriren.app.object;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class PostData extends Browsable implements Parcelable {
	public String 				userId						= "";
	public String 				title						= "";
	public String 				tag1						= "";
	public String 				tag2						= "";
	public String 				festivalDesc				= "";
	public int 					category					= 0;
	public int 					totalView					= 0;
	public int 					unreadMsgCount				= 0;
	public String 				link						= "";
	public String				info						= "";
	public double 				rating						= 0.0;
	public int 					totalCount					= 0;
	public PromotionType		promotionType				= PromotionType.UNKNOWN;
	public Condition			condition					= Condition.NA;
	public int					festival					= 0;
	public boolean				isOnlineAd					= false;
	public boolean				isOwner						= false;
	public boolean				isExpired					= false;
	public boolean				available					= false;
	public String				thumbnailURL				= "";
	/**
	 * Created empty by the no-argument constructor; the Parcel constructor replaces it with the
	 * list it reads.
	 */
	public ArrayList<String>	imageURL					= null;

	public String 				actualPrice					= "";
	public String 				offerPrice					= "";
	public int					markLable					= 0;
	public int					lable						= 0;
	public String 				savePrice					= "";
	public String 				currency					= "";
	public double 				lng							= 0.0;
	public double 				lat							= 0.0;
	public double 				distance					= 0.0;
	public double 				radius						= 0.0;
	public String 				ownerNick					= "";
	public String 				searchId					= "";
	public String 				contact						= "";
	public String 				address						= "";

	public String 				avatarURL					= "";
	public String 				postDate					= "";
	public String 				email						= "";
	public String 				age							= "";
	public int 					programme					= -1;
	public String 				reference					= "";
	public String 				company						= "";
	public boolean 				urgent						= false;
	public String				usualPrice					= "";
	public String				expriedDate					= "";
	public int 					lifetime					= 0;

    public boolean              isUrgentBoosterValid		= false;
    public boolean              isHomeBoosterValid			= false;
    public boolean              isTopBoosterValid			= false;
    public boolean              isRelatedBoosterValid		= false;
    public boolean              isBoosted					= false;
    public boolean              isOwnerVerified				= false;
    public UserType				ownerType					= UserType.UNKNOWN;
	public ArrayList<String>	referenceList				= null;
	
	/**
	 * Android uses this to recreate PostData from a Parcel; it hands off to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public PostData createFromParcel(Parcel in) {
            return new PostData(in);
        }

        public PostData[] newArray(int size) {
            return new PostData[size];
        }
    };

	public PostData() {
		super();
		imageURL = new ArrayList<String>();
		referenceList = new ArrayList<String>();
	}
	
	@SuppressLint("DefaultLocale")
	public PostData(Parcel in) {
		avatarURL = in.readString();
		distance = in.readDouble();
		// Booleans in this class use 0 for true and 1 for false, matching writeToParcel; for
		// example, urgent true is written as 0 and read back as true.
		urgent = in.readInt() == 0;
		postDate = in.readString();
		radius = in.readDouble();
		email = in.readString();
		age = in.readString();
		programme = in.readInt();
		reference = in.readString();
		company = in.readString();
		usualPrice = in.readString();

		offerPrice = in.readString();
		actualPrice = in.readString();
		savePrice = in.readString();
		currency = in.readString();
		lable = in.readInt();
		markLable = in.readInt();
		lng = in.readDouble();
		lat = in.readDouble();
		ownerNick = in.readString();
		searchId = in.readString();
		contact = in.readString();
		address = in.readString();

		userId = in.readString();
		title = in.readString();
		tag1 = in.readString();
		tag2 = in.readString();
		festivalDesc = in.readString();
		category = in.readInt();
		totalView = in.readInt();
		unreadMsgCount = in.readInt();
		link = in.readString();
		info = in.readString();
		rating = in.readDouble();
		totalCount = in.readInt();
		isOnlineAd = in.readInt() == 0;
		isOwner = in.readInt() == 0;

		isExpired = in.readInt() == 0;
        isUrgentBoosterValid = in.readInt() == 0;
        isHomeBoosterValid = in.readInt() == 0;
        isTopBoosterValid = in.readInt() == 0;
        isRelatedBoosterValid = in.readInt() == 0;
        isBoosted = in.readInt() == 0;

		isOwnerVerified = in.readInt() == 0;
		available = in.readInt() == 0;
		// Condition and PromotionType are rebuilt with fromInt from the ints that their valueOf
		// methods wrote.
		condition = Condition.fromInt(in.readInt());
		festival = in.readInt();
		promotionType = PromotionType.fromInt(in.readInt());
		thumbnailURL = in.readString();
		description = in.readString();
		lifetime = in.readInt();
		expriedDate = in.readString();
        // Reverses the upper-cased ownerType string from writeToParcel. Locale.ROOT keeps case
        // mapping independent of the device language, and UserType.valueOf throws if the string
        // names no constant.
        ownerType =  UserType.valueOf(in.readString().toUpperCase(java.util.Locale.ROOT));
        // The lists come last, after every scalar field, in the same order writeList wrote them.
        imageURL = in.readArrayList(String.class.getClassLoader());
        referenceList = in.readArrayList(String.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(avatarURL);
		dest.writeDouble(distance);
		// True is written as 0 and false as 1, the reverse of PostBoostedItem's encoding; the
		// constructor reads it back the same way.
		dest.writeInt(urgent == true ? 0 : 1);
		dest.writeString(postDate);
		dest.writeDouble(radius);
		dest.writeString(email);
		dest.writeString(age);
		dest.writeInt(programme);
		dest.writeString(reference);
		dest.writeString(company);
		dest.writeString(usualPrice);

		dest.writeString(offerPrice);
		dest.writeString(actualPrice);
		dest.writeString(savePrice);
		dest.writeString(currency);
		dest.writeInt(lable);
		dest.writeInt(markLable);
		dest.writeDouble(lng);
		dest.writeDouble(lat);
		dest.writeString(ownerNick);
		dest.writeString(searchId);
		dest.writeString(contact);
		dest.writeString(address);

		dest.writeString(userId);
		dest.writeString(title);
		dest.writeString(tag1);
		dest.writeString(tag2);
		dest.writeString(festivalDesc);
		dest.writeInt(category);
		dest.writeInt(totalView);
		dest.writeInt(unreadMsgCount);
		dest.writeString(link);
		dest.writeString(info);
		dest.writeDouble(rating);
		dest.writeInt(totalCount);
		dest.writeInt(isOnlineAd == true ? 0 : 1);
		dest.writeInt(isOwner == true ? 0 : 1);

		dest.writeInt(isExpired == true ? 0 : 1);
        dest.writeInt(isUrgentBoosterValid == true ? 0 : 1);
        dest.writeInt(isHomeBoosterValid == true ? 0 : 1);
        dest.writeInt(isTopBoosterValid == true ? 0 : 1);
        dest.writeInt(isRelatedBoosterValid == true ? 0 : 1);
        dest.writeInt(isBoosted == true ? 0 : 1);

        dest.writeInt(isOwnerVerified == true ? 0 : 1);
		dest.writeInt(available == true ? 0 : 1);
		dest.writeInt(condition.valueOf());
		dest.writeInt(festival);
		dest.writeInt(promotionType.valueOf());
		dest.writeString(thumbnailURL);
		dest.writeString(description);
		dest.writeInt(lifetime);
		dest.writeString(expriedDate);
        // Upper-cases the string form with Locale.ROOT so the reader can pass it straight to
        // UserType.valueOf.
        dest.writeString(ownerType.toString().toUpperCase(java.util.Locale.ROOT));
		dest.writeList(imageURL);
		dest.writeList(referenceList);
	}

	/**
	 * Gson serializes the non-static, non-transient fields of this object and its parent classes,
	 * so the static CREATOR is left out.
	 */
	public String toGson() {
		final Gson gson = new GsonBuilder().create();
		return gson.toJson(this);
	}

	/**
	 * Gson builds the object with the no-argument constructor, so the lists start empty and are
	 * replaced only when the JSON contains them.
	 */
	public static PostData fromGson(final String jsonString) {
		final Gson gson = new GsonBuilder().create();
		return gson.fromJson(jsonString, PostData.class);
	}
}
