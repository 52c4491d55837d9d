package com.belbera.fusiontables;

/**
 * One fusion table as listed by the server: its id, name and description.
 */
public class FusionTable {
	private String id;
	private String name;
	private String description;

	/**
	 * This is the server-issued id. Replacing a table under the same name gives it a new id.
	 */
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
}
