/*
 * Represents one segment between two map locations, with a straight-line distance and a
 * travel-time value. setRouteSegment builds a segment from its end points and computes the
 * distance, which EdgeSwap uses to score reconnected pairs. Travel time stays 0.0 unless
 * setTravelTime is called.
 */
package com.belbera.bestroute;

import com.google.android.maps.GeoPoint;

public class Edge {
	/**
	 * Maps to the start node of our graph.
	 * 
	 */
	MapLocation m_StartLoc = new MapLocation();
	/**
	 * Maps to the end node of our graph.
	 * 
	 */
	MapLocation m_EndLoc = new MapLocation();
	/**
	 * Maps to the distance of our graph.
	 * 
	 */
	Double m_Distance = new Double(0.0);

	/**
	 * Maps to the total travel time of our graph.
	 * 
	 */
	Double m_TravelTime = new Double(0.0);

	public int getStartLocID() {
		return m_StartLoc.getIndex();
	}

	public int getEndLocID() {
		return m_EndLoc.getIndex();
	}

	public MapLocation getStartLoc() {
		return m_StartLoc;
	}

	public void setStartLoc(MapLocation startLoc) {
		m_StartLoc = startLoc;
	}

	public MapLocation getEndLoc() {
		return m_EndLoc;
	}

	public void setEndLoc(MapLocation endLoc) {
		m_EndLoc = endLoc;
	}

	/**
	 * Distance comes from the locations passed in, not from the stored start and end, so callers
	 * pass the same pair they stored.
	 */
	public void setDistance(MapLocation startLoc, MapLocation endLoc) {
		m_Distance = calcDistance(startLoc.getLat(), startLoc.getLng(), endLoc
				.getLat(), endLoc.getLng());
	}

	public Double getDistance() {
		return m_Distance;
	}

	/**
	 * Fills travel time with the same straight-line value that calcDistance gives for the
	 * distance.
	 */
	public void setTravelTime(MapLocation startLoc, MapLocation endLoc) {
		m_TravelTime = calcDistance(startLoc.getLat(), startLoc.getLng(),
				endLoc.getLat(), endLoc.getLng());
	}

	public Double getTravelTime() {
		return m_TravelTime;
	}

	static Edge setRouteSegment(MapLocation startLoc, MapLocation endLoc) {

		Edge rs = new Edge();
		rs.setStartLoc(startLoc);
		rs.setEndLoc(endLoc);
		rs.setDistance(startLoc, endLoc);
		return rs;
	}

	/**
	 * Planar Euclidean distance in the units of the inputs, here degrees of latitude and
	 * longitude: points (0,0) and (3,4) give 5.
	 */
	public double calcDistance(double x1, double y1, double x2, double y2) {

		double distance;
		double dx;
		double dy;

		dx = x1 - x2;
		dy = y1 - y2;
		distance = Math.sqrt(dx * dx + dy * dy);
		return distance;
	}

	public void drawEdge(MapLocation startLoc, MapLocation endLoc) {

		int v1Lat;
		int v1Lng;
		int v2Lat;
		int v2Lng;
		GeoPoint v1;
		GeoPoint v2;

		// Degrees are scaled to whole microdegrees for GeoPoint: a latitude of 37.5 becomes
		// 37500000, and any finer fraction is truncated.
		v1Lat = (int) (startLoc.mLat * 1E6);
		v1Lng = (int) (startLoc.mLng * 1E6);
		v1 = new GeoPoint(v1Lat, v1Lng);
		v2Lat = (int) (endLoc.mLat * 1E6);
		v2Lng = (int) (endLoc.mLng * 1E6);
		v2 = new GeoPoint(v2Lat, v2Lng);

	}

	public void drawLoc(MapLocation Loc, String dataFilePath) {
	}

	public void eraseEdge(MapLocation startLoc, MapLocation endLoc) {
	}
}
