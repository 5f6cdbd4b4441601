/*
 * Holds one address record built from JSON and carried between Android components as a Parcelable.
 * parse(JSONObject) copies each known key that is present into its field, and parse(JSONArray)
 * builds a list by calling it for each element. Fields whose key is absent stay null, or 0 for
 * isDefault. writeToParcel and the Parcel constructor must handle the eleven fields in the same
 * order, and CREATOR relies on that order to rebuild an instance on the receiving side.
 */
package com.elneto.mibaby.me.micredits.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressDetail implements Parcelable {
	
	public String addressId;
	public String address;
	public String districtName;
	public String cityName;
	public String name;
	public String phone;
	public String districtId;
	public String cityId;
	public String provinceId;
	/**
	 * Filled from the province_name key and written to the parcel between districtId and cityName.
	 */
	public String provoiceName;
	/**
	 * Read as an int from is_default; it stays 0 when the key is missing.
	 */
	public int isDefault;
	
	/**
	 * Used by parse; the Parcel constructor below is the other way to build an instance.
	 */
	public AddressDetail(){};
	
	public static AddressDetail parse(JSONObject object) {
		AddressDetail detail = new AddressDetail();

		// A key is read only when has reports it. If a present value can't be read as the
		// requested type, the getter throws and the catch logs it, so the detail comes back with
		// only the fields read before that key.
		try {
			if (object.has("address_id"))
				detail.addressId = object.getString("address_id");
			
			if (object.has("name"))
				detail.name = object.getString("name");
			
			if (object.has("phone"))
				detail.phone = object.getString("phone");
			
			if (object.has("address"))
				detail.address = object.getString("address");
			
			if (object.has("is_default"))
				detail.isDefault = object.getInt("is_default");
			
			if (object.has("province_id"))
				detail.provinceId = object.getString("province_id");
			
			if (object.has("city_id"))
				detail.cityId = object.getString("city_id");
			
			if (object.has("district_id"))
				detail.districtId = object.getString("district_id");
			
			if (object.has("province_name"))
				detail.provoiceName = object.getString("province_name");
			
			if (object.has("city_name"))
				detail.cityName = object.getString("city_name");
			
			if (object.has("district_name"))
				detail.districtName = object.getString("district_name");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return detail;
	}
	
	public static List<AddressDetail> parse(JSONArray array) {
		List<AddressDetail> list = new ArrayList<AddressDetail>();
		// The try wraps the whole loop, so an element that is not a JSON object ends the loop and
		// the list keeps only the entries before it.
		try {
			for (int i=0;i<array.length();i++){
				// parse(JSONObject) catches its own errors, so a bad field inside one element
				// still adds a partly filled entry instead of stopping the loop.
				AddressDetail model = AddressDetail.parse(array.getJSONObject(i));
				list.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Required for Parcelable types; createFromParcel hands the parcel to the constructor that
	 * reads the fields back.
	 */
	public static final Parcelable.Creator<AddressDetail> CREATOR = new Creator<AddressDetail>() {

		@Override
		public AddressDetail createFromParcel(Parcel source) {
			return new AddressDetail(source);
		}

		@Override
		public AddressDetail[] newArray(int size) {
			return new AddressDetail[size];
		}
	};
	
	public String getAddress() {
		return address;
	}
	public String getAddressId() {
		return addressId;
	}
	public String getCityId() {
		return cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public String getDistrictId() {
		return districtId;
	}
	public String getDistrictName() {
		return districtName;
	}
	public int getIsDefault() {
		return isDefault;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getProvinceId() {
		return provinceId;
	}
	public String getProvoiceName() {
		return provoiceName;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public void setDistrictId(String districtId) {
		this.districtId = districtId;
	}
	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
	public void setProvoiceName(String provoiceName) {
		this.provoiceName = provoiceName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in AddressDetail(Parcel): addressId, address,
	 * name, phone, isDefault, then the three ids and the three names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(addressId);
		dest.writeString(address);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeInt(isDefault);
		dest.writeString(provinceId);
		dest.writeString(cityId);
		dest.writeString(districtId);
		dest.writeString(provoiceName);
		dest.writeString(cityName);
		dest.writeString(districtName);
	}
	
	/**
	 * Reads in the same order that writeToParcel writes. Reordering or adding a field on only one
	 * side shifts every later value into the wrong field.
	 */
	public AddressDetail(Parcel in){
		addressId = in.readString();
		address = in.readString();
		name = in.readString();
		phone = in.readString();
		isDefault = in.readInt();
		provinceId = in.readString();
		cityId = in.readString();
		districtId = in.readString();
		provoiceName = in.readString();
		cityName = in.readString();
		districtName = in.readString();
	}
}
