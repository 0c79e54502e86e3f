/*
 * Immutable name-and-number pair that Android can pass between components by flattening its two
 * strings into a Parcel and rebuilding them through CREATOR.
 */
package com.solmelin.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked contact: its name and one phone number.
 */
public class Contact implements Parcelable {

	private final String mName;
	private final String mPhoneNumber;

	public Contact(String name, String phoneNumber) {
		mName = name;
		mPhoneNumber = phoneNumber;
	}

	public String getName() {
		return mName;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel: name first, then number.
		dest.writeString(mName);
		dest.writeString(mPhoneNumber);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first string read becomes the name.
			return new Contact(in.readString(), in.readString());
		}

		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};
}
