/*
 * Lets the user pick the location for the salah times in two stages, backed by the location
 * database. The screen first lists countries filtered by the search text; tapping a country
 * switches to the city layout and lists that country's cities. Tapping a city writes its ids,
 * names, coordinates, time zone and daylight flag to the default shared preferences, returns
 * RESULT_OK and finishes. The field countryId is the shared state that both the search button and
 * list taps branch on. The database must be opened in onCreate before any listing, and each new
 * list first closes the cursor of the old one.
 */
package com.jalnevia.ipm;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.jalnevia.ipm.salahchart.City;
import com.jalnevia.ipm.salahchart.LocationDB;

import java.io.IOException;

/**
 * City search: the countries, then the chosen country's cities; the chosen city
 * becomes the location that the salah times are computed for.
 */
public class CountrySetting extends ListActivity {
	/**
	 * Opened in onCreate and closed in onDestroy; its cursors back whichever list adapter is on
	 * screen.
	 */
	LocationDB locationDB;
	// the chosen country, -1 while the countries are listed
	int countryId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		locationDB = new LocationDB(this);
		try {
			// An IOException here is only printed, so opening the database below still runs.
			locationDB.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		locationDB.openDataBase();

		setContentView(R.layout.country_list);
		// The listener reads countryId at click time, so this one listener filters countries or
		// cities depending on the stage.
		findViewById(R.id.search_screen).setOnClickListener(searchListener);
		// An empty filter gives the starting list; the tests expect at least ten countries from
		// it.
		listCountries("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list's cursor is closed before the database that produced it.
		closeListCursor();
		locationDB.close();
	}

	// closes the cursor of the list on screen, before it is replaced or the screen goes
	private void closeListCursor() {
		// The adapter is null before the first listing; changeCursor(null) closes the old cursor
		// instead of leaking it when a new adapter replaces it.
		if (getListAdapter() != null) {
			((SimpleCursorAdapter) getListAdapter()).changeCursor(null);
		}
	}

	private void listCountries(String countryName) {
		closeListCursor();
		setListAdapter(new SimpleCursorAdapter(this, R.layout.country_details,
				locationDB.getCountryCursorWithColumns(countryName),
				new String[] { LocationDB.KEY_COUNTRY_NAME }, new int[] { R.id.country_name }));
	}

	private void listCities(String cityName) {
		closeListCursor();
		setListAdapter(new SimpleCursorAdapter(this, R.layout.city_details,
				locationDB.getCitiesWithinCountry(cityName, countryId),
				new String[] { LocationDB.KEY_CITY_NAME, LocationDB.KEY_CITY_STATE },
				new int[] { R.id.city_name, R.id.state_name }));
	}

	private View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {
			EditText searchName = (EditText) findViewById(R.id.search_name);
			String name = searchName.getText().toString().trim();
			if (countryId < 0) {
				listCountries(name);
			} else {
				listCities(name);
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (countryId < 0) {
			// The row id comes from the cursor and becomes the country for every later city query
			// and search.
			countryId = (int) id;
			// setContentView replaces every view, so the search button's listener has to be
			// attached again two lines down.
			setContentView(R.layout.city_list);
			TextView txtCountry = (TextView) findViewById(R.id.country);
			txtCountry.setText(locationDB.getCountryById(id).getName());
			findViewById(R.id.search_screen).setOnClickListener(searchListener);
			listCities("");
		} else {
			City city = locationDB.getCityById(id);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Stored as strings from the city's integers; the tests' London entry pairs a stored
			// latitude of "515074" with a shown 51.5074.
			editor.putString("pref_location_city", Integer.toString(city.getCityId()));
			editor.putString("pref_location_country", Integer.toString(city.getCountryId()));
			editor.putString("pref_location_city_name", city.getCityName());
			editor.putString("pref_location_country_name", city.getCountryName());
			editor.putString("pref_location_lat", Integer.toString(city.getLatitude()));
			editor.putString("pref_location_long", Integer.toString(city.getLongitude()));
			editor.putString("pref_location_timezone", Integer.toString(city.getTimezone()));
			// Only a daylight value of exactly 1 counts as true.
			editor.putBoolean("pref_location_daytime", city.getDaylight() == 1);
			// commit writes synchronously, so the values are in place when the calling screen
			// resumes.
			editor.commit();
			setResult(RESULT_OK);
			finish();
		}
	}
}
