/*
 * Holds one location as an index, latitude, longitude and address line key, with a static helper
 * that builds a filled instance in one call.
 */
package com.belbera.bestroute;

public class MapLocation {
	int mIndex = 0;
	double mLat = 0, mLng = 0;
	String mAddressLineKey = "";

	public int getIndex() { return mIndex; }
	public void setIndex(int index) { mIndex = index; }

	/**
	 * Returns a Double autoboxed from the primitive field, so callers never get null and see 0
	 * when unset.
	 */
	public Double getLat() { return mLat; }
	public void setLat(double lat) { mLat = lat; }

	public Double getLng() { return mLng; }
	public void setLng(double lng) { mLng = lng; }

	public String getAddressLineKey() { return mAddressLineKey; }
	public void setAddressLineKey(String addressLineKey) { mAddressLineKey = addressLineKey; }
	
	/**
	 * Creates a location holding the given index, coordinates and address line key.
	 */
	static MapLocation setLocationData(int inIndex, double inLat, double inLng, String inAddressLineKey) {
		MapLocation ml = new MapLocation();
		ml.setIndex(inIndex);
		ml.setLat(inLat);
		ml.setLng(inLng);
		ml.setAddressLineKey(inAddressLineKey);		
		return ml;
	}
}
