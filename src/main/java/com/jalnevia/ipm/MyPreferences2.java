/*
 * Builds a settings screen in code: a root screen holding three nested screens (location,
 * calculation methods, athan) and a manual-adjustments entry. Each widget's key ties it to a value
 * in the default shared preferences. Between onResume and onPause the activity listens for
 * preference changes. On each change it enables or disables the city picker when the location type
 * changed, then broadcasts "PROPERTY_CHANGED". restartLocationService starts or stops
 * LocationUpdateService based on the stored location type.
 */
package com.jalnevia.ipm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.jalnevia.ipm.services.LocationUpdateService;

public class MyPreferences2 extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static boolean isChanged = false;
	ListPreference listAthanType;
	ListPreference listCountry;
	EditTextPreference txtLat;
	EditTextPreference txtLong;
	EditTextPreference txtTimeZone;
	/**
	 * Kept as a field because onSharedPreferenceChanged toggles its enabled state after the
	 * hierarchy is built.
	 */
	Preference customPrefCity;
	CheckBoxPreference txtMute;
	ListPreference listCity;
	ListPreference daylightSavings;

	EditTextPreference txtCurrentPrayerTime;
	EditTextPreference txtCurrentPrayerName;
	CheckBoxPreference txtDayTime;
	Preference customPrefCountry;
	Preference customManualAdjustments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen must be set here, before onResume, because onResume reaches the shared
		// preferences through getPreferenceScreen().
		setPreferenceScreen(createPreferenceHierarchy());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds every preference in code and returns the root. Each nested PreferenceScreen opens as
	 * its own page. The keys decide where values are stored.
	 */
	private PreferenceScreen createPreferenceHierarchy() {
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		PreferenceScreen scrLocation = getPreferenceManager()
				.createPreferenceScreen(this);
		scrLocation.setKey("location_screen");
		scrLocation.setTitle(R.string.pref_location);
		root.addPreference(scrLocation);

		PreferenceScreen scrCalc = getPreferenceManager().createPreferenceScreen(
				this);

		scrCalc.setKey("calc_screen");
		scrCalc.setTitle(R.string.pref_calc_methods);
		root.addPreference(scrCalc);
		
		PreferenceScreen scrAthan = getPreferenceManager().createPreferenceScreen(
				this);

		scrAthan.setKey("athan_screen");
		scrAthan.setTitle(R.string.pref_athan_tune);
		root.addPreference(scrAthan);
		

		// Pref Category
		String prefType = getPreferenceManager().getSharedPreferences()
				.getString("pref_location_types", "city");

		customPrefCity = new Preference(this);
		customPrefCity.setKey("pref_pref_custom");
		customPrefCity.setTitle(R.string.city_search);
		customPrefCity.setSummary(R.string.country);
		customPrefCity.setDefaultValue("Makkah");

		customPrefCity
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					// Opens CountrySetting with request code 0. Returning false leaves the click
					// unconsumed, so default preference click handling still runs.
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(preference.getContext(),
								CountrySetting.class);
						startActivityForResult(i, 0);
						return false;
					}
				});

		// The "city" default here matches listPref's default, so on a fresh install the city
		// picker starts enabled.
		if (prefType.equals("city")) {
			customPrefCity.setEnabled(true);
		} else {
			customPrefCity.setEnabled(false);
		}

		PreferenceCategory location_category = new PreferenceCategory(this);
		location_category.setTitle(R.string.pref_location);
		scrLocation.addPreference(location_category);

		ListPreference listPref = new ListPreference(this);
		listPref.setEntries(R.array.location_types);
		listPref.setDefaultValue("city");
		listPref.setEntryValues(R.array.location_value_types);
		listPref.setDialogTitle(R.string.pref_location);
		listPref.setKey("pref_location_types");
		listPref.setTitle(R.string.pref_location);
		listPref.setSummary(R.string.pref_location_summary);

		location_category.addPreference(listPref);

		listCountry = new ListPreference(this);
		// Added right after the location type list, so the city picker sits directly below the
		// control that enables it.
		location_category.addPreference(customPrefCity);

		daylightSavings = new ListPreference(this);
		daylightSavings.setEntries(R.array.daylightSavings);

		daylightSavings.setDefaultValue("0");
		daylightSavings.setEntryValues(R.array.daylightSavingsValues);
		daylightSavings.setDialogTitle(R.string.daylight_savings);
		daylightSavings.setKey("pref_daylight_savings");
		daylightSavings.setTitle(R.string.daylight_savings);
		daylightSavings.setSummary(R.string.daylight_savings_desc);

		location_category.addPreference(daylightSavings);

		// Athan Category

		PreferenceCategory athan_category = new PreferenceCategory(this);
		athan_category.setTitle(R.string.alarm_tune);
		scrAthan.addPreference(athan_category);

		txtMute = new CheckBoxPreference(this);
		// The checked state is read explicitly, with default false, before the key is assigned on
		// the next lines.
		txtMute.setChecked(getPreferenceManager().getSharedPreferences()
				.getBoolean("pref_athan_sound", false));
		txtMute.setTitle(R.string.pref_athan_sound);
		txtMute.setSummary(R.string.pref_athan_sound_summary);
		txtMute.setKey("pref_athan_sound");
		athan_category.addPreference(txtMute);

		listAthanType = new ListPreference(this);
		listAthanType.setEntries(R.array.athan_types);
		listAthanType.setDefaultValue("0");
		listAthanType.setEntryValues(R.array.athan_types_values);
		listAthanType.setDialogTitle(R.string.athan);
		listAthanType.setKey("pref_athan_type");
		listAthanType.setTitle(R.string.pref_athan_tune);
		listAthanType.setSummary(R.string.pref_athan_tune_summary);

		athan_category.addPreference(listAthanType);
		CheckBoxPreference chkDua = new CheckBoxPreference(this);
		chkDua.setChecked(getPreferenceManager().getSharedPreferences()
				.getBoolean("pref_athan_dua", false));
		chkDua.setTitle(R.string.pref_dua);
		chkDua.setSummary(R.string.pref_dua_summary);
		chkDua.setKey("pref_athan_dua");

		athan_category.addPreference(chkDua);

		// Salah Settings
		PreferenceCategory salah_category = new PreferenceCategory(this);
		salah_category.setTitle(R.string.pref_salah_settings);
		scrCalc.addPreference(salah_category);

		ListPreference juristicMethods = new ListPreference(this);
		// A ListPreference maps entries to entry values by index, so these two CommonConstants
		// arrays must have the same length and order.
		juristicMethods.setEntries(CommonConstants.JuristicMethods);

		juristicMethods.setEntryValues(CommonConstants.JuristicMethodsValues);
		juristicMethods.setDialogTitle(R.string.pref_juristic_methods);
		juristicMethods.setKey("pref_salah_juristicmethod");
		juristicMethods.setTitle(R.string.juristic_method);
		juristicMethods.setSummary(R.string.pref_juristic_method_summary);
		salah_category.addPreference(juristicMethods);

		ListPreference calculationMethods = new ListPreference(this);
		calculationMethods.setEntries(CommonConstants.CalculationMethods);

		calculationMethods
				.setEntryValues(CommonConstants.CalculationMethodValues);
		calculationMethods.setDialogTitle(R.string.pref_calc_methods);
		calculationMethods.setKey("pref_salah_calcmethod");
		calculationMethods.setTitle(R.string.calc_method);
		calculationMethods.setSummary(R.string.pref_calc_method_summary);
		salah_category.addPreference(calculationMethods);

		// This preference has no key, so nothing is stored for it. A click only launches
		// ManualAdjustments, and no result is expected.
		customManualAdjustments = new Preference(this);
		customManualAdjustments.setTitle(R.string.manual_adjustments);
		customManualAdjustments.setSummary(R.string.manual_adjustments_summary);

		customManualAdjustments
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(preference.getContext(),
								ManualAdjustments.class);
						startActivity(i);
						return false;
					}

				});

		// Attached to root rather than scrCalc, so it appears at the top level beside the three
		// sub-screens.
		root.addPreference(customManualAdjustments);

		return root;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registering here and unregistering in onPause means changes are only handled while the
		// activity is in the foreground.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if (key.equals("pref_location_types")) {
			// The fallback is "auto" here, unlike the "city" fallback used elsewhere. So if the
			// key is absent, the city picker is disabled. Choosing "city" enables it, and any
			// other value disables it.
			String prefType = sharedPreferences.getString(
					"pref_location_types", "auto");

			if (prefType.equals("city")) {
				customPrefCity.setEnabled(true);
			} else {
				customPrefCity.setEnabled(false);
			}
		}

		// Sent for every changed key, not only the location type. It carries only the action
		// string, with no extras, so receivers must read the changed values from the preferences
		// themselves.
		Intent prayerMgr = new Intent("PROPERTY_CHANGED");
		sendBroadcast(prayerMgr);
	}

	/**
	 * Reads the location type with a default of "city". The comparison ignores case. For example,
	 * "AUTO" or "auto" puts ACTION=START in the intent, while "city", the default or any other
	 * value puts ACTION=STOP.
	 */
	public void restartLocationService() {
		String prefType = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_location_types", "city");

		Intent locationServiceIntent = new Intent(this, LocationUpdateService.class);

		if (prefType.equalsIgnoreCase("auto"))
			locationServiceIntent.putExtra("ACTION", "START");
		else
			locationServiceIntent.putExtra("ACTION", "STOP");

		// The same service is started in both cases. Only the ACTION extra tells it whether to
		// begin or end location updates.
		startService(locationServiceIntent);
	}

}
