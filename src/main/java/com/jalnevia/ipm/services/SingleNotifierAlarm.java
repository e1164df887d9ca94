/*
 * Alarm receiver that works out which prayer slot the current time falls in and starts
 * SalahSoundService with ACTION set to START and that slot's name as SALAH. The times come from
 * CalendarCalculator.getSalahTimesForToday, which reads its own location settings from the
 * context. The name comes from getCorrectCurrentSalahTime.
 */
package com.jalnevia.ipm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalnevia.ipm.utils.CalendarCalculator;
import com.jalnevia.ipm.utils.ExtendedLocation;

import java.text.ParseException;

public class SingleNotifierAlarm extends BroadcastReceiver {
	/**
	 * Reassigned on each getExtendedLocationObject call to the default shared preferences.
	 */
	SharedPreferences mySettings;
	static final String TAG = "IPM_SingleNotificationAlarm";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ExtendedLocation location = getExtendedLocationObject(context);
		String[] salahTimes = getSalahTimesForToday(context,
				location);
		try {
			Log.i(TAG, "Getting the correct salah time for this time.");
			String salah = CalendarCalculator.getCorrectCurrentSalahTime(salahTimes);
			Log.i(TAG, "Current Salah is :"+salah);
			Intent salahIntent = new Intent(
					context,
					SalahSoundService.class);
			Log.i(TAG, "Starting SALAH service....");
			salahIntent
					.putExtra("ACTION", "START");
			salahIntent
					.putExtra("SALAH", salah);
			context.startService(salahIntent);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Settings are stored as scaled numbers: latitude and longitude as degrees times 10000, and
	 * the timezone as hours times 100. For example, "214233" gives 21.4233 and "300" gives 3.0.
	 * Missing values default to "0", and a non-numeric value throws NumberFormatException.
	 */
	public ExtendedLocation getExtendedLocationObject(Context ctx){
		Log.i(TAG, "Getting Extended Location Object from the preferences.");
		mySettings = PreferenceManager.getDefaultSharedPreferences(ctx);
		String strLat = mySettings.getString("pref_location_lat", "0");
		String strLong = mySettings.getString("pref_location_long", "0");
		String strTimeZone = mySettings
				.getString("pref_location_timezone", "0");
		boolean boolDayTime = mySettings
				.getBoolean("pref_location_daytime", false);
		String juristicMethods = mySettings.getString(
				"pref_salah_juristicmethod", "1");
		String calcMethods = mySettings.getString(
				"pref_salah_calcmethod", "1");
		ExtendedLocation loc = new ExtendedLocation("dummyprovider");
		loc.setLatitude(Double.parseDouble(strLat) / 10000.0);
		loc.setLongitude(Double.parseDouble(strLong) / 10000.0);
		loc.setTimeZone(Double.parseDouble(strTimeZone) / 100.0);
		loc.setDayTime(boolDayTime?1:0);
		loc.setCalcMethod(calcMethods);
		loc.setJuristicMethods(juristicMethods);
		return loc;
	}
	
	public String[] getSalahTimesForToday(Context ctx,
			ExtendedLocation location) {
		Log.i(TAG, "Getting today's salah times...");
		String[] myTimes = CalendarCalculator.getSalahTimesForToday(ctx);
		return myTimes;
	}

}
