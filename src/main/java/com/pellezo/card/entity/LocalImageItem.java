/*
 * Describes a local image chosen from storage and makes it Parcelable.
 */
package com.pellezo.card.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalImageItem implements Parcelable {
	public int imageId;
	public String path;
	public String thumbPath;
	public long lastModifyTime;
	public boolean isSelected;
	public boolean isThumbPathValid = false;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only imageId, thumbPath and path are written, in that order, and createFromParcel must read
	 * them back in the same order. lastModifyTime, isSelected and isThumbPathValid come back as 0
	 * and false.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(imageId);
		out.writeString(thumbPath);
		out.writeString(path);
	}

	public static final Parcelable.Creator<LocalImageItem> CREATOR = new Creator<LocalImageItem>() {

		@Override
		public LocalImageItem[] newArray(int size) {
			return new LocalImageItem[size];

		}

		@Override
		public LocalImageItem createFromParcel(Parcel in) {

			LocalImageItem imageItem = new LocalImageItem();
			imageItem.imageId = in.readInt();
			imageItem.thumbPath = in.readString();
			imageItem.path = in.readString();

			return imageItem;

		}
	};
}
