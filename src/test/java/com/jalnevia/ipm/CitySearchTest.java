/*
 * Robolectric tests that drive the city search the way a user would. Each test opens the search
 * from the settings screen, types a filter, taps rows by their cursor column, and checks the
 * listed counts, the empty-list message, the saved preferences and the home screen. The helpers
 * are shared with other tests.
 */
package com.jalnevia.ipm;

import static com.jalnevia.ipm.Phone.click;
import static com.jalnevia.ipm.Phone.home;
import static com.jalnevia.ipm.Phone.prefs;
import static com.jalnevia.ipm.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CitySearchTest {

	/**
	 * Calls the location preference's click listener directly, then builds the search screen from
	 * the intent that settings started for a result.
	 */
	static CountrySetting openCitySearch(ActivityController<IslamicPrayerManagerHome> home) {
		MyPreferences2 settings = SettingsTest.openSettings(home).get();
		Preference citySearch = settings.findPreference("pref_pref_custom");
		citySearch.getOnPreferenceClickListener().onPreferenceClick(citySearch);
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(CountrySetting.class, intent).setup().get();
	}

	/** taps the listed row whose column holds the name */
	static void choose(CountrySetting search, String column, String name) {
		ListView list = search.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Each list item is the adapter's cursor moved to that row, so the column is looked up
			// by its database name, such as "name" or "city".
			Cursor row = (Cursor) list.getItemAtPosition(i);
			if (row.getString(row.getColumnIndex(column)).equals(name)) {
				// The view may be null because CountrySetting reads only the row id, which it uses
				// as the country or city id.
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		// Fails the test with the missing name rather than clicking nothing.
		throw new AssertionError(name + " is not listed");
	}

	static void search(Activity search, String text) {
		((EditText) search.findViewById(R.id.search_name)).setText(text);
		// click also idles the main looper, so the list is refreshed before the caller counts it.
		click(search, R.id.search_screen);
	}

	@Test
	public void chosenCityBecomesTheHomePlace() {
		ActivityController<IslamicPrayerManagerHome> home = home();
		CountrySetting search = openCitySearch(home);
		assertTrue(search.getListView().getCount() >= 10);
		// In the bundled data, "king" matches United Kingdom and no other country.
		search(search, "king");
		assertEquals(1, search.getListView().getCount());
		choose(search, "name", "United Kingdom");
		assertEquals("United Kingdom", text(search, R.id.country));
		// United Kingdom has three cities, and London is one of them.
		assertEquals(3, search.getListView().getCount());
		choose(search, "city", "London");
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// These are the stored ids of London and United Kingdom, saved as strings.
		assertEquals("5901", prefs().getString("pref_location_city", ""));
		assertEquals("230", prefs().getString("pref_location_country", ""));

		// Resuming makes the home screen reread the saved place; London is checked with time zone
		// 0.
		home.resume();
		HomeScreenTest.assertShowsPlace(home.get(), "London", "United Kingdom", 51.5074, -0.1278, 0);
	}

	@Test
	public void searchesThatFindNothingSaySo() {
		CountrySetting search = openCitySearch(home());
		search(search, "Atlantis");
		assertEquals(0, search.getListView().getCount());
		// The empty view's text depends on the stage: no_countries here, no_cities once a country
		// is chosen.
		assertEquals(View.VISIBLE, search.findViewById(android.R.id.empty).getVisibility());
		assertEquals(search.getString(R.string.no_countries), text(search, android.R.id.empty));

		// Clearing the filter brings back the full country list, so Saudi Arabia can be tapped.
		search(search, "");
		choose(search, "name", "Saudi Arabia");
		assertEquals(5, search.getListView().getCount());
		search(search, "Atlantis");
		assertEquals(0, search.getListView().getCount());
		assertEquals(search.getString(R.string.no_cities), text(search, android.R.id.empty));
	}
}
