/*
 * Robolectric tests of the home screen. They check the place and times it shows, the two dates,
 * the fresh statistics, and that each icon flips its preference and drawable or starts its screen.
 * Expected times are recomputed with PrayTime for today, so the tests hold on any date.
 * Preferences persist within a test, so a later home() reads what an earlier step saved.
 */
package com.jalnevia.ipm;

import static com.jalnevia.ipm.Phone.click;
import static com.jalnevia.ipm.Phone.home;
import static com.jalnevia.ipm.Phone.prefs;
import static com.jalnevia.ipm.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.jalnevia.ipm.compass.CompassActivity;
import com.jalnevia.ipm.salahchart.SalahChart;
import com.jalnevia.ipm.salahchart.UnofferedSalahChart;
import com.jalnevia.ipm.services.SalahSoundService;
import com.jalnevia.ipm.utils.ExtendedLocation;
import com.jalnevia.ipm.utils.PrayTime;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Builds the expected place with calculation method "0" and compares each name and 12-hour
	 * time with the screen; it is shared with the city search test.
	 */
	static void assertShowsPlace(Activity home, String city, String country, double lat, double lng, double timeZone) {
		assertEquals(city, text(home, R.id.locationCity));
		assertEquals(country, text(home, R.id.locationCountry));
		ExtendedLocation place = new ExtendedLocation("test");
		place.setLatitude(lat);
		place.setLongitude(lng);
		place.setTimeZone(timeZone);
		place.setCalcMethod("0");
		// A new int[7] is all zeros, so the expected times carry no offsets.
		String[] expected = new PrayTime().getPrayerTimes12H(new Date(), place, new int[7]);
		for (int i = 0; i < expected.length; i++) {
			assertEquals(CommonConstants.prayerNames[i], text(home, IslamicPrayerManagerHome.prayerNameIds[i]));
			assertEquals(expected[i], text(home, IslamicPrayerManagerHome.prayerTimesIds[i]));
		}
	}

	@Test
	public void homeShowsTheSavedPlaceTheDatesAndTheStats() {
		Activity home = home().get();
		// With nothing saved, the home screen shows Makkah in Saudi Arabia at time zone 3.
		assertShowsPlace(home, "Makkah", "Saudi Arabia", 21.4233, 39.8233, 3);
		DateTime hijri = new DateTime().withChronology(IslamicChronology.getInstance());
		assertTrue(text(home, R.id.dateHijri).endsWith(
				home.getString(CommonConstants.monthNames[hijri.getMonthOfYear() - 1]) + " " + hijri.getYear()));
		assertTrue(text(home, R.id.dateJulian).endsWith(
				home.getString(CommonConstants.gregMonthNames[new DateTime().getMonthOfYear() - 1]) + " " + new DateTime().getYear()));
		IslamicPrayerManagerHome screen = (IslamicPrayerManagerHome) home;
		// The five salahs start with none offered and a 0.0% share; the total may be 0 or 1, and
		// every verdict has text.
		for (int i = 0; i < 5; i++) {
			assertEquals("0", text(home, screen.offeredSalahs[i]));
			assertTrue(text(home, screen.totalSalahs[i]).matches("[01]"));
			assertEquals("0.0%", text(home, screen.percentageSalahs[i]));
			assertFalse(text(home, screen.verdictText[i]).isEmpty());
		}

		// A freshly built home activity reads the place that saveLondon just stored.
		Phone.saveLondon();
		assertShowsPlace(home().get(), "London", "United Kingdom", 51.5074, -0.1278, 0);
	}

	@Test
	public void alarmIconsFlipEachSalahsAlarm() {
		Activity home = home().get();
		String[] salah = ((IslamicPrayerManagerHome) home).propertySalahNames;
		// An icon first shows alarm_clock. One click stores false under "pref_alarm_" plus the
		// salah's name and turns it red; a second click stores true and restores the icon.
		for (int i = 0; i < salah.length; i++) {
			ImageView icon = (ImageView) home.findViewById(IslamicPrayerManagerHome.prayerButtonsIds[i]);
			assertEquals(R.drawable.alarm_clock, shadowOf(icon.getDrawable()).getCreatedFromResId());
			click(home, IslamicPrayerManagerHome.prayerButtonsIds[i]);
			assertFalse(prefs().getBoolean("pref_alarm_" + salah[i], true));
			assertEquals(R.drawable.alarm_clock_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
			click(home, IslamicPrayerManagerHome.prayerButtonsIds[i]);
			assertTrue(prefs().getBoolean("pref_alarm_" + salah[i], false));
			assertEquals(R.drawable.alarm_clock, shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void soundIconMutesTheAthan() {
		// Sound is preset on, so the first click mutes it.
		prefs().edit().putBoolean("pref_athan_sound", true).commit();
		Activity home = home().get();
		ImageView icon = (ImageView) home.findViewById(R.id.btnSound);
		click(home, R.id.btnSound);
		assertFalse(prefs().getBoolean("pref_athan_sound", true));
		assertEquals(R.drawable.sound_mute, shadowOf(icon.getDrawable()).getCreatedFromResId());
		// Muting also starts SalahSoundService with ACTION "STOP"; getNextStartedService takes
		// that intent off the queue.
		Intent stop = shadowOf(home).getNextStartedService();
		assertEquals(SalahSoundService.class.getName(), stop.getComponent().getClassName());
		assertEquals("STOP", stop.getStringExtra("ACTION"));

		click(home, R.id.btnSound);
		assertTrue(prefs().getBoolean("pref_athan_sound", false));
		assertEquals(R.drawable.sound_control, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutIconOpensTheAboutDialog() {
		Activity home = home().get();
		click(home, R.id.btnAboutUs);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(R.string.about_me), shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void iconsStartTheirScreens() {
		Activity home = home().get();
		// These are parallel arrays, and getNextStartedActivity consumes each intent, so each pass
		// sees only its own click's screen.
		int[] icons = { R.id.btnSalahChart, R.id.btnHistory, R.id.btnSettings, R.id.btnCompass };
		Class<?>[] screens = { SalahChart.class, UnofferedSalahChart.class, MyPreferences2.class, CompassActivity.class };
		for (int i = 0; i < icons.length; i++) {
			click(home, icons[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
