/*
 * Holds the state of one paid ranking boost for a post, parsed from a JSON object whose keys start
 * with the rank name. It travels between Android components as a Parcelable. valueOf(JSONObject)
 * asks for four rank names, and the per-rank valueOf maps each name to a type code, returning null
 * for names without one.
 */
package com.elriren.app.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

public class PostBoostedItem implements Parcelable {
    private String 	expDate 		= "";
    private boolean rankActive  	= false;
    private boolean valid 			= false;
    private int		duration 		= 0;
    private int 	type 			= 0;

    /**
     * Rebuilds items through the Parcel constructor, which must read fields in the same order that
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator CREATOR
            = new Parcelable.Creator() {
        public PostBoostedItem createFromParcel(Parcel in) {
            return new PostBoostedItem(in);
        }

        public PostBoostedItem[] newArray(int size) {
            return new PostBoostedItem[size];
        }
    };

    public PostBoostedItem() {

    }

    public PostBoostedItem(Parcel in) {
        this.expDate = in.readString();
        // Booleans arrive as ints, with 1 meaning true and any other value false.
        this.rankActive = in.readInt() == 1;
        this.valid = in.readInt() == 1;
        this.duration = in.readInt();
        this.type = in.readInt();
    }

	public int getType() {
		return type;
	}
    
    public String getExpDate() {
        return expDate;
	}
	
    public boolean isRankActive() {
        return rankActive;
	}
    
	public boolean isValid() {
        return valid;
	}
	
	public int getDuration() {
		return duration;
	}

	/**
	 * Maps a trimmed rank name to its type code: HomeRank 1, TopRank 2, UrgentRank 4, anything
	 * else 0. A null name throws, and valueOf catches it.
	 */
	private static int getType(String type) {
        if (type.trim().equals("HomeRank")) return 1;
        else if (type.trim().equals("TopRank")) return 2;
        else if (type.trim().equals("UrgentRank")) return 4;
        else return 0;
	}
	
	/**
	 * Example with rankType "TopRank": type becomes 2, and if "TopRank" is exactly "YES", then
	 * TopRankExpDate, TopRankDuration and TopRankValid (1 means valid) are read. When the rank key
	 * is missing or not "YES", the item is still returned with rankActive false and the other
	 * fields at their defaults.
	 */
	public static PostBoostedItem valueOf(final JSONObject jsonObject, String rankType) {
		PostBoostedItem item = null;

		try {
			int itemType = getType(rankType);
			// check item availability, N/A if local item does not support boosted item
			if (itemType != 0) {
				item = new PostBoostedItem();
				item.type = itemType;

				if (jsonObject.has(rankType)) {
	                if (!jsonObject.isNull(rankType)) item.rankActive = jsonObject.getString(rankType).toString().equals("YES");
	                if (item.rankActive) {
	    	            if (jsonObject.has(rankType + "ExpDate") && !jsonObject.isNull(rankType + "ExpDate")) item.expDate = jsonObject.getString(rankType + "ExpDate").trim();
	    	            if (jsonObject.has(rankType + "Duration") && !jsonObject.isNull(rankType + "Duration")) item.duration = jsonObject.getInt(rankType + "Duration");
	    	            if (jsonObject.has(rankType + "Valid") && !jsonObject.isNull(rankType + "Valid")) item.valid = jsonObject.getInt(rankType + "Valid") == 1 ? true : false;
	                }
				}
			}
		} catch (Exception excpError) {
	        excpError.printStackTrace();
		}

        return item;
	}
	
	/**
	 * Only HomeRank, TopRank and UrgentRank have type codes, so the list holds at most three
	 * items, in that order.
	 */
	public static ArrayList<PostBoostedItem> valueOf(final JSONObject jsonObject) {
    	final ArrayList<PostBoostedItem> 	items 					= new ArrayList<PostBoostedItem>();
    	PostBoostedItem 					item 					= null;

    	try {
			item = valueOf(jsonObject, "HomeRank");
			if (item != null) items.add(item);
			
			item = valueOf(jsonObject, "TopRank");
			if (item != null) items.add(item);
			
			item = valueOf(jsonObject, "UrgentRank");
			if (item != null) items.add(item);
			
			item = valueOf(jsonObject, "RelatedRank");
			if (item != null) items.add(item);
		} catch (Exception excpError) {
	        excpError.printStackTrace();
		}

        return items;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the Parcel constructor; booleans go out as 1 for true and 0
		// for false.
		dest.writeString(expDate);
		dest.writeInt(rankActive == true ? 1 : 0);
		dest.writeInt(valid == true ? 1 : 0);
		dest.writeInt(duration);
		dest.writeInt(type);
	}

}
