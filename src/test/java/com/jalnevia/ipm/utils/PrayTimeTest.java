/*
 * Compares PrayTime's seven daily times for Cairo with the adhan library, used as the reference,
 * allowing two minutes of difference. Each test builds an ExtendedLocation with a calculation
 * method and a juristic code. It then calls getPrayerTimes with per-time minute offsets and reads
 * back HH:mm strings indexed fajr, sunrise, zuhr, asr, sunset, a second sunset entry and isha.
 * Other tests check the Hanafi asr shift, that one offset moves only its own time, and the 12-hour
 * form.
 */
package com.jalnevia.ipm.utils;

import static com.jalnevia.ipm.Phone.minutes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrayTimeTest {
	// Cairo on 2026-06-21, in Egypt's standard time
	static final double LAT = 30.0444, LNG = 31.2357;
	/**
	 * GregorianCalendar counts months from zero, so 5 here is the month that DateComponents gives
	 * as 6.
	 */
	static final Date DAY = new GregorianCalendar(2026, 5, 21, 12, 0).getTime();

	static ExtendedLocation cairo(String calcMethod, String juristic) {
		ExtendedLocation location = new ExtendedLocation("test");
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		// Time zone 2 matches the GMT+02:00 used to format the reference times.
		location.setTimeZone(2);
		location.setCalcMethod(calcMethod);
		location.setJuristicMethods(juristic);
		return location;
	}

	/** adhan's time as "HH:mm" in Egypt's standard time */
	static String reference(Date time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		// adhan returns instants; formatting them at GMT+02:00 puts them on the same clock as
		// PrayTime's local strings.
		format.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
		return format.format(time);
	}

	static PrayerTimes adhan(CalculationParameters parameters) {
		return new PrayerTimes(new Coordinates(LAT, LNG), new DateComponents(2026, 6, 21), parameters);
	}

	static void assertNear(String expected, String actual) {
		// Two minutes either way pass when the strings are converted with Phone.minutes: 04:10
		// against 04:12 passes, and 04:13 fails.
		assertTrue(expected + " against " + actual, Math.abs(minutes(expected) - minutes(actual)) <= 2);
	}

	@Test
	public void worldMuslimLeagueMatchesTheReference() {
		// new int[7] gives a zero offset to all seven times.
		String[] times = new PrayTime().getPrayerTimes(DAY, cairo("3", "0"), new int[7]);
		PrayerTimes reference = adhan(CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
		assertNear(reference(reference.fajr), times[0]);
		assertNear(reference(reference.sunrise), times[1]);
		assertNear(reference(reference.dhuhr), times[2]);
		assertNear(reference(reference.asr), times[3]);
		assertNear(reference(reference.maghrib), times[4]);
		// With this method, the second sunset entry equals sunset exactly.
		assertEquals(times[4], times[5]);
		assertNear(reference(reference.isha), times[6]);
	}

	@Test
	public void jaffriMagribAndIshaFollowTheirAngles() {
		String[] times = new PrayTime().getPrayerTimes(DAY, cairo("0", "0"), new int[7]);
		// Method 0 is checked against fajr at 16 and isha at 14 degrees.
		PrayerTimes reference = adhan(new CalculationParameters(16.0, 14.0));
		// adhan has no magrib angle: its isha at 4 degrees is that time
		PrayerTimes magrib = adhan(new CalculationParameters(16.0, 4.0));
		assertNear(reference(reference.fajr), times[0]);
		assertNear(reference(reference.maghrib), times[4]);
		assertNear(reference(magrib.isha), times[5]);
		assertNear(reference(reference.isha), times[6]);
	}

	@Test
	public void hanafiAsrIsLaterThanShafii() {
		String shafii = new PrayTime().getPrayerTimes(DAY, cairo("3", "0"), new int[7])[3];
		String hanafi = new PrayTime().getPrayerTimes(DAY, cairo("3", "1"), new int[7])[3];
		// Juristic code 1 must put asr more than half an hour after juristic code 0.
		assertTrue(minutes(hanafi) - minutes(shafii) > 30);
	}

	@Test
	public void anOffsetMovesOnlyItsOwnTime() {
		String[] times = new PrayTime().getPrayerTimes(DAY, cairo("3", "0"), new int[7]);
		// Only the last offset is set, to -15, so isha moves 15 minutes earlier and indexes 0 to 5
		// stay unchanged.
		String[] moved = new PrayTime().getPrayerTimes(DAY, cairo("3", "0"), new int[] { 0, 0, 0, 0, 0, 0, -15 });
		for (int i = 0; i < 6; i++) {
			assertEquals(times[i], moved[i]);
		}
		assertEquals(minutes(times[6]) - 15, minutes(moved[6]));
	}

	@Test
	public void twelveHourFormShowsTheSameTimes() throws Exception {
		String[] times = new PrayTime().getPrayerTimes(DAY, cairo("3", "0"), new int[7]);
		String[] display = new PrayTime().getPrayerTimes12H(DAY, cairo("3", "0"), new int[7]);
		SimpleDateFormat twentyFour = new SimpleDateFormat("HH:mm");
		// Locale.US fixes the AM/PM marker, which is lowercased to match the display form, so
		// 13:05 should read 1:05 pm.
		SimpleDateFormat twelve = new SimpleDateFormat("h:mm a", Locale.US);
		for (int i = 0; i < times.length; i++) {
			assertEquals(twelve.format(twentyFour.parse(times[i])).toLowerCase(), display[i]);
		}
	}
}
