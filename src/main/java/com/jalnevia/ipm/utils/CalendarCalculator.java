/*
 * Derives today's prayer times and the current prayer from saved location settings, and also
 * offers date, weekday and qibla helpers. getLocationObject turns scaled preference strings into
 * an ExtendedLocation, and getSalahTimesForToday passes it with minute offsets to PrayTime. The
 * position and name methods rebuild those times on every call, place each hour:minute string on
 * today's date through getDateFromString, and compare it with the clock. Positions follow
 * getCorrectCurrentSalahTime's switch: 0 Fajr, 1 Sunrise, 2 Zuhr, 3 Asr, 4 and 5 Magrib, 6 Isha.
 */
package com.jalnevia.ipm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalnevia.ipm.CommonConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;

public class CalendarCalculator {
	public static double makkahLatitude = 21.42;
	public static double makkahLongitude = 39.83;
	
	// Qibla bearing for the given latitude / longitude
	public static double calculateQiblaDirection(double lat, double lng) {
        // The bearing is the initial great-circle heading toward 21.4 N, 39.8 E. It is atan2 of
        // the east component y over the north component x, which gives -180 to 180 degrees.
        double qiblaLatitude  = Math.toRadians(21.4);
        double qiblaLongitude = Math.toRadians(39.8);

        double latitude       = Math.toRadians(lat);
        double longitude      = Math.toRadians(lng);
        double y              = Math.sin(qiblaLongitude - longitude);
        double x              = Math.cos(latitude) * Math.tan(qiblaLatitude) - Math.sin(latitude) * Math.cos(qiblaLongitude - longitude);
        // Direction in degree(clockwise) from north. So, need to take positive angle.
        double azimuth        = Math.toDegrees(Math.atan2(y, x));
		// Negative headings are shifted into 0 to 360, so -45 becomes 315.
		if(azimuth < 0 ){
			azimuth += 360;
		}
        return azimuth;
    }
	
	/**
	 * Determines if the date is a Friday
	 * 
	 * @param dateString
	 *            the date to check, in yyyy-MM-dd format
	 * @return is it Friday
	 */
	public static boolean isFriday(String dateString) {
		boolean isFriday = false;
		// An unparsable string yields null here, and cal.setTime then throws, so the argument must
		// be a valid yyyy-MM-dd date.
		Date dt = getDateTime(dateString, "yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			isFriday = true;
		}
		return isFriday;
	}
	
	/**
	 * Gets a (java) date from a string and a format, or null if it cannot be parsed
	 */
	public static Date getDateTime(String strDate, String format) {
		Date date = null;
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern(format);
		// Try with the current locale
		try {
			date = df.parse(strDate);
		} catch (Exception ex) {
		}
		return date;
	}
	/**
	 * Gets a date as a string in yyyy-MM-dd format
	 */
	public static String getDate(Date dt) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added. Both fields are zero-padded, so month index
		// 0 and day 5 give "01" and "05".
		String month = String.format("%02d", ((cal.get(Calendar.MONTH)) + 1));
		String day = String.format("%02d", cal.get(Calendar.DAY_OF_MONTH));
		return String.valueOf(year) + "-" + month + "-" + day;
	}
	
	 public static ExtendedLocation getLocationObject(Context ctx){
		 ExtendedLocation location = new ExtendedLocation("dummyprovider");
		
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);

		// Without saved values the defaults give Makkah. The stored numbers are scaled, so
		// "214233" means 21.4233 degrees and "300" means a +3.00 hour timezone.
		String cityId = settings.getString("pref_location_city", "4949");
		String countryId = settings.getString("pref_location_country", "198");
		String cityName = settings.getString("pref_location_city_name",
				"Makkah");
		String countryName = settings.getString(
				"pref_location_country_name", "Kingdom Of Saudi Arabia");
		String longitude = settings.getString("pref_location_long", "398233");
		String latitude = settings.getString("pref_location_lat", "214233");
		String timezone = settings.getString("pref_location_timezone", "300");
		boolean daylight = settings.getBoolean("pref_location_daytime", false);
		
		String juristic = settings.getString("pref_salah_juristicmethod", "3");
		String calcMethod = settings.getString("pref_salah_calcmethod", "0");
		
		location.setJuristicMethods(juristic);
		location.setCalcMethod(calcMethod);
		
		location.setCityName(cityName);
		// A non-numeric city or country id throws NumberFormatException here.
		location.setCityId(Integer.parseInt(cityId));
		location.setCountryId(Integer.parseInt(countryId));
		location.setCountryName(countryName);
		location.setDayTime(daylight ? 1 : 0);
		location.setTimeZone(Double.parseDouble(timezone) / 100.0);
		location.setLatitude(Double.parseDouble(latitude) / 10000.0);
		location.setLongitude(Double.parseDouble(longitude) / 10000.0);
		// The bearing reads the already scaled-down degrees, so the latitude and longitude setters
		// must run first.
		location.setQiblaDirection((float)CalendarCalculator.calculateQiblaDirection(location.getLatitude(), location.getLongitude()));
		
		return location;
	 }
	 
	public static String[] getSalahTimesForToday(Context ctx) {
		ExtendedLocation ex = CalendarCalculator.getLocationObject(ctx);
		// Make an object of PrayTime
		PrayTime prayTime = new PrayTime();

		Date date = new Date();
		
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		
		// The offsets are fresh zeros unless adjustments are enabled.
		// CommonConstants.getOffsetMinutes must return at least seven entries, or the daylight
		// shift below goes out of bounds.
		int[] offsets = new int[7];
		boolean salahAdjustments = settings.getBoolean("pref_salah_adjustments", false);
		if(salahAdjustments){
			offsets = CommonConstants.getOffsetMinutes(ctx);
		}
		// Interpret the daylight savings kinda thing
		String daylightSavingsAdjustment = settings.getString("pref_daylight_savings", "0");
		// A daylight setting of "1" or "-1" shifts all seven slots by an hour on top of any user
		// offsets, so an offset of 2 becomes 62. Any other value leaves the offsets unchanged.
		if(daylightSavingsAdjustment.equals("1")){
			offsets[0]+=60;
			offsets[1]+=60;
			offsets[2]+=60;
			offsets[3]+=60;
			offsets[4]+=60;
			offsets[5]+=60;
			offsets[6]+=60;
		}else if(daylightSavingsAdjustment.equals("-1")){
			offsets[0]-=60;
			offsets[1]-=60;
			offsets[2]-=60;
			offsets[3]-=60;
			offsets[4]-=60;
			offsets[5]-=60;
			offsets[6]-=60;
		}
		String[] times = prayTime.getPrayerTimes(date, ex, offsets);
		return times;
	}
	
	/**
	 * Numbers the five prayers 0 to 4 in order, unlike the seven-slot positions used elsewhere
	 * here. Unknown names, sunrise included, also give 0.
	 */
	public static int getSalahIdFromName(String salah){
		int salahId = 0;
		if(salah.equalsIgnoreCase("fajr")){
			salahId = 0;
		}else if(salah.equalsIgnoreCase("zuhr")){
			salahId = 1;
		}else if(salah.equalsIgnoreCase("asr")){
			salahId = 2;
		}else if(salah.equalsIgnoreCase("magrib")){
			salahId = 3;
		}else if(salah.equalsIgnoreCase("isha")){
			salahId = 4;
		}
		return salahId;
	}
	
	/**
	 * Maps the name to its slot (Fajr 0, Zuhr 2, Asr 3, Magrib 4, Isha 6), and any other name
	 * keeps 0. It is true when getCurrentSalahPositionForAlarm finds that slot at the current
	 * minute. For example, with Asr at 15:40 and the clock at 15:40, position 3 equals Asr's id 3.
	 */
	public static boolean isThisSalahNow(String salah, Context ctx, int[] offsets){
		boolean result = false;
		int currentSalah = 0;
		int salahId = 0;
		// Fajr
		if(salah.equalsIgnoreCase("fajr")){
			salahId = 0;
		}else if(salah.equalsIgnoreCase("zuhr")){
			salahId = 2;
		}else if(salah.equalsIgnoreCase("asr")){
			salahId = 3;
		}else if(salah.equalsIgnoreCase("magrib")){
			salahId = 4;
		}else if(salah.equalsIgnoreCase("isha")){
			salahId = 6;
		}
		
		currentSalah = CalendarCalculator.getCurrentSalahPositionForAlarm(ctx, offsets);
		if(currentSalah == salahId){
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Uses the same name mapping, but is true when the clock is exactly 30 minutes past that
	 * slot's time, with no offsets added.
	 */
	public static boolean isThisSalahNowFor30MinutesAlarm(String salah, Context ctx){
		boolean result = false;
		int currentSalah = 0;
		int salahId = 0;
		// Fajr
		if(salah.equalsIgnoreCase("fajr")){
			salahId = 0;
		}else if(salah.equalsIgnoreCase("zuhr")){
			salahId = 2;
		}else if(salah.equalsIgnoreCase("asr")){
			salahId = 3;
		}else if(salah.equalsIgnoreCase("magrib")){
			salahId = 4;
		}else if(salah.equalsIgnoreCase("isha")){
			salahId = 6;
		}
		
		currentSalah = CalendarCalculator.getCurrentSalahPositionAfter30Minutes(ctx);
		if(currentSalah == salahId){
			result = true;
		}
		
		return result;
	}
	
	public static boolean isFajrNow(String fajrTime){
		// True when the current time is at or after the given hour:minute today.
		boolean result = true;
	
		Date now = new Date();
		Date dt = getDateFromString(fajrTime);
		if(now.before(dt)){
			result = false;
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Looks only at the five prayer slots 0, 2, 3, 4 and 6 and returns an index from 0 to 4 into
	 * that shorter list. The result is the last prayer whose time has passed, or 0 before Fajr.
	 * Between Asr and Magrib the loop stops at 3 and returns 2; after Isha the loop ends at 5 and
	 * returns 4.
	 */
	public static int getCurrentSalahPositionForSalahChart(Context ctx) {
		int position = 0;
		String[] times = CalendarCalculator.getSalahTimesForToday(ctx);
		String[] actualTimes = {	times[0], 
									times[2], 
									times[3], 
									times[4], 
									times[6] };
		
		Date dt;
		Date now = new Date();
		
		int index = 0;
		for(index =0; index<actualTimes.length;index++){
			dt = getDateFromString(actualTimes[index]);
			if(now.before(dt)){
				break;
			}
		}
		
		if(index == 0){
			index = 0;
		}else{
			index--;
		}
		position = index;
		return position;
	}
	
	/**
	 * Applies the same rule over every slot. It returns 0 before the first time, otherwise the
	 * last slot that has passed, up to the array length minus one.
	 */
	public static int getCurrentSalahPosition(Context ctx) {
		String[] times = CalendarCalculator.getSalahTimesForToday(ctx);
		Date dt;
		Date now = new Date();
		
		int index = 0;
		for(index =0; index<times.length;index++){
			dt = getDateFromString(times[index]);
			if(now.before(dt)){
				break;
			}
		}
		
		if(index == 0){
			index = 0;
		}else{
			index--;
		}
		return index;
	}
	
	
	/**
	 * Returns the first slot whose time plus its offset falls on today's date at the current hour
	 * and minute. If none does, it returns times.length, so a match is seen only during that exact
	 * minute. offsets needs an entry for every slot.
	 */
	public static int getCurrentSalahPositionForAlarm(Context ctx, int[] offsets) {
		String[] times = CalendarCalculator.getSalahTimesForToday(ctx);
		Date dt;
		Date now = new Date();
		Calendar nowCalendar = new GregorianCalendar();
		nowCalendar.setTime(now);

		int index = 0;
		for (index = 0; index < times.length; index++) {
			dt = getDateFromString(times[index]);
			Calendar testCalendar = new GregorianCalendar();
			testCalendar.setTime(dt);
			// Adding minutes can cross midnight, and the date comparison then rejects that slot.
			testCalendar.add(Calendar.MINUTE, offsets[index]);
			if ((testCalendar.get(Calendar.DATE) == nowCalendar
					.get(Calendar.DATE))
					&& (testCalendar.get(Calendar.HOUR_OF_DAY) == nowCalendar
							.get(Calendar.HOUR_OF_DAY))
					&& (testCalendar.get(Calendar.MINUTE) == nowCalendar
							.get(Calendar.MINUTE))
					&& (testCalendar.get(Calendar.SECOND) <= 5)) {
				break;
			}
		}

		return index;
	}

	/**
	 * Uses a fixed 30-minute shift and returns times.length when nothing matches. A time after
	 * 23:29 rolls into the next day and so never matches.
	 */
	public static int getCurrentSalahPositionAfter30Minutes(Context ctx) {
		String[] times = CalendarCalculator.getSalahTimesForToday(ctx);
		Date dt;
		Date now = new Date();
		Calendar nowCalendar = new GregorianCalendar();
		nowCalendar.setTime(now);

		int index = 0;
		for (index = 0; index < times.length; index++) {
			dt = getDateFromString(times[index]);
			Calendar testCalendar = new GregorianCalendar();
			testCalendar.setTime(dt);
			testCalendar.add(Calendar.MINUTE, 30);
			if ((testCalendar.get(Calendar.DATE) == nowCalendar
					.get(Calendar.DATE))
					&& (testCalendar.get(Calendar.HOUR_OF_DAY) == nowCalendar
							.get(Calendar.HOUR_OF_DAY))
					&& (testCalendar.get(Calendar.MINUTE) == nowCalendar
							.get(Calendar.MINUTE))) {
				break;
			}
		}

		return index;
	}
	
	/**
	 * Takes the parts before and after the first colon as the hour and minute and puts them on
	 * today's date, taken from Joda-Time's current DateTime. For example, "05:12" becomes 05:12
	 * today. Parsing is lenient; on failure the trace is printed and null is returned.
	 */
	public static Date getDateFromString(String time){
		String[] dateParts;
		DateTime dt = new DateTime();
		dateParts = time.split(":");
		int dated = dt.get(DateTimeFieldType.dayOfMonth());
		int month = dt.get(DateTimeFieldType.monthOfYear());
		int year = dt.get(DateTimeFieldType.year());
		String hour = dateParts[0];
		String min = dateParts[1];
		String value;
		Date dateValue = null;

		final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";
		SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
		value = dated+"/"+month+"/"+year+" "+hour+":"+min;
		try {
			dateValue = df.parse(value);	
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateValue;
	}
	
	/**
	 * Builds both the clock and the given time at minute precision on today's date, so seconds are
	 * ignored. At 13:00, "12:30" gives true and "15:45" gives false. Non-lenient parsing makes an
	 * out-of-range field such as hour 25 throw ParseException.
	 */
	public static boolean CheckForEarliness(String time) throws ParseException{
		
		String[] dateParts;
		DateTime dt = new DateTime();
		dateParts = time.split(":");
		int dated = dt.get(DateTimeFieldType.dayOfMonth());
		int month = dt.get(DateTimeFieldType.monthOfYear());
		int year = dt.get(DateTimeFieldType.year());
		int hours= dt.get(DateTimeFieldType.hourOfDay());
		int mins= dt.get(DateTimeFieldType.minuteOfHour());
		String value;
		value = dated+"/"+month+"/"+year+" "+hours+":"+mins;

		final String DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm";
		SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
		df.setLenient( false );

		Date dateValue = df.parse(value);

		String hour = dateParts[0];
		String min = dateParts[1];

		value = dated+"/"+month+"/"+year+" "+hour+":"+min;
		Date dateValue2 = df.parse(value);

		if(dateValue.compareTo(dateValue2)>=0){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * Finds the first slot not yet reached and steps back one, giving the latest slot that has
	 * passed. It returns 0 when the first slot is still ahead or only that slot has passed, and 4
	 * whenever every slot has passed. A ParseException from a bad time propagates.
	 */
	public static int getCorrectCurrentSalahInt(
			String[] salahTimes) throws ParseException {
		int retValue = 0;

		int i = 0;
		for (i = 0; i < salahTimes.length; i++) {
			try {
				if (!CalendarCalculator.CheckForEarliness(salahTimes[i])) {
					retValue = i;
					break;
				}
			} catch (ParseException e) {
				throw e;
			}
		}

		if (retValue != 0) {
			retValue = retValue - 1;
		}

		if(i==salahTimes.length){
			retValue = 4;
		}
		return retValue;
	}
	
	/**
	 * Runs the same search, but when every slot has passed it uses the last slot, and it turns the
	 * position into a name. With Fajr 05:00, Sunrise 06:30, Zuhr 12:30 and Asr 15:45 at 13:00, the
	 * first unpassed slot is 3, stepping back gives 2, and the result is "Zuhr".
	 */
	public static String getCorrectCurrentSalahTime(
			String[] salahTimes) throws ParseException {
		String salahName = "Fajr";
		int retValue = 0;

		int i = 0;
		for (i = 0; i < salahTimes.length; i++) {
			try {
				if (!CalendarCalculator.CheckForEarliness(salahTimes[i])) {
					retValue = i;
					break;
				}
			} catch (ParseException e) {
				throw e;
			}
		}

		if (retValue != 0) {
			retValue = retValue - 1;
		}

		if(i==salahTimes.length){
			retValue = i-1;
		}
		
		// Positions 4 and 5 both name Magrib, and any value outside 0 to 6 falls back to Fajr.
		switch(retValue){
			case 0: salahName = "Fajr";
			break;
			
			case 1: salahName = "Sunrise";
				break;
				
			case 2: salahName = "Zuhr";
				break;
			
			case 3: salahName = "Asr";
				break;
				
			case 4: salahName = "Magrib";
				break;
				
			case 5: salahName = "Magrib";
				break;
				
			case 6: salahName = "Isha";
				break;
				
			default: salahName = "Fajr"; 
		}
		return salahName;
	}
}
