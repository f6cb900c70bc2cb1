/*
 * Immutable progress or result report for a post submission, identified by an id and sent as a
 * Parcelable. One constructor builds a final report with status, code and message and zero
 * progress; the other builds an in-progress report with code 0 and an empty message.
 */
package com.elriren.app.object;

import android.os.Parcel;
import android.os.Parcelable;

public class SubmitPostStatus implements Parcelable {

	/**
	 * Values for status; the two-argument constructor always sets STATUS_IN_PROGRESS, while the
	 * four-argument one takes any int unchecked.
	 */
	public static final int STATUS_IN_PROGRESS = 1;
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_ERROR = 3;

	private final String id;
	private final int code;
	private final int progress;
	private final int status;
	private final String message;

	public SubmitPostStatus(String id, int status, int code, String message) {
		this.id = id;
		this.code = code;
		this.progress = 0;
		this.status = status;
		this.message = message;
	}

	public SubmitPostStatus(String id, int progress) {
		this.id = id;
		this.code = 0;
		this.progress = progress;
		this.status = STATUS_IN_PROGRESS;
		this.message = "";
	}

	/**
	 * Field order matches writeToParcel: id, code, progress, status, message.
	 */
	private SubmitPostStatus(Parcel in) {
		id = in.readString();
		code = in.readInt();
		progress = in.readInt();
		status = in.readInt();
		message = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(code);
		dest.writeInt(progress);
		dest.writeInt(status);
		dest.writeString(message);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SubmitPostStatus createFromParcel(Parcel in) {
			return new SubmitPostStatus(in);
		}

		public SubmitPostStatus[] newArray(int size) {
			return new SubmitPostStatus[size];
		}
	};

	public String getId() {
		return id;
	}

	public int getCode() {
		return code;
	}

	public int getProgress() {
		return progress;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
