package com.belbera.fusiontables;

import android.location.Location;

/**
 * One row of a fusion table: its place in the route, name, description and point.
 */
public class FeatureEntry {
	/**
	 * This field is 0 until set.
	 */
	private int sequence;
	private String name;
	private String description;
	/**
	 * The tests read only latitude and longitude from this point.
	 */
	private Location geometry;

	public int getSequence() { return sequence; }
	public void setSequence(int sequence) { this.sequence = sequence; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }

	public Location getGeometry() { return geometry; }
	public void setGeometry(Location geometry) { this.geometry = geometry; }
}
