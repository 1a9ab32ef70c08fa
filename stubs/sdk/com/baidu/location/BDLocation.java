// Stand-in for the Baidu location SDK: a location fix (its kind and its city).
package com.baidu.location;

public class BDLocation {

	public static final int TypeNetWorkLocation = 161;
	// no fix could be made
	static final int TYPE_NONE = 0;

	private final int locType;
	private final String city;

	BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
