/*
 * Extends Android's Location so that one object carries the coordinates together with the city,
 * time zone and calculation settings. Callers fill it through setters. PrayTime and the compass
 * screen then read it back.
 */
package com.jalnevia.ipm.utils;

import android.location.Location;

/**
 * A location with the city, time zone and calculation settings the salah times need.
 */
public class ExtendedLocation extends Location {
	/**
	 * PrayTime gives a doubled asr shadow for "1" and a single shadow for any other value, null
	 * included.
	 */
	private String juristicMethods;
	/**
	 * PrayTime parses this as an index into its methods table, so it must be a numeric string from
	 * 0 to 6, or the lookup throws.
	 */
	private String calcMethod;
	private String cityName;
	private String countryName;
	private int cityId;
	private int countryId;
	// 1 when daylight saving time is on
	private int dayTime;
	// hours from GMT
	private double timeZone;
	// degrees clockwise from north
	private float qiblaDirection;

	public ExtendedLocation(String provider) {
		super(provider);
	}

	public String getJuristicMethods() {
		return juristicMethods;
	}

	public void setJuristicMethods(String juristicMethods) {
		this.juristicMethods = juristicMethods;
	}

	public String getCalcMethod() {
		return calcMethod;
	}

	public void setCalcMethod(String calcMethod) {
		this.calcMethod = calcMethod;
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

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public int getDayTime() {
		return dayTime;
	}

	public void setDayTime(int dayTime) {
		this.dayTime = dayTime;
	}

	public double getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(double timeZone) {
		this.timeZone = timeZone;
	}

	public float getQiblaDirection() {
		return qiblaDirection;
	}

	public void setQiblaDirection(float qiblaDirection) {
		this.qiblaDirection = qiblaDirection;
	}
}
