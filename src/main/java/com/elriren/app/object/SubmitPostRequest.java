/*
 * Holds one post submission, made up of its data, local paths of images to upload and boost
 * selections, and can be written to and rebuilt from a Parcel with the same id. A request gets a
 * random UUID id when built, is filled through addImagesToUpload, and validate then requires data
 * and at least one image.
 */
package com.elriren.app.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.UUID;

public class SubmitPostRequest implements Parcelable {

	//UUID of Request
	private final String id;
	private ArrayList<String> imagesToUpload = null;
	private PostData data = null;
	private BoostSelection[] boostSelections = null;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other misreads the parcel.
	 */
	private SubmitPostRequest(Parcel in) {
		super();
		id = in.readString();
		data = in.readParcelable(PostData.class.getClassLoader());
		imagesToUpload = in.readArrayList(String.class.getClassLoader());
		// The length is read first so an array of that size exists before readTypedArray fills it.
		boostSelections = new BoostSelection[in.readInt()];
		in.readTypedArray(boostSelections, BoostSelection.CREATOR);
	}

	public SubmitPostRequest(PostData data, BoostSelection[] boostSelections) {
		super();
		this.id = UUID.randomUUID().toString();
		this.data = data;
		this.imagesToUpload = new ArrayList<String>();
		this.boostSelections = boostSelections;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeParcelable(data, flags);
		dest.writeList(imagesToUpload);
		// Writes the length ahead of the elements for the parcel constructor; boostSelections must
		// be non-null here.
		dest.writeInt(boostSelections.length);
		dest.writeTypedArray(boostSelections, flags);
	}

	public static final Parcelable.Creator CREATOR
		= new Parcelable.Creator() {
		public SubmitPostRequest createFromParcel(Parcel in) {
			return new SubmitPostRequest(in);
		}

		public SubmitPostRequest[] newArray(int size) {
			return new SubmitPostRequest[size];
		}
	};


	public void validate() throws IllegalArgumentException {
		if (data == null) {
			throw new IllegalArgumentException("Data cannot be blank");
		} else if (imagesToUpload.isEmpty()){
			throw new IllegalArgumentException("You have to add at least one file to upload");
		}
	}

	public void addImagesToUpload(String imagePath) {
		imagesToUpload.add(imagePath);
	}

	public String getId() {
		return id;
	}

	public PostData getData() {
		return data;
	}

	public BoostSelection[] getBoostSelections() {
		return boostSelections;
	}

	public ArrayList<String> getImagesToUpload() {
		return imagesToUpload;
	}

}
