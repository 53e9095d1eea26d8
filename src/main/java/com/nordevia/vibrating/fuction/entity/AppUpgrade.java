package com.nordevia.vibrating.fuction.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A new version of the app to download; forced: the old one may no longer be used. */
public class AppUpgrade implements Parcelable {
	private String url;
	private boolean forced;

	public AppUpgrade(String url, boolean forced) {
		this.url = url;
		this.forced = forced;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForced() {
		return forced;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeInt(forced ? 1 : 0);
	}

	public static final Parcelable.Creator<AppUpgrade> CREATOR = new Parcelable.Creator<AppUpgrade>() {
		public AppUpgrade createFromParcel(Parcel in) {
			return new AppUpgrade(in.readString(), in.readInt() == 1);
		}

		public AppUpgrade[] newArray(int size) {
			return new AppUpgrade[size];
		}
	};
}
