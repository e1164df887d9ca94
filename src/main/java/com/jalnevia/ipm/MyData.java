package com.jalnevia.ipm;

/**
 * A spinner item: the label it shows and the value it stands for.
 */
public class MyData {
	private String label;
	private String value;

	public MyData(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return label;
	}
}
