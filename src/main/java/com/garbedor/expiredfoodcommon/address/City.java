/*
 * Carries a chosen province, city and district between activities as a Parcelable. writeToParcel
 * writes the three strings in that order, and CREATOR reads them back in the same order through
 * the constructor.
 */
package com.garbedor.expiredfoodcommon.address;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的省、市、区，由 CitySelectActivity 回传
 */
public class City implements Parcelable {

	private String province;
	private String city;
	private String district;

	public City(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			// Java evaluates the arguments left to right, so the three reads match the write
			// order: province, city, district.
			return new City(source.readString(), source.readString(), source.readString());
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
