package com.jalnevia.ipm.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Computes a day's salah times at a place from the sun's position, in the
 * order of CommonConstants.prayerNames: Fajr, Sunrise, Zuhr, Asr, Sunset, Magrib, Isha.
 */
public class PrayTime {
	// the sun's centre is this far below the horizon at sunrise and sunset (refraction and its radius)
	private static final double SUNRISE_ANGLE = 0.833;

	// one row per CommonConstants.CalculationMethodValues:
	// fajr angle, magrib angle (0: at sunset), isha angle, isha minutes after magrib (0: by its angle)
	private static final double[][] methods = {
		{ 16, 4, 14, 0 },		// Jaffri
		{ 18, 0, 18, 0 },		// Karachi
		{ 15, 0, 15, 0 },		// ISNA
		{ 18, 0, 17, 0 },		// World Muslim League
		{ 18.5, 0, 0, 90 },		// Umm Al Qura Makkah
		{ 19.5, 0, 17.5, 0 },	// Egypt
		{ 17.7, 4.5, 14, 0 }	// Tehran
	};

	/**
	 * the day's times as "HH:mm", each moved by its offset in minutes
	 */
	public String[] getPrayerTimes(Date date, ExtendedLocation location, int[] offsets) {
		return formatTimes(date, location, offsets, false);
	}

	/**
	 * the same times as getPrayerTimes, in 12-hour form for display
	 */
	public String[] getPrayerTimes12H(Date date, ExtendedLocation location, int[] offsets) {
		return formatTimes(date, location, offsets, true);
	}

	private String[] formatTimes(Date date, ExtendedLocation location, int[] offsets, boolean twelveHours) {
		double[] times = computeTimes(date, location);
		String[] result = new String[times.length];
		for (int i = 0; i < times.length; i++) {
			int minutes = (int) Math.round(times[i] * 60) + offsets[i];
			minutes = ((minutes % 1440) + 1440) % 1440;
			int hours = minutes / 60;
			if (twelveHours) {
				result[i] = String.format("%d:%02d %s", (hours + 11) % 12 + 1, minutes % 60, hours < 12 ? "am" : "pm");
			} else {
				result[i] = String.format("%02d:%02d", hours, minutes % 60);
			}
		}
		return result;
	}

	/**
	 * the day's times in hours of the location's local time
	 */
	private double[] computeTimes(Date date, ExtendedLocation location) {
		double[] method = methods[Integer.parseInt(location.getCalcMethod())];
		// Hanafi measures asr at a shadow twice an object's length, Shafii at once
		int shadowFactor = "1".equals(location.getJuristicMethods()) ? 2 : 1;
		double lat = location.getLatitude();

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// julian day of the date's midnight at the location's meridian
		double jDate = julianDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH))
				- location.getLongitude() / (15 * 24);

		// in the location's solar hours, each from a first guess of its hour
		double fajr = sunAngleTime(jDate, method[0], lat, 5, true);
		double sunrise = sunAngleTime(jDate, SUNRISE_ANGLE, lat, 6, true);
		double zuhr = 12 - sunPosition(jDate + 0.5)[1];
		double asr = asrTime(jDate, shadowFactor, lat, 13);
		double sunset = sunAngleTime(jDate, SUNRISE_ANGLE, lat, 18, false);
		double magrib = method[1] > 0 ? sunAngleTime(jDate, method[1], lat, 18, false) : sunset;
		double isha = method[3] > 0 ? magrib + method[3] / 60 : sunAngleTime(jDate, method[2], lat, 18, false);

		// far from the equator the sun may not reach the angle: take that part of the night instead
		double night = 24 + sunrise - sunset;
		if (Double.isNaN(fajr)) {
			fajr = sunrise - night * method[0] / 60;
		}
		if (Double.isNaN(magrib)) {
			magrib = sunset + night * method[1] / 60;
		}
		if (Double.isNaN(isha)) {
			isha = sunset + night * method[2] / 60;
		}

		double[] times = { fajr, sunrise, zuhr, asr, sunset, magrib, isha };
		double shift = location.getTimeZone() + location.getDayTime() - location.getLongitude() / 15;
		for (int i = 0; i < times.length; i++) {
			times[i] += shift;
		}
		return times;
	}

	/**
	 * the hour at which the sun is the given angle below the horizon, before noon when morning is true
	 */
	private double sunAngleTime(double jDate, double angle, double lat, double guess, boolean morning) {
		double[] sun = sunPosition(jDate + guess / 24);
		double decl = Math.toRadians(sun[0]);
		double latitude = Math.toRadians(lat);
		double cosHourAngle = (-Math.sin(Math.toRadians(angle)) - Math.sin(decl) * Math.sin(latitude))
				/ (Math.cos(decl) * Math.cos(latitude));
		double hours = Math.toDegrees(Math.acos(cosHourAngle)) / 15;
		double noon = 12 - sun[1];
		return morning ? noon - hours : noon + hours;
	}

	/**
	 * asr: when an object's shadow is its noon shadow plus shadowFactor times its length
	 */
	private double asrTime(double jDate, int shadowFactor, double lat, double guess) {
		double decl = sunPosition(jDate + guess / 24)[0];
		double altitude = Math.toDegrees(Math.atan(1 / (shadowFactor + Math.tan(Math.toRadians(Math.abs(lat - decl))))));
		return sunAngleTime(jDate, -altitude, lat, guess, false);
	}

	/**
	 * the sun's declination (degrees) and the equation of time (hours) at a julian day
	 */
	private double[] sunPosition(double jd) {
		double d = jd - 2451545.0;
		double meanAnomaly = Math.toRadians(357.529 + 0.98560028 * d);
		double meanLongitude = 280.459 + 0.98564736 * d;
		double longitude = Math.toRadians(meanLongitude + 1.915 * Math.sin(meanAnomaly) + 0.020 * Math.sin(2 * meanAnomaly));
		double obliquity = Math.toRadians(23.439 - 0.00000036 * d);
		double rightAscension = Math.toDegrees(Math.atan2(Math.cos(obliquity) * Math.sin(longitude), Math.cos(longitude)));
		double equation = (meanLongitude - rightAscension) / 15;
		equation = ((equation % 24) + 36) % 24 - 12;
		double declination = Math.toDegrees(Math.asin(Math.sin(obliquity) * Math.sin(longitude)));
		return new double[] { declination, equation };
	}

	private double julianDate(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}
		double century = Math.floor(year / 100.0);
		double gregorian = 2 - century + Math.floor(century / 4);
		return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + gregorian - 1524.5;
	}
}
