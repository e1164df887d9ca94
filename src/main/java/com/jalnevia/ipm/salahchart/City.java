/*
 * Holds one city row as plain fields, set one at a time and read back through getters, with no
 * checks and no conversion of the scaled numbers.
 */
package com.jalnevia.ipm.salahchart;

/**
 * A city of the location database: latitude and longitude in degrees x 10000,
 * timezone in hours x 100, daylight 1 when daylight saving is kept.
 */
public class City {
	private int cityId;
	private String cityName;
	private String countryName;
	private int countryId;
	private String state;
	/**
	 * Latitude and longitude are ints in degrees times 10000, so 215000 means 21.5 degrees; divide
	 * by 10000 before using either as degrees.
	 */
	private int latitude;
	private int longitude;
	private int daylight;
	/**
	 * Hours times 100, so 550 stands for +5.5 hours and -350 for -3.5.
	 */
	private int timezone;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getLatitude() {
		return latitude;
	}

	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}

	public int getLongitude() {
		return longitude;
	}

	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}

	public int getDaylight() {
		return daylight;
	}

	public void setDaylight(int daylight) {
		this.daylight = daylight;
	}

	public int getTimezone() {
		return timezone;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}
}
