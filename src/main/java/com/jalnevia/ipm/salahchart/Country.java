package com.jalnevia.ipm.salahchart;

/**
 * A country of the location database.
 */
public class Country {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
