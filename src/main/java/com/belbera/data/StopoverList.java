/*
 * Holds one row of the stopover table as plain public fields. The column comments give each
 * field's position in the provider's CREATE TABLE, where _id is column 0. The boxed getters let
 * the comparator classes in this package sort lists of these rows by latitude, visit sequence or
 * address key with compareTo.
 */
package com.belbera.data;

public class StopoverList {
	public long id;
	public String route; // column 1
	public String addressLineKey; // column 2
	public double latitude; // column 3
	public double longitude; // column 4
	public String addressLine0; // column 5
	public String addressLine1; // column 6
	public String addressLine2; // column 7
	public String adminArea; // column 8
	public String contact; // column 9
	public int locNum; // column 10
	public int prevLinkLoc; // column 11
	public int nextLinkLoc; // column 12
	public long timeArrive; // column 13
	public long timeStopover; // column 14
	public long timeDeparture; // column 15
	public int visitSequence; // column 16
	public long timeToGetHere; // column 17
	public long distanceToHere; // column 18
	/**
	 * visited has no column in the table and neither constructor sets it, so it starts at 0.
	 */
	public int visited;

	/**
	 * Leaves every field at its Java default: null strings and zero numbers.
	 */
	public StopoverList() {
	}

	public StopoverList(long id, String route, String addressLineKey,
			double latitude, double longitude, String addressLine0,
			String addressLine1, String addressLine2, String adminArea,
			String contact, int locNum, int prevLinkLoc, int nextLinkLoc,
			long timeArrive, long timeStopover, long timeDeparture,
			int visitSequence, long timeToGetHere, long distanceToHere) {
		this.id = id;
		this.route = route;
		this.addressLineKey = addressLineKey;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addressLine0 = addressLine0;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.adminArea = adminArea;
		this.contact = contact;
		this.locNum = locNum;
		this.prevLinkLoc = prevLinkLoc;
		this.nextLinkLoc = nextLinkLoc;
		this.timeArrive = timeArrive;
		this.timeStopover = timeStopover;
		this.timeDeparture = timeDeparture;
		this.visitSequence = visitSequence;
		this.timeToGetHere = timeToGetHere;
		this.distanceToHere = distanceToHere;
	}

	/**
	 * Puts route on its own line, then the other text and number fields separated by spaces; id,
	 * latitude, longitude and visited are left out.
	 */
	@Override
	public String toString() {
		return route + "\n"
				+ addressLineKey + " "
				+ addressLine0 + " "
				+ addressLine1 + " "
				+ addressLine2 + " "
				+ adminArea + " "
				+ contact + " "
				+ locNum + " "
				+ prevLinkLoc + " "
				+ nextLinkLoc + " "
				+ timeArrive + " "
				+ timeStopover + " "
				+ timeDeparture + " "
				+ visitSequence + " "
				+ timeToGetHere + " "
				+ distanceToHere;
	}
	
	/**
	 * Boxes the primitive so the comparators can call Double.compareTo.
	 */
	public Double getLongitude() {
		return this.longitude;
	}
	
	public Double getLatitude() {
		return this.latitude;
	}
	
	public Integer getVisitSequence() {
		return this.visitSequence;
	}
	
	public String getAddressLineKey() {
		return this.addressLineKey;
	}
	

}
