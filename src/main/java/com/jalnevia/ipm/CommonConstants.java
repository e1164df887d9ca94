/*
 * Holds shared lookup tables and static helpers for the prayer screens. It converts between
 * Gregorian and Islamic (Hijri) dates with Joda-Time and reads the per-prayer minute offsets that
 * ManualAdjustments saves to the default SharedPreferences. The resource-ID arrays are looked up
 * with one-based calendar fields minus one, so their order must match Joda's numbering. The
 * conversion helpers catch every exception, so callers get placeholder or partly filled results
 * instead of an error.
 */
package com.jalnevia.ipm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CommonConstants {
	public final static String PRAYER_CHART_SCREEN="1";
	public final static String PREFERENCES_SCREEN="2";
	/**
	 * Parallel with JuristicMethodsValues: the label at index i goes with the stored value at
	 * index i, for example "Hanafi" with "1".
	 */
	public static String[] JuristicMethods = {"Shafii","Hanafi"};
	public static String[] JuristicMethodsValues = {"0","1"};
	/**
	 * getOffsetMinutes returns a 7-slot array in this same order, so slot 0 is Fajr, 2 is Zuhr, 3
	 * is Asr, 5 is Magrib and 6 is Isha.
	 */
	public static String[] prayerNames = {"Fajr", "Sunrise", "Zuhr", "Asr", "Sunset", "Magrib", "Isha"};
	public static String[] CalculationMethods = {"Jaffri","Karachi","ISNA","World Muslim League","Umm Al Qura Makkah","Egypt","Tehran"};
	public static String[] CalculationMethodValues = {"0","1","2","3","4","5","6"};
	public static int[] monthNames = {R.string.month1,R.string.month2,R.string.month3,R.string.month4,R.string.month5,R.string.month6,
											R.string.month7,R.string.month8,R.string.month9,R.string.month10,R.string.month11,R.string.month12};
	public static int[] gregMonthNames = {R.string.greg_month1,R.string.greg_month2,R.string.greg_month3,R.string.greg_month4,R.string.greg_month5,R.string.greg_month6,
		R.string.greg_month7,R.string.greg_month8,R.string.greg_month9,R.string.greg_month10,R.string.greg_month11,R.string.greg_month12};
	
	/**
	 * Joda's dayOfWeek runs from 1 (Monday) to 7 (Sunday), so dayOfWeek-1 indexes this array and
	 * the order must start at Monday.
	 */
	public static int[] dayNames = {R.string.monday,R.string.tuesday,R.string.wednesday,R.string.thursday,R.string.friday,R.string.saturday,R.string.sunday};
	public static final String ISLAMIC_DATE_FORMAT = "yyyy MMM dd";
	public static final String GENERAL_DATE = "ddMMyyyy";
	public static DateTimeFormatter islamicDateFormatter = DateTimeFormat.forPattern(ISLAMIC_DATE_FORMAT);
	public static DateTimeFormatter gregDate = DateTimeFormat.forPattern(GENERAL_DATE);
	
	/**
	 * Returns null when the input is null or empty, or when parsing fails. An empty pattern falls
	 * back to Joda's medium date style for the default locale.
	 */
	public static Date convertHijriToGregorian(String dateAsString,String pattern) {
		Date date = null;
		if (dateAsString != null && !"".equals(dateAsString)){
			DateTimeFormatter fmt;
			if (pattern != null && !"".equals(pattern)){
				fmt = DateTimeFormat.forPattern(pattern);
			}else{
				fmt = DateTimeFormat.mediumDate();
			}
			// With the Islamic chronology, the parsed year, month and day are read as Hijri
			// fields, and toDate() turns the resulting instant into a java.util.Date.
			fmt = fmt.withChronology(IslamicChronology.getInstance());
			try{
				DateTime hijriDate =  fmt.parseDateTime(dateAsString);
				date = hijriDate.toDate();
			}catch(Exception e){
				/* ignore */						}
		}
		return date;
		
	}
	
	/**
	 * Returns {weekday name, day number, Gregorian month name, year} for today in the default
	 * chronology. If a lookup throws, the remaining slots keep their placeholder text such as
	 * "month".
	 */
	public static String[] convertGregorianInParts(Resources res){
		String[] dateParts = {"day","date","month","year"};
		DateTime today = new DateTime();
		
			String date=null;
			String month=null;
			String year=null;
			int dayOfWeek;
			try{
				year = Integer.toString(today.get(DateTimeFieldType.year()));
				month = Integer.toString(today.get(DateTimeFieldType.monthOfYear()));
				date = Integer.toString(today.get(DateTimeFieldType.dayOfMonth()));
				dayOfWeek = today.get(DateTimeFieldType.dayOfWeek());
				dateParts[0] = res.getString(dayNames[dayOfWeek-1]);
				dateParts[1] = date;
				// The month number goes to text and back to int, then minus one: month 3 gives
				// index 2, greg_month3.
				dateParts[2] = res.getString(gregMonthNames[Integer.parseInt(month)-1]);
				dateParts[3] = year;
			}catch(Exception e){
				/* ignore */						}
		return dateParts;
	}
	
	/**
	 * A missing key defaults to "0", and an empty string (a blank field that was saved) is also
	 * read as 0. Slots 1 and 4 (Sunrise, Sunset) are never set and stay 0. Any other non-numeric
	 * text makes parseInt throw, and this method does not catch it.
	 */
	public static int[] getOffsetMinutes(Context ctx){
		 SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
		 String fajrOffsetString = settings.getString("pref_salah_adjust_fajr","0");
		 String zuhrOffsetString = settings.getString("pref_salah_adjust_zuhr","0");
		 String asrOffsetString = settings.getString("pref_salah_adjust_asr","0");
		 String magribOffsetString = settings.getString("pref_salah_adjust_magrib","0");
		 String ishaOffsetString = settings.getString("pref_salah_adjust_isha","0");
		 int[] offsetMinutes = new int[7];
		 offsetMinutes[0] = Integer.parseInt(fajrOffsetString.equals("") ? "0" : fajrOffsetString);
		 offsetMinutes[2] = Integer.parseInt(zuhrOffsetString.equals("") ? "0" : zuhrOffsetString);
		 offsetMinutes[3] = Integer.parseInt(asrOffsetString.equals("") ? "0" : asrOffsetString);
		 offsetMinutes[5] = Integer.parseInt(magribOffsetString.equals("") ? "0" : magribOffsetString);
		 offsetMinutes[6] = Integer.parseInt(ishaOffsetString.equals("") ? "0" : ishaOffsetString);		 
		 return offsetMinutes;
	}
	
	public static String[] convertGregorianToHijriInParts(DateTime dateTime,Resources res){
		String dh[] = {"day","date","month","year"};
		// A null DateTime returns a null array instead of the placeholder array.
		if (dateTime != null && !"".equals(dateTime)){
			int date;
			int month;
			int year;
			int dayOfWeek;
			try{
				// Each field is read from the same instant seen in the Islamic chronology, so all
				// four values are Hijri values.
				year = dateTime.withChronology(IslamicChronology.getInstance()).get(DateTimeFieldType.year());
				month = dateTime.withChronology(IslamicChronology.getInstance()).get(DateTimeFieldType.monthOfYear());
				date = dateTime.withChronology(IslamicChronology.getInstance()).get(DateTimeFieldType.dayOfMonth());
				dayOfWeek = dateTime.withChronology(IslamicChronology.getInstance()).get(DateTimeFieldType.dayOfWeek());
				dh[0] = res.getString(dayNames[dayOfWeek-1]);
				dh[1] = Integer.toString(date);
				dh[2] = res.getString(monthNames[month-1]);
				dh[3] = Integer.toString(year);
			}catch(Exception e){
				/* ignore */						}
		}else{
			dh = null;
		}
		return dh;
	}
	
	
	/**
	 * Unlike its static neighbours, this is an instance method. It builds "weekday, monthName day
	 * ,year", returns "" if a lookup throws, and returns null for a null input.
	 */
	public String convertGregorianToHijri(DateTime dateTime,Resources res){
		String df = "";
		if (dateTime != null && !"".equals(dateTime)){
			int date;
			int month;
			int year;
			int dayOfWeek;
			try{
				year = dateTime.withChronology(IslamicChronology.getInstance()).get(DateTimeFieldType.year());
				month = dateTime.withChronology(IslamicChronology.getInstance()).get(DateTimeFieldType.monthOfYear());
				date = dateTime.withChronology(IslamicChronology.getInstance()).get(DateTimeFieldType.dayOfMonth());
				dayOfWeek = dateTime.withChronology(IslamicChronology.getInstance()).get(DateTimeFieldType.dayOfWeek());
				df = res.getString(dayNames[dayOfWeek-1])+", "
						+res.getString(monthNames[month-1])+" "+date+"  ,"+year;
			}catch(Exception e){
				/* ignore */						}
		}else{
			df = null;
		}
		return df;
		
	}
	
}
