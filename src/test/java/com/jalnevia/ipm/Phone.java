package com.jalnevia.ipm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.ZoneOffset;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: the phone's clock and settings, and the app's screens as Android starts them.
 */
public final class Phone {
	/**
	 * Captured once at class load so resetClock restores the zones that were in force before any
	 * setClock.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	private static final DateTimeZone JODA_ZONE = DateTimeZone.getDefault();

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(context());
	}

	/** moves the phone's time zone so that its clock reads the given "HH:mm" now */
	public static void setClock(String time) throws InterruptedException {
		// With under ten seconds left in the minute, waiting 11 s moves into the next minute, so
		// the minute read below is still current when the test runs.
		if (System.currentTimeMillis() % 60000 > 50000) {
			Thread.sleep(11000);
		}
		long day = 24 * 3600000L;
		// The UTC time of day cut to whole minutes: 23:00:41 UTC gives 1380 minutes.
		long utcMinute = System.currentTimeMillis() % day / 60000 * 60000;
		long offset = minutes(time) * 60000L - utcMinute;
		// Brings the offset into -12 h to +12 h: wanting 13:30 at 23:00 UTC gives -9:30, and
		// wanting 01:00 at 23:00 UTC gives -22 h, folded to +2 h.
		offset = ((offset % day) + day + day / 2) % day - day / 2;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) (offset / 1000))));
		// Joda is moved as well, since the app reads dates through both.
		DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) offset));
	}

	public static void resetClock() {
		TimeZone.setDefault(ZONE);
		DateTimeZone.setDefault(JODA_ZONE);
	}

	/** minutes of the day of "HH:mm" or "h:mm am" */
	public static int minutes(String time) {
		String[] parts = time.split("[: ]");
		// With "am" or "pm" the hour is taken mod 12, so "12:05 am" is 5 and "1:15 pm" is 795;
		// "HH:mm" is taken mod 24.
		int hours = Integer.parseInt(parts[0]) % (parts.length > 2 ? 12 : 24);
		return (parts.length > 2 && parts[2].equals("pm") ? 12 * 60 : 0) + hours * 60 + Integer.parseInt(parts[1]);
	}

	/** saves London as the place, as the city search does */
	public static void saveLondon() {
		// Coordinates are stored as degrees times 10000 in strings; the city and country ids are
		// left as they were.
		prefs().edit().putString("pref_location_city_name", "London").putString("pref_location_country_name", "United Kingdom")
				.putString("pref_location_lat", "515074").putString("pref_location_long", "-1278")
				.putString("pref_location_timezone", "0").commit();
	}

	public static ActivityController<IslamicPrayerManagerHome> home() {
		// setup takes the home screen through create, start, resume and visible.
		return Robolectric.buildActivity(IslamicPrayerManagerHome.class).setup();
	}

	/** the activity that the given one started last, as Android would show it */
	public static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// Takes the started intent off the queue and fails if it is for another screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work the click posted to the main looper before the test looks.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** the home screen's seven times, in minutes of the day */
	public static int[] times(Activity home) {
		int[] times = new int[7];
		for (int i = 0; i < times.length; i++) {
			times[i] = minutes(text(home, IslamicPrayerManagerHome.prayerTimesIds[i]));
		}
		return times;
	}
}
