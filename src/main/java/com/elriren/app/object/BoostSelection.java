/*
 * Parcelable pair of a boost package id and a rank type, built by BoostPackageView for the rank
 * update; 0 in either field marks an empty slot or an unchecked box.
 */
package com.elriren.app.object;

import android.os.Parcel;
import android.os.Parcelable;

public class BoostSelection implements Parcelable {

	/**
	 * Private Parcel Constructor
	 */
	private BoostSelection(Parcel in) {
		// Reads in the order writeToParcel writes, packageId then rankType; changing one order
		// requires changing the other.
		packageId = in.readInt();
		rankType = in.readInt();
	}

	/**
	 * Private Members
	 * 
	 */
	private int packageId = 0;
	private int rankType = 0;

	/**
	 * Constructor
	 */
	public BoostSelection() {
	}

	/**
	 * Public Methods
	 */
	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public int getPackageId() {
		return this.packageId;
	}

	public void setRankType(int type) {
		this.rankType = type;
	}

	public int getRankType() {
		return this.rankType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.packageId);
		dest.writeInt(this.rankType);
	}

	/**
	 * Creator used by the platform to rebuild instances from a Parcel through the private
	 * constructor.
	 */
	public static final Parcelable.Creator<BoostSelection> CREATOR = new Parcelable.Creator<BoostSelection>() {
		public BoostSelection createFromParcel(final Parcel in) {
			return new BoostSelection(in);
		}

		public BoostSelection[] newArray(final int size) {
			return new BoostSelection[size];
		}
	};
}
