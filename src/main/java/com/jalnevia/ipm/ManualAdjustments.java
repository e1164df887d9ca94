/*
 * Lets the user edit a minute offset for five prayers, choose whether adjustments apply, and pick
 * a Hijri day shift from -11 to +11 days. The shift is chosen from a spinner that shows the Hijri
 * date each shift produces. onCreate calls updateScreen, which loads the saved preferences into
 * the widgets and attaches the listeners. The save listener writes the widgets back under the keys
 * that CommonConstants.getOffsetMinutes reads. Each prayer has a decrement ("0") and increment
 * ("1") button that keeps the field's number between 0 and MAX_MINUTES. The settings field is set
 * only in updateScreen, so it must run before any click.
 */
package com.jalnevia.ipm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.chrono.IslamicChronology;


public class ManualAdjustments extends Activity {
	/**
	 * Hijri month name resource IDs, indexed by month number minus one.
	 */
	public static int[] monthNames = {R.string.month1,R.string.month2,R.string.month3,R.string.month4,R.string.month5,R.string.month6,
		R.string.month7,R.string.month8,R.string.month9,R.string.month10,R.string.month11,R.string.month12};
	/**
	 * Only the increment buttons enforce this limit. Text typed into a field is saved as it is.
	 */
	public static int MAX_MINUTES = 30;
	Context self;
	/**
	 * Must hold an odd number of slots. The loop in updateScreen runs from -length/2 to +length/2,
	 * which gives 2*(length/2)+1 entries: 23 gives -11..11, exactly 23.
	 */
	int[] values = new int[23];
	/**
	 * Holds the spinner label for the offset in the same slot of values.
	 */
	String[] dates = {"","","","","","","","","","","","","","","","","","","","","","",""};
	/**
	 * Stays null until updateScreen loads the default preferences.
	 */
	SharedPreferences settings = null;  
	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.manual_adjustments);
	    // Must follow setContentView, because updateScreen looks up views in this layout.
	    updateScreen();
	}
	
	/**
	 * Saves all widgets in a single commit. Field text is stored unchanged, including an empty
	 * string, which getOffsetMinutes later reads as 0. The spinner item's value is the day offset
	 * as text, for example "-2".
	 */
	private View.OnClickListener clickListner = new View.OnClickListener() {
		public void onClick(View v) {
			
			EditText editTextFajr = (EditText) findViewById(R.id.fajr);
			EditText editTextZuhr = (EditText) findViewById(R.id.zuhr);
			EditText editTextAsr = (EditText) findViewById(R.id.asr);
			EditText editTextMagrib = (EditText) findViewById(R.id.magrib);
			EditText editTextIsha = (EditText) findViewById(R.id.isha);

			Spinner spinner = (Spinner) findViewById(R.id.hijriAdjustments);
			CheckBox chk = (CheckBox) findViewById(R.id.salahAdjustments);
			
			SharedPreferences.Editor editPrefs = settings.edit();
 			editPrefs.putBoolean("pref_salah_adjustments", chk.isChecked());
 			MyData val = (MyData)spinner.getSelectedItem();
 			editPrefs.putString("pref_salah_hijri_adjustments", val.getValue());
			editPrefs.putString("pref_salah_adjust_fajr", editTextFajr.getText().toString());
			editPrefs.putString("pref_salah_adjust_zuhr", editTextZuhr.getText().toString());
			editPrefs.putString("pref_salah_adjust_asr", editTextAsr.getText().toString());
			editPrefs.putString("pref_salah_adjust_magrib", editTextMagrib.getText().toString());
			editPrefs.putString("pref_salah_adjust_isha", editTextIsha.getText().toString());
 			editPrefs.commit();
				Toast.makeText(v.getContext(), "Settings have been saved. Please use the back button to go back to the settings page."
					, Toast.LENGTH_LONG).show();
 		}
	};
	
	/**
	 * Shared pattern for every decrement button: a blank or single-space field counts as 0, and
	 * the value only drops while it is above 0, so 0 stays 0. Other non-numeric text makes
	 * parseInt throw.
	 */
	private View.OnClickListener clickListnerFajr0 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.fajr);
			String value0 = editText.getText().toString();
			int value = Integer.parseInt(value0.equals("") || value0.equals(" ") ? "0" : value0);
			if (value > 0){
				value = value -1;
				editText.setText(Integer.toString(value));
			}
 		}
	};
	/**
	 * Shared pattern for every increment button: the value rises only while it is below
	 * MAX_MINUTES, so 29 becomes 30 and 30 stays 30.
	 */
	private View.OnClickListener clickListnerFajr1 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.fajr);
			String value0 = editText.getText().toString();
			int value = Integer.parseInt(value0.equals("") || value0.equals(" ") ? "0" : value0);
			if (value < MAX_MINUTES){
				value = value + 1;
				editText.setText(Integer.toString(value));
			}
 		}
	};
	private View.OnClickListener clickListnerZuhr0 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.zuhr);
			String value0 = editText.getText().toString();
			int value = Integer.parseInt(value0.equals("") || value0.equals(" ") ? "0" : value0);
			if (value > 0){
				value = value -1;
				editText.setText(Integer.toString(value));
			}
 		}
	};
	private View.OnClickListener clickListnerZuhr1 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.zuhr);
			String value0 = editText.getText().toString();
			// Same behaviour as the other increment listeners, with the blank-to-"0" step written
			// as an if.
			int value = 0;
			if (value0.equals("") || value0.equals(" ")){ 
				value0 = "0";
			}
			value = Integer.parseInt(value0);
			if (value < MAX_MINUTES ){
				value = value + 1;
				editText.setText(Integer.toString(value));
			}
 		}
	};	
	private View.OnClickListener clickListnerAsr0 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.asr);
			String value0 = editText.getText().toString();
			int value = 0;
			if (value0.equals("") || value0.equals(" ")){
				value0 = "0";
			}
			value = Integer.parseInt(value0);
			if (value > 0){
				value = value -1;
				editText.setText(Integer.toString(value));
			}
 		}
	};
	private View.OnClickListener clickListnerAsr1 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.asr);
			String value0 = editText.getText().toString();
			int value = Integer.parseInt(value0.equals("") || value0.equals(" ") ? "0" : value0);
			if (value < MAX_MINUTES){
				value = value +1;
				editText.setText(Integer.toString(value));
			}
 		}
	};
	private View.OnClickListener clickListnerMagrib0 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.magrib);
			String value0 = editText.getText().toString();
			int value = Integer.parseInt(value0.equals("") || value0.equals(" ") ? "0" : value0);
			if (value > 0){
				value = value -1;
				editText.setText(Integer.toString(value));
			}
 		}
	};
	private View.OnClickListener clickListnerMagrib1 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.magrib);
			String value0 = editText.getText().toString();
			int value = Integer.parseInt(value0.equals("") || value0.equals(" ") ? "0" : value0);
			if (value < MAX_MINUTES ){
				value = value + 1;
				editText.setText(Integer.toString(value));
			}
 		}
	};	
	
	private View.OnClickListener clickListnerIsha0 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.isha);
			String value0 = editText.getText().toString();
			int value = Integer.parseInt(value0.equals("") || value0.equals(" ") ? "0" : value0);
			if (value > 0){
				value = value -1;
				editText.setText(Integer.toString(value));
			}
 		}
	};
	
	private View.OnClickListener clickListnerIsha1 = new View.OnClickListener() {
		public void onClick(View v) {
			EditText editText = (EditText) findViewById(R.id.isha);
			String value0 = editText.getText().toString();
			int value = Integer.parseInt(value0.equals("") || value0.equals(" ") ? "0" : value0);
			if (value < MAX_MINUTES ){
				value = value + 1;
				editText.setText(Integer.toString(value));
			}
 		}
	};	
	/**
	 * Works like CommonConstants.convertGregorianToHijriInParts, but leaves the weekday slot empty
	 * and uses this activity's resources. A null input returns null, and a failed lookup leaves
	 * placeholders.
	 */
	public String[] convertGregorianToHijriInParts(DateTime dateTime){
		String dh[] = {"day","date","month","year"};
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
				dh[0] = "";
				dh[1] = Integer.toString(date);
				dh[2] = this.getResources().getString(monthNames[month-1]);
				dh[3] = Integer.toString(year);
			}catch(Exception e){
				/* ignore */						}
		}else{
			dh = null;
		}
		return dh;
	}
	
	/**
	 * Returns null when the date is null. Otherwise it returns the date after conversion to the
	 * Islamic chronology.
	 */
	public Date convertGregorianToHijri(Date date){
		DateTime dt = new DateTime(date);
		if (date != null && !"".equals(date)){
			return dt.withChronology(IslamicChronology.getInstance()).toLocalDate().toDate();
		}else{
			return null;
		}
	}
	
	
	public void updateScreen(){
		self = this;
 		settings = PreferenceManager.getDefaultSharedPreferences(this);
 		// The stored shift comes from a spinner value, so it is normally between -11 and 11 days.
 		String hijriAdjust = settings.getString("pref_salah_hijri_adjustments", "0");
 		Calendar cal = new GregorianCalendar();
 		cal.add(Calendar.DATE, Integer.parseInt(hijriAdjust));
 		
 		DateTime myHijriDate = new DateTime(cal.getTime());
		String[] dt2 = this.convertGregorianToHijriInParts(myHijriDate);
		
		List<MyData> list = new ArrayList<MyData>();
		int pos = 0;
		int counter = 0;
		// one spinner entry per day offset, from -values.length/2 to +values.length/2
		for (int i=-1 * values.length/2;i<= values.length/2;i++){
			// A new calendar is created on each pass, so every offset counts from today and does
			// not add up. For example, i=-11 lands in slot 0, i=0 in slot 11 and i=11 in slot 22.
			cal = new GregorianCalendar();
			cal.add(Calendar.DATE, i);
			myHijriDate = new DateTime(cal.getTime());
			dt2 = this.convertGregorianToHijriInParts(myHijriDate);
			// Builds the label as "day monthName year" from the Hijri parts.
			String dateString = dt2[1] + " " + dt2[2] + " " + dt2[3];
			values[counter] = i;
 			dates[counter] = dateString;
 			// Marks the saved shift for preselection. If the stored value is outside -11..11, pos
 			// stays 0 and the spinner opens on the -11 entry.
 			if (Integer.parseInt(hijriAdjust) == i){
				pos = counter;
			}
			// The label is what ArrayAdapter displays through the item's toString(). The value is
			// the offset the save listener stores.
			MyData data = new MyData(dateString, Integer.toString(i));
			list.add(data);
			counter++;
		}
		Spinner spiner = (Spinner) findViewById(R.id.hijriAdjustments);
		ArrayAdapter<MyData> adapter = new ArrayAdapter<MyData>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiner.setAdapter(adapter);
		// Called after setAdapter, so the index refers to the list that was just set.
		spiner.setSelection(pos);
		
		
		
		
		CheckBox chk = (CheckBox) findViewById(R.id.salahAdjustments);
		// Defaults to unchecked when the preference has never been saved.
		boolean applyAdjustment = settings.getBoolean("pref_salah_adjustments", false);
		chk.setChecked(applyAdjustment);
		
		Button saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(clickListner);
		
		
		
		// Button ids ending in 0 get the decrement listener, and ids ending in 1 get the increment
		// listener.
		Button fajr0Button = (Button) findViewById(R.id.btnFajr0);
		fajr0Button.setOnClickListener(clickListnerFajr0);
		
		Button fajr1Button = (Button) findViewById(R.id.btnFajr1);
		fajr1Button.setOnClickListener(clickListnerFajr1);

		Button zuhr0Button = (Button) findViewById(R.id.btnZuhr0);
		zuhr0Button.setOnClickListener(clickListnerZuhr0);
		
		Button zuhr1Button = (Button) findViewById(R.id.btnZuhr1);
		zuhr1Button.setOnClickListener(clickListnerZuhr1);

		Button asr0Button = (Button) findViewById(R.id.btnAsr0);
		asr0Button.setOnClickListener(clickListnerAsr0);
		
		Button asr1Button = (Button) findViewById(R.id.btnAsr1);
		asr1Button.setOnClickListener(clickListnerAsr1);

		Button magrib0Button = (Button) findViewById(R.id.btnMagrib0);
		magrib0Button.setOnClickListener(clickListnerMagrib0);
		
		Button magrib1Button = (Button) findViewById(R.id.btnMagrib1);
		magrib1Button.setOnClickListener(clickListnerMagrib1);
		
		Button isha0Button = (Button) findViewById(R.id.btnIsha0);
		isha0Button.setOnClickListener(clickListnerIsha0);
		
		Button isha1Button = (Button) findViewById(R.id.btnIsha1);
		isha1Button.setOnClickListener(clickListnerIsha1);
		
		
		EditText editTextFajr = (EditText) findViewById(R.id.fajr);
		EditText editTextZuhr = (EditText) findViewById(R.id.zuhr);
		EditText editTextAsr = (EditText) findViewById(R.id.asr);
		EditText editTextMagrib = (EditText) findViewById(R.id.magrib);
		EditText editTextIsha = (EditText) findViewById(R.id.isha);
		// Fields default to "0". A blank string saved earlier shows as an empty field, which the
		// buttons and getOffsetMinutes treat as 0.
		editTextFajr.setText(settings.getString("pref_salah_adjust_fajr","0"));
		editTextZuhr.setText(settings.getString("pref_salah_adjust_zuhr","0"));
		editTextAsr.setText(settings.getString("pref_salah_adjust_asr","0"));
		editTextMagrib.setText(settings.getString("pref_salah_adjust_magrib","0"));
		editTextIsha.setText(settings.getString("pref_salah_adjust_isha","0"));
	}

	
}
