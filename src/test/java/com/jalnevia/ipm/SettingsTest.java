/*
 * Robolectric tests of the settings screens and the preferences they write. The tests change the
 * calculation method, the juristic method, daylight saving and the manual adjustments, then
 * compare the home screen's times and Hijri date before and after. They also check the offsets and
 * daylight shift through CommonConstants and CalendarCalculator directly. Times are compared as
 * minutes of the day parsed by Phone.minutes.
 */
package com.jalnevia.ipm;

import static com.jalnevia.ipm.Phone.click;
import static com.jalnevia.ipm.Phone.context;
import static com.jalnevia.ipm.Phone.home;
import static com.jalnevia.ipm.Phone.prefs;
import static com.jalnevia.ipm.Phone.started;
import static com.jalnevia.ipm.Phone.text;
import static com.jalnevia.ipm.Phone.times;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalnevia.ipm.utils.CalendarCalculator;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Pauses home as Android would when settings covers it; started checks that the next intent
	 * names MyPreferences2.
	 */
	static ActivityController<MyPreferences2> openSettings(ActivityController<IslamicPrayerManagerHome> home) {
		click(home.get(), R.id.btnSettings);
		home.pause();
		return started(home.get(), MyPreferences2.class);
	}

	/**
	 * ListPreference.setValue also persists the value, as the calculation method assertion below
	 * confirms.
	 */
	static void choose(MyPreferences2 settings, String key, String value) {
		((ListPreference) settings.findPreference(key)).setValue(value);
	}

	@Test
	public void chosenMethodsMoveTheHomeTimes() {
		ActivityController<IslamicPrayerManagerHome> home = home();
		// Taken with the default settings, whose method row the test names jaffri.
		int[] jaffri = times(home.get());
		ActivityController<MyPreferences2> controller = openSettings(home);
		MyPreferences2 settings = controller.get();
		PreferenceScreen root = settings.getPreferenceScreen();
		// The top-level entries are expected in order: location, calculation methods, athan tune,
		// manual adjustments.
		assertEquals(4, root.getPreferenceCount());
		assertEquals(settings.getString(R.string.pref_location), root.getPreference(0).getTitle());
		assertEquals(settings.getString(R.string.pref_calc_methods), root.getPreference(1).getTitle());
		assertEquals(settings.getString(R.string.pref_athan_tune), root.getPreference(2).getTitle());
		assertEquals(settings.getString(R.string.manual_adjustments), root.getPreference(3).getTitle());

		// Hanafi doubles the shadow length, so asr comes later. Karachi's fajr angle of 18 is
		// deeper than 16, so fajr comes earlier. Zuhr does not depend on the method, and Karachi's
		// magrib angle of 0 puts magrib at sunset.
		choose(settings, "pref_salah_juristicmethod", "1");
		choose(settings, "pref_salah_calcmethod", "1");
		assertEquals("1", prefs().getString("pref_salah_calcmethod", ""));
		controller.pause();
		home.resume();
		int[] karachiHanafi = times(home.get());
		assertTrue(karachiHanafi[0] < jaffri[0]);
		assertEquals(jaffri[2], karachiHanafi[2]);
		// With Hanafi, asr must move by more than half an hour.
		assertTrue(karachiHanafi[3] > jaffri[3] + 30);
		assertEquals(karachiHanafi[4], karachiHanafi[5]);

		controller = openSettings(home);
		// A daylight value of "1" must move all seven times by exactly 60 minutes.
		choose(controller.get(), "pref_daylight_savings", "1");
		controller.pause();
		home.resume();
		int[] later = times(home.get());
		for (int i = 0; i < later.length; i++) {
			assertEquals(karachiHanafi[i] + 60, later[i]);
		}
	}

	@Test
	public void manualAdjustmentsMoveTheTimesAndTheHijriDate() {
		// The stored isha offset of 30 checks that the adjustments screen loads it into its field.
		prefs().edit().putString("pref_salah_adjust_isha", "30").commit();
		ActivityController<IslamicPrayerManagerHome> home = home();
		int[] before = times(home.get());
		MyPreferences2 settings = openSettings(home).get();
		Preference manual = settings.getPreferenceScreen().getPreference(3);
		manual.getOnPreferenceClickListener().onPreferenceClick(manual);
		ManualAdjustments adjustments = started(settings, ManualAdjustments.class).get();

		Spinner hijri = (Spinner) adjustments.findViewById(R.id.hijriAdjustments);
		// There are 23 choices with position 11 selected by default; choosing 12 is saved as "1",
		// so the saved value is the position minus 11.
		assertEquals(23, hijri.getCount());
		assertEquals(11, hijri.getSelectedItemPosition());
		hijri.setSelection(12);
		// The assertions fix the field's text after each button: "0" after btnFajr0, then "1"
		// after btnFajr1.
		click(adjustments, R.id.btnFajr0);
		assertEquals("0", text(adjustments, R.id.fajr));
		click(adjustments, R.id.btnFajr1);
		assertEquals("1", text(adjustments, R.id.fajr));
		// a cleared minute field counts as 0, on the buttons and when saved
		((EditText) adjustments.findViewById(R.id.asr)).setText("");
		click(adjustments, R.id.btnAsr0);
		assertEquals("", text(adjustments, R.id.asr));
		click(adjustments, R.id.btnMagrib1);
		click(adjustments, R.id.btnIsha1);
		// Isha's field still reads the loaded 30.
		assertEquals("30", text(adjustments, R.id.isha));
		((CheckBox) adjustments.findViewById(R.id.salahAdjustments)).setChecked(true);
		click(adjustments, R.id.save);
		assertEquals("1", prefs().getString("pref_salah_hijri_adjustments", ""));

		home.resume();
		int[] after = times(home.get());
		// The test expects fajr and magrib to move by 1 minute and isha by 30, with the rest
		// unchanged, once the box is saved checked. Asr's cleared field counts as 0.
		assertArrayEquals(new int[] { before[0] + 1, before[1], before[2], before[3], before[4], before[5] + 1, before[6] + 30 }, after);
		// A Hijri adjustment of 1 makes the home screen show tomorrow's Islamic day of the month.
		DateTime tomorrow = new DateTime().plusDays(1).withChronology(IslamicChronology.getInstance());
		assertTrue(text(home.get(), R.id.dateHijri).startsWith(String.format("%02d ", tomorrow.getDayOfMonth())));
	}

	@Test
	public void offsetsAreReadForTheFiveSalah() {
		prefs().edit().putString("pref_salah_adjust_fajr", "1").putString("pref_salah_adjust_zuhr", "2")
				.putString("pref_salah_adjust_asr", "3").putString("pref_salah_adjust_magrib", "4")
				.putString("pref_salah_adjust_isha", "5").commit();
		// There are seven slots in prayer order; sunrise at index 1 and sunset at index 4 have no
		// preference, so they stay 0.
		assertArrayEquals(new int[] { 1, 0, 2, 3, 0, 4, 5 }, CommonConstants.getOffsetMinutes(context()));
	}

	@Test
	public void daylightSavingMovesEveryTimeByAnHour() {
		// Parses the formatted times into minutes, then checks that a daylight value of -1 or 1
		// shifts each time by 60 minutes either way.
		int[] standard = minutes(CalendarCalculator.getSalahTimesForToday(context()));
		prefs().edit().putString("pref_daylight_savings", "-1").commit();
		int[] earlier = minutes(CalendarCalculator.getSalahTimesForToday(context()));
		prefs().edit().putString("pref_daylight_savings", "1").commit();
		int[] later = minutes(CalendarCalculator.getSalahTimesForToday(context()));
		for (int i = 0; i < standard.length; i++) {
			assertEquals(standard[i] - 60, earlier[i]);
			assertEquals(standard[i] + 60, later[i]);
		}
	}

	/**
	 * Phone.minutes accepts both "HH:mm" and "h:mm am", so this works on either format.
	 */
	static int[] minutes(String[] times) {
		int[] minutes = new int[times.length];
		for (int i = 0; i < times.length; i++) {
			minutes[i] = Phone.minutes(times[i]);
		}
		return minutes;
	}
}
