/*
 * Shows today's prayer times for a location kept in default SharedPreferences, along with Hijri
 * and Gregorian dates, per-prayer alarm toggles and a five-row summary of offered prayers, and
 * schedules two background alarms. redrawScreen runs each refresh in order: setLocation rebuilds
 * the static location, then updateHijriDate, then updateTimes, which computes times with PrayTime
 * and paints them through updateScreen, which in turn fills the summary via prepareSalahChart.
 * Three broadcast receivers are registered in onResume and unregistered in onPause, and each one
 * triggers a redraw. The static settings, location and self fields are shared with static helpers,
 * so those helpers need an instance that has already run onCreate.
 */
package com.jalnevia.ipm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.jalnevia.ipm.compass.CompassActivity;
import com.jalnevia.ipm.salahchart.SalahAggregator;
import com.jalnevia.ipm.salahchart.SalahAggregatorBean;
import com.jalnevia.ipm.salahchart.SalahChart;
import com.jalnevia.ipm.salahchart.UnofferedSalahChart;
import com.jalnevia.ipm.services.LocationUpdateService;
import com.jalnevia.ipm.services.MasterNotifierAlarm;
import com.jalnevia.ipm.services.OneTimeMasterAlarm;
import com.jalnevia.ipm.services.SalahSoundService;
import com.jalnevia.ipm.utils.CalendarCalculator;
import com.jalnevia.ipm.utils.CustomButton;
import com.jalnevia.ipm.utils.ExtendedLocation;
import com.jalnevia.ipm.utils.PrayTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;
import org.joda.time.chrono.IslamicChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class IslamicPrayerManagerHome extends Activity implements SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener {

    public static final String TAG = "IPM_IslamicPrayerManager";
	RelativeLayout mScreen;
	
	static Intent srv ;
	/**
	 * Most recent instance, set in onCreate, onResume and redrawScreen; static helpers and the
	 * click listeners use it as their Context and to look up views.
	 */
	static Activity self=null;

	int seekR,seekG,seekB;

	public static final String ACTIVITY_CURRENT_SALAH = "ACTIVITY_CURRENT_SALAH";
	public static final String ACTIVITY_TIMES_SALAH = "ACTIVITY_TIMES_SALAH";		
    /**
     * onCreate replaces this with a copy bound to IslamicChronology, so before that it formats in
     * the default chronology.
     */
    public static DateTimeFormatter islamicDateFormatter = DateTimeFormat.forPattern("yyyy MMM dd");
    public static DateTimeFormatter gregDate = DateTimeFormat.forPattern("ddMMyyyy"); 
	/**
	 * Reassigned by onCreate, setLocation, setLocationObject and the toggle helpers; instance
	 * methods such as updateTimes and updateScreen read it without loading it themselves.
	 */
	public static  SharedPreferences settings;
	public static  String[] prayerTimes={"","","","","","","","",};
	String[] times,displayTimes;

	/**
	 * Parallel to prayerTimesIds, prayerButtonsIds and propertySalahNames, all in the order fajr,
	 * sunrise, zuhr, asr, sunset, magrib, isha; updateScreen walks them with one index, so their
	 * order and length must match.
	 */
	public static int [] prayerNameIds = { R.id.salahFajr,R.id.salahSunrise,R.id.salahZuhr,R.id.salahAsr,R.id.salahSunset,R.id.salahMagrib,R.id.salahIsha };
	public static int [] prayerTimesIds = { R.id.fajr, R.id.sunrise,R.id.zuhr,R.id.asr, R.id.sunset, R.id.magrib,R.id.isha };
	public static int [] prayerButtonsIds= { R.id.btnFajr,R.id.btnSunrise,R.id.btnZuhr,R.id.btnAsr,R.id.btnSunset,R.id.btnMagrib,R.id.btnIsha };

	/**
	 * Rebuilt from preferences by setLocationObject on each redraw; PrayTime reads the
	 * coordinates, zone and methods from it.
	 */
	static ExtendedLocation location = new ExtendedLocation("dummyprovider");
	/**
	 * Compared against the five-prayer index (fajr, zuhr, asr, magrib, isha as 0 to 4) that
	 * updateScreen counts and prepareSalahChart loops over.
	 */
	int salahChartCurrentSalah;
		
    private SlidingDrawer slidingDrawer;
        
	@Override
	protected void onResume() {
		// Detaching before attaching keeps a resume from leaving a second copy of each receiver
		// registered; self is updated before redrawScreen because the static helpers use it.
		super.onResume();		
		  Log.i(TAG,"PrayerManager On Resume Called...");
		  try{
			  detachListeners();
		  }catch (Exception e) {
		}
		attachListeners();
		self = this;
		
        redrawScreen();

	}

	@Override
	protected void onPause() {
		// Pairs with attachListeners in onResume, so broadcasts stop reaching the screen while it
		// is paused.
		super.onPause();
		Log.i(TAG,"PrayerManager On Pause...");
		try{
			  detachListeners();
		  }catch (Exception e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.i(TAG,"PrayerManager On Create...");
		super.onCreate(savedInstanceState);
		
		self=this;
		// The layout has to be set before any findViewById below, otherwise those lookups find no
		// views.
		setContentView(R.layout.prayer_table_static);
		
		islamicDateFormatter = islamicDateFormatter.withChronology(IslamicChronology.getInstance());
		
		// get default settings
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isAthanSound = settings.getBoolean("pref_athan_sound", true);
		ImageView txtMute = (ImageView)findViewById(R.id.btnSound);
		if (isAthanSound) { txtMute.setImageResource(R.drawable.sound_control); }
		else { txtMute.setImageResource(R.drawable.sound_mute); }

		Log.i(TAG,"PrayerManager Create Screen - On Create...");
		
		// Initial values from CalendarCalculator; redrawScreen recomputes both the current prayer
		// and times right after.
		salahChartCurrentSalah = CalendarCalculator.getCurrentSalahPosition(this);
		
		times = CalendarCalculator.getSalahTimesForToday(this);
		
		// Create Screen
		createScreen(prayerTimes);
	
		// Redraw Screen
		redrawScreen();
		
	    // The activity itself receives the drawer open and close callbacks, which do nothing.
	    slidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        slidingDrawer.setOnDrawerOpenListener(this);
        slidingDrawer.setOnDrawerCloseListener(this);
		
	}
	
	//******************************************************************************
	//
	//	GENERAL METHODS
	//
	//******************************************************************************

public static void setLocationObject() {
		
		Log.i(TAG,"Setting Location Object...");
		
		settings = PreferenceManager.getDefaultSharedPreferences(self);
		String cityId = settings.getString("pref_location_city", "4949");
		String countryId = settings.getString("pref_location_country", "198");
		String cityName = settings.getString("pref_location_city_name", "Makkah");
		String countryName = settings.getString("pref_location_country_name", "Saudi Arabia");
		String longitude = settings.getString("pref_location_long", "398233");
		String latitude = settings.getString("pref_location_lat", "214233");
		String timezone = settings.getString("pref_location_timezone", "300");
		boolean daylight = settings.getBoolean("pref_location_daytime", false);		
		String juristic = settings.getString("pref_salah_juristicmethod", "3");
		String calcMethod = settings.getString("pref_salah_calcmethod", "0");
		
		location = new ExtendedLocation("dummyprovider");		
		location.setJuristicMethods(juristic);
		location.setCalcMethod(calcMethod);
		location.setCityName(cityName);
		location.setCityId(Integer.parseInt(cityId));
		location.setCountryId(Integer.parseInt(countryId));
		location.setCountryName(countryName);
		// The daylight flag is stored on the location as 1 or 0.
		location.setDayTime(daylight?1:0);
		location.setTimeZone((Double.parseDouble(timezone) / 100));
		location.setLatitude((Double.parseDouble(latitude) / 10000));
		location.setLongitude((Double.parseDouble(longitude) / 10000));
		location.setQiblaDirection((float)(CalendarCalculator.calculateQiblaDirection(location.getLatitude(), location.getLongitude())));		
	}
	
	/**
	 * this method will set location object from most updated settings.
	 */
	public void setLocation() {
		
		Log.i(TAG,"Setting Location from settings to screen....");
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		setLocationObject();
		
		TextView txtCity = (TextView) findViewById(R.id.locationCity);
		TextView txtCountry = (TextView) findViewById(R.id.locationCountry);
		
		if (location.getCountryName().length() > 15) {
			txtCountry.setText(location.getCountryName().substring(0, 14));
		}
		else {
			txtCountry.setText(location.getCountryName());
		}
		if (location.getCityName().length() > 15) {
			txtCity.setText(location.getCityName().substring(0, 14));
		}
		else {
			txtCity.setText(location.getCityName());
		}
	}
	
	/**
	 * this method will update the screen with recent values..
	 */
	public  void updateTimes() {
		
		Date date = new Date();

		PrayTime prayTime = new PrayTime();
		
		int[] offsets = new int[7];
		
		boolean salahAdjustments = settings.getBoolean("pref_salah_adjustments",false);
		
		if (salahAdjustments) {
			offsets = CommonConstants.getOffsetMinutes(this);	
		}
		
		String daylightSavingsAdjustment = settings.getString("pref_daylight_savings","0");
		
		if (daylightSavingsAdjustment.equals("1")) {
			// add sixty minutes
			offsets[0] += 60;
			offsets[1] += 60;
			offsets[2] += 60;
			offsets[3] += 60;
			offsets[4] += 60;
			offsets[5] += 60;
			offsets[6] += 60;
		}
		else if (daylightSavingsAdjustment.equals("-1")) {
			// subtract sixty minutes
			offsets[0] -= 60;
			offsets[1] -= 60;
			offsets[2] -= 60;
			offsets[3] -= 60;
			offsets[4] -= 60;
			offsets[5] -= 60;
			offsets[6] -= 60;
		}
		
		// update Times
		times = prayTime.getPrayerTimes(date, location, offsets);
		displayTimes = prayTime.getPrayerTimes12H(date, location, offsets);
		
		updateScreen(CommonConstants.prayerNames,displayTimes);
		
		return ;
	}
	
	
	/**
	 * Location is rebuilt first because the date and time steps read it. The first updateTimes
	 * fills times, from which the current prayer is derived; the second repaints so the highlight
	 * in updateScreen uses that new index. A ParseException skips both the alarm setup and the
	 * repaint, leaving the first painting.
	 */
	public void redrawScreen() {
		self=this;
		setLocation();
		updateHijriDate();
		updateTimes();		
		
		// Takes entries 0, 2, 3, 5 and 6 of the seven times (fajr, zuhr, asr, magrib, isha),
		// dropping sunrise and sunset so that slots 0 to 4 line up with the five-prayer index.
		String[] timesShort = new String[6];
		timesShort[0]=times[0];
		timesShort[1]=times[2];
		timesShort[2]=times[3];
		timesShort[3]=times[5];
		timesShort[4]=times[6];
		timesShort[5]=times[2];
		
		try {
			salahChartCurrentSalah = CalendarCalculator.getCorrectCurrentSalahInt(timesShort);
			setupMasterAlarm();
			updateTimes();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Recomputes the current prayer from the five prayer times, then opens SalahChart without a
	 * transition animation; a parse failure propagates before the activity starts.
	 */
	protected void showSalahChart(Context ctx) throws ParseException {
		
		String[] timesShort = new String[6];
		timesShort[0]=times[0];
		timesShort[1]=times[2];
		timesShort[2]=times[3];
		timesShort[3]=times[5];
		timesShort[4]=times[6];
		timesShort[5]=times[2];
		
		int correctSalahID = CalendarCalculator.getCorrectCurrentSalahInt(timesShort);
		
		Intent i =new Intent(self,SalahChart.class);
		
		salahChartCurrentSalah = correctSalahID;
		times = timesShort;		
		
		i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);

	}
	
	protected void showAbout(String prayerName) {
		
		// Inflates the about layout into a dialog titled with about_me.
		View messageView = getLayoutInflater().inflate(R.layout.about,
		        null, false);
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.about_me);
		builder.setView(messageView);
		builder.create();
		builder.show();
	}

	@Override
	public void onDrawerClosed() {
	}

	@Override
	public void onDrawerOpened() {
	}

	/**
	 * Walks all seven rows, writing each name and time and an alarm icon from pref_alarm_<name>
	 * (default true: plain clock when on, red clock when off). Only the five prayer rows get a
	 * background, because salahCount skips rows 1 and 4: row 3 (asr) gets count 2 and turns red
	 * when salahChartCurrentSalah is 2 and colorBack holds. Finishes by refreshing the summary
	 * panel.
	 */
	public  void updateScreen(String[] prayerNames, String[] prayerTimes) {
		
		
		boolean colorBack=false;
		int salahCount=-1;
		boolean isAthanSound = settings.getBoolean("pref_athan_sound", false);
		ImageView txtMute = (ImageView)self.findViewById(R.id.btnSound);
		if (isAthanSound) { txtMute.setImageResource(R.drawable.sound_control); }
		else { txtMute.setImageResource(R.drawable.sound_mute); }
		
		colorBack=true;
		for (int i = 0; i < prayerTimesIds.length; i++) { 
		
			
			TextView tv = (TextView) findViewById(prayerNameIds[i]);
			tv.setText(prayerNames[i]);
			TextView tv2 = (TextView) findViewById(prayerTimesIds[i]);
			tv2.setText(prayerTimes[i]);

			if (i==0) {
				// colorBack is decided once here from the 24-hour fajr time and then applies to
				// every later row.
				colorBack = CalendarCalculator.isFajrNow(times[i]);
			}
			
			
			if (i!=1 && i!=4) {
				salahCount++;
				if ((salahChartCurrentSalah == salahCount) && colorBack ) {
					tv2.setBackgroundResource(R.drawable.btn_red);
				}
				else {
					tv2.setBackgroundResource(R.drawable.btn_black);
				}
			}
				
			
			// The key suffix comes from propertySalahNames, so it matches the keys that
			// toggleButton writes.
			boolean isAthanEnabledForThisSalah = settings.getBoolean("pref_alarm_" + propertySalahNames[i], true);
			ImageView vw = (ImageView)findViewById(prayerButtonsIds[i]);
			if (isAthanEnabledForThisSalah) {
				vw.setImageResource(R.drawable.alarm_clock);
			}
			else {
				vw.setImageResource(R.drawable.alarm_clock_red);
			}
		}
		
		prepareSalahChart();
	}
	

	
	/**
	 * The day adjustment is applied to today before conversion, so "-1" shows the Hijri date for
	 * yesterday; a non-numeric value throws NumberFormatException. Each label starts with the day
	 * formatted to two digits (day "5" becomes "05"), followed by three more parts separated by
	 * spaces.
	 */
	public void updateHijriDate() {
		
		// set HIJRI date
		TextView hijriDate = (TextView) findViewById(R.id.dateHijri);	
		TextView julianDate = (TextView) findViewById(R.id.dateJulian);
		
		String strHijriDate = null;
		String strGregDate = null;
	
		// add/subtract days based on adjustment
		Calendar cal = new GregorianCalendar();
		String hijriDateAdjustments = settings.getString("pref_salah_hijri_adjustments", "0");
		int value = Integer.parseInt(hijriDateAdjustments);
		cal.add(Calendar.DATE,value);
	
		// now get hijri date...
		DateTime correctedDate = new DateTime(cal.getTime());
		String[] dateValues = CommonConstants.convertGregorianToHijriInParts(correctedDate,getResources());
		
		String[] gregDateParts = CommonConstants.convertGregorianInParts(getResources());
		
		hijriDate.setText(String.format("%02d", Integer.parseInt(dateValues[1])));
		strHijriDate = String.format("%02d", Integer.parseInt(dateValues[1]));
		strHijriDate += " " + gregDateParts[0];
		strHijriDate += " " + dateValues[2];
		strHijriDate += " " + dateValues[3];
		hijriDate.setText(strHijriDate);

		//gregory
		strGregDate = String.format("%02d", Integer.parseInt(gregDateParts[1]));
		strGregDate += " " + gregDateParts[0];
		strGregDate += " " + gregDateParts[2];
		strGregDate += " " + gregDateParts[3];
		
		julianDate.setText(strGregDate);
	}


	
	/**
	 * Binds the seven prayer alarm icons plus the sound, chart, settings, compass, history and
	 * about buttons.
	 */
	public void addListeners() {
		ImageView fajrButton = (ImageView) findViewById(R.id.btnFajr);
		fajrButton.setOnClickListener(fajrAlarmListener);
		ImageView sunriseButton = (ImageView) findViewById(R.id.btnSunrise);
		sunriseButton.setOnClickListener(sunriseAlarmListener);
		ImageView zuhrButton = (ImageView) findViewById(R.id.btnZuhr);
		zuhrButton.setOnClickListener(zuhrAlarmListener);
		ImageView asrButton = (ImageView) findViewById(R.id.btnAsr);
		asrButton.setOnClickListener(asrAlarmListener);
		ImageView sunsetButton = (ImageView) findViewById(R.id.btnSunset);
		sunsetButton.setOnClickListener(sunsetAlarmListener);
		ImageView magribButton = (ImageView) findViewById(R.id.btnMagrib);
		magribButton.setOnClickListener(magribAlarmListener);
		ImageView ishaButton = (ImageView) findViewById(R.id.btnIsha);
		ishaButton.setOnClickListener(ishaAlarmListener);
		ImageView soundButton = (ImageView) findViewById(R.id.btnSound);
		soundButton.setOnClickListener(soundAlarmListener);
		ImageView salahChartButton = (ImageView) findViewById(R.id.btnSalahChart);
		salahChartButton.setOnClickListener(showSalahChartListener);
		ImageView settingsButton = (ImageView) findViewById(R.id.btnSettings);
		settingsButton.setOnClickListener(showSettingsListener);
		ImageView compassButton = (ImageView) findViewById(R.id.btnCompass);
		compassButton.setOnClickListener(showStaticCompassListener);
		ImageView historyButton = (ImageView) findViewById(R.id.btnHistory);
		historyButton.setOnClickListener(showUnofferedSalahChartListener);
		ImageView aboutUsButton = (ImageView) findViewById(R.id.btnAboutUs);
		aboutUsButton.setOnClickListener(showAboutUs);
	}
	
	/**
	 * Fills the dates, binds click listeners and registers the receivers; detaching first avoids a
	 * double registration if receivers are already attached.
	 */
	public void createScreen(String[] prayerTimes) {
		
		// update hijri date inside screen
		
		updateHijriDate();
		
		// attach click listeners,
		addListeners();
		
		try { detachListeners(); }
		catch (Exception e) {
		}
		
		attachListeners();
	}
	
	
    

	//******************************************************************************
	//
	//	LISTENER HANDLERS/EXTENSIONS
	//
	//******************************************************************************
	public void attachListeners() {
		
		// New receiver objects are created on each call and kept in fields because
		// unregisterReceiver needs the same instances; a second call without detachListeners
		// leaves the older ones registered with no reference left to remove them.
		reciever = new MyServiceReciever();
		IntentFilter propertyUpdateFilter = new IntentFilter("PROPERTY_CHANGED");
		registerReceiver(reciever, propertyUpdateFilter);
		
		locationReciever = new MyLocationServiceReciever();
		IntentFilter locationUpdateFilter = new IntentFilter("LOCATION_UPDATED");
		registerReceiver(locationReciever, locationUpdateFilter);

		salahReciever = new MySalahNotifierReciever();
		IntentFilter salahUpdateFilter = new IntentFilter("SALAH_UPDATED");
		registerReceiver(salahReciever, salahUpdateFilter);
		
	}
	
	/**
	 * Each unregister has its own try because unregisterReceiver throws for a receiver that is not
	 * registered, and one failure must not keep the others registered.
	 */
	public void detachListeners() {
		
		try { unregisterReceiver(reciever); }
		catch (Exception e) { }
		
		try { unregisterReceiver(locationReciever); }
		catch (Exception e) { }

		try { unregisterReceiver(salahReciever); }
		catch (Exception e) { }
		
	}
	
	/**
	 * These stay null until the first attachListeners call.
	 */
	MyServiceReciever reciever=null;
	MyLocationServiceReciever locationReciever=null;
	MySalahNotifierReciever salahReciever=null;
	
	/**
	 * SALAH update reciever - this reciever listens for SALAH_UPDATED broadcasts
	 */
	public class MySalahNotifierReciever extends BroadcastReceiver {
		/**
		 * Context-registered receivers run onReceive on the main thread by default, so
		 * redrawScreen can update views directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			redrawScreen();
		}
	}
	
	/**
	 * Location update reciever - this reciever listens for LOCATION_UPDATED broadcasts
	 */
	public class MyLocationServiceReciever extends BroadcastReceiver {
		/**
		 * Redraws first so location holds the new coordinates, then re-arms the one-shot alarm.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			redrawScreen();
			setupCurrentAlarm();
		}
	}
	
	/**
	 * service update reciever - this reciever listens for PROPERTY_CHANGED broadcasts
	 */
	public class MyServiceReciever extends BroadcastReceiver {
		/**
		 * pref_location_types of "auto" (case-insensitive) starts LocationUpdateService; any other
		 * value, "city" by default, stops it and redraws at once from the stored city settings. In
		 * both cases the service receives the ACTION extra and the one-shot alarm is re-armed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String prefType = settings.getString("pref_location_types","city");
			Intent locationServiceIntent = new Intent(context, LocationUpdateService.class);
				
			if (prefType.equalsIgnoreCase("auto")) { 
				locationServiceIntent.putExtra("ACTION","START");
			} 
			else { 
				locationServiceIntent.putExtra("ACTION","STOP");
				redrawScreen();

			}
			startService(locationServiceIntent);
			setupCurrentAlarm();
		}
	}
	


	//******************************************************************************
	//
	//	ALARM ONE TIME LISTENERS AND ALARM SCHEDULER
	//
	//******************************************************************************

	/**
	 * toggles the alarm preference of the given prayer and updates its button image
	 */
	public static void toggleButton(ImageView view,String smallPrayerName) {
		
		settings = PreferenceManager.getDefaultSharedPreferences(self);
		String prefName =  "pref_alarm_" + smallPrayerName.trim();
		
		boolean thisPrayer = settings.getBoolean(prefName, true);
		
		if (!thisPrayer ) {
			view.setImageResource(R.drawable.alarm_clock); 
		}
		else {
			view.setImageResource(R.drawable.alarm_clock_red);
		}
		
		SharedPreferences.Editor editor = settings.edit();		
		editor.putBoolean(prefName, !thisPrayer);
		editor.commit();
	}

	/**
	 * toggles the athan sound preference, stopping the sound service when muting
	 */
	public static void toggleSoundButton() {
		
		settings = PreferenceManager.getDefaultSharedPreferences(self);
		
		
		String prefName =  "pref_athan_sound";
		boolean isAthanSound = settings.getBoolean(prefName, false);
		ImageView txtMute = (ImageView)self.findViewById(R.id.btnSound);
		if (isAthanSound) { 
			txtMute.setImageResource(R.drawable.sound_mute); 
			Intent i = new Intent(self,SalahSoundService.class);
			Log.i(TAG,"Stopping SALAH service....");
			i.putExtra("ACTION", "STOP");				
			self.startService(i);
		}
		else { 
			txtMute.setImageResource(R.drawable.sound_control);
		}
		
		SharedPreferences.Editor editor = settings.edit();		
		editor.putBoolean(prefName, !isAthanSound);
		editor.commit();
	}

	/**
	 * Each prayer listener passes the lowercase key that matches its entry in propertySalahNames.
	 */
	private View.OnClickListener fajrAlarmListener = new View.OnClickListener() {
		public void onClick(View v) {						
    	 	toggleButton((ImageView)v,"fajr");
		}
	};

	private View.OnClickListener sunriseAlarmListener = new View.OnClickListener() {
		public void onClick(View v) {						
				toggleButton((ImageView)v,"sunrise");
		}
	};	
	private View.OnClickListener zuhrAlarmListener = new View.OnClickListener() {
		public void onClick(View v) {						
				toggleButton((ImageView)v,"zuhr");
		}
	};	
	private View.OnClickListener asrAlarmListener = new View.OnClickListener() {
		public void onClick(View v) {						
				toggleButton((ImageView)v,"asr");
		}
	};
	private View.OnClickListener sunsetAlarmListener = new View.OnClickListener() {
		public void onClick(View v) {						
				toggleButton((ImageView)v,"sunset");
		}
	};
	private View.OnClickListener magribAlarmListener = new View.OnClickListener() {
		public void onClick(View v) {						
				toggleButton((ImageView)v,"magrib");
		}
	};
	private View.OnClickListener ishaAlarmListener = new View.OnClickListener() {
		public void onClick(View v) {						
				toggleButton((ImageView)v,"isha");
			
		}
	};
	private View.OnClickListener soundAlarmListener = new View.OnClickListener() {
		public void onClick(View v) {						
    	 	toggleSoundButton();
		}
	};
	
	/**
	 * A ParseException is only logged, and the chart is not opened.
	 */
	private View.OnClickListener showSalahChartListener = new View.OnClickListener() {
             public void onClick(View v) { 
            	 
            	        try {
							showSalahChart(self);
						} catch (ParseException e) {
							e.printStackTrace();
						}
          };
        };
        
        private View.OnClickListener showAboutUs = new View.OnClickListener() {
            public void onClick(View v) { 
           	 showAbout("");
         };
       };
       
       /**
        * The launcher listeners use self as their Context and suppress the transition animation.
        */
       private View.OnClickListener showSettingsListener = new View.OnClickListener() {
           public void onClick(View v) { 
          	 Intent i = new Intent(self,MyPreferences2.class);
          	 i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
        };
      };
      
      private View.OnClickListener showUnofferedSalahChartListener = new View.OnClickListener() {
          public void onClick(View v) { 
         	 Intent i = new Intent(self,UnofferedSalahChart.class);
         	 i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
       };
     };

     
     private View.OnClickListener showStaticCompassListener = new View.OnClickListener() {
         public void onClick(View v) { 
        	 Intent i = new Intent(self,CompassActivity.class);
        	 i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
      };
    };

	 /**
	  * Suffixes for the pref_alarm_ keys, in the same order as the view id arrays.
	  */
	 public String[] propertySalahNames={"fajr","sunrise","zuhr","asr","sunset","magrib","isha"};
	 	 
	/**
	 * Lowercases and trims the name to build the key, reads it with default false, and sets the
	 * background and pressed state to match.
	 */
	public void setCheckValue(CustomButton button, String prayerName) {
		String smallPrayerName = prayerName.toLowerCase();
		String prefName =  "pref_alarm_" + smallPrayerName.trim();
		boolean thisPrayer = settings.getBoolean(prefName, false);
		if (thisPrayer ) {
			button.setBackgroundResource(R.drawable.alarm_clock); 
		}
		else {
			button.setBackgroundResource(R.drawable.alarm_clock_red);
		}

		button.setPressed(thisPrayer);
	}
	
	

	/**
	 * Request code 1 with FLAG_UPDATE_CURRENT makes each call reuse one PendingIntent, so
	 * setRepeating replaces the earlier schedule instead of adding another. The first trigger is
	 * the time CalendarCalculator parses from "00:15" plus 30 seconds; after that it repeats every
	 * half hour.
	 */
	public void setupMasterAlarm() {

		 Intent intent = new Intent(self, MasterNotifierAlarm.class); 
		 PendingIntent sender = PendingIntent.getBroadcast(self, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		 	 AlarmManager am =(AlarmManager)self.getSystemService(Context.ALARM_SERVICE);
		 	 
		  		 
		 String minuteInterval = "00:15";
		 Date dt = CalendarCalculator.getDateFromString(minuteInterval);
       	 Calendar calendar = Calendar.getInstance(); 
       	 calendar.setTimeInMillis(dt.getTime());
       	 calendar.add(Calendar.SECOND,30);
                        
       	 // repeat every thirty minutes
       	 am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, sender);
		
	}
	
	/**
	 * Request code 2 keeps this PendingIntent separate from the master alarm's. Both calls below
	 * use the same PendingIntent, so setRepeating replaces the one-shot set: the alarm fires 10
	 * seconds from now and then once a day from that moment.
	 */
	public void setupCurrentAlarm() {
		
		 Intent intent = new Intent(self, OneTimeMasterAlarm.class); 
		 PendingIntent sender = PendingIntent.getBroadcast(self, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		 	 AlarmManager am =(AlarmManager)self.getSystemService(Context.ALARM_SERVICE);

		// set alarm to repeat each day..
		 Date dt = new Date();
       	 Calendar calendar = Calendar.getInstance(); 
       	 calendar.setTimeInMillis(dt.getTime());
       	 calendar.add(Calendar.SECOND,10);
       	 
       	 am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
       	 am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);                  
		
	}
	
/**
 * For each of the five prayers, getSalahCount returns offered and total counts, a percentage and a
 * rating from 0 to 5, and the rating picks the verdict colour and text; any other rating leaves
 * the verdict view as it was. The percentage is rounded to one decimal: 66.666 becomes
 * round(666.66) = 667, then 66.7, shown as "66.7%".
 */
public void prepareSalahChart() {
		
		SalahAggregator agg = new SalahAggregator(this);

		// set all salah for each Day
		String [] timesShort = new String[6];
		timesShort[0]=times[0];
		timesShort[1]=times[2];
		timesShort[2]=times[3];
		timesShort[3]=times[5];
		timesShort[4]=times[6];
		timesShort[5]=times[2];
		
		boolean virginCurrentSalah=true;
		boolean virginNextSalah=true;
		
		try {
			CalendarCalculator.getCorrectCurrentSalahInt(timesShort);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The bound timesShort.length-1 gives five passes, matching the five-entry id arrays
		// below.
		for (int tempI = 0; tempI < timesShort.length-1; tempI++) {
		
			boolean currentStatus = false;
			if (tempI==0) {
				currentStatus = CalendarCalculator.isFajrNow(timesShort[tempI]);	
			}
			
			SalahAggregatorBean bean = agg.getSalahCount(5, 2, tempI,salahChartCurrentSalah,timesShort[tempI]);
			
			TextView txt_offered = (TextView) findViewById(offeredSalahs[tempI]);
			TextView txt_total=(TextView)findViewById(totalSalahs[tempI]);
			TextView txt_percentage = (TextView) findViewById(percentageSalahs[tempI]);
			TextView txt_verdict = (TextView) findViewById(this.verdictText[tempI]);
			if (salahChartCurrentSalah==tempI) {
				String dummyVerdict = bean.getSalahName();
				dummyVerdict+= Integer.toString(bean.getTotal());
				dummyVerdict+= Integer.toString(bean.getOffered());
				dummyVerdict+=Double.toString(bean.getRatings());
				virginCurrentSalah=false;
			}
			if (!virginCurrentSalah && virginNextSalah) {
				String dummyVerdict = bean.getSalahName();
				dummyVerdict+= Integer.toString(bean.getTotal());
				dummyVerdict+= Integer.toString(bean.getOffered());
				dummyVerdict+=Double.toString(bean.getRatings());
				virginNextSalah=false;
			}
			
			
			// now set appropriate verdict							
			txt_offered.setText(Integer.toString(bean.getOffered()));
			txt_total.setText(Integer.toString(bean.getTotal()));
			// Multiplying by 10, rounding and dividing by 10.0 keeps one decimal place.
			txt_percentage.setText(Double.toString(Math.round(bean.getPercentage() * 10) / 10.0) + "%");
			switch (bean.getRatings()) {
			case 0:
				txt_verdict.setBackgroundResource(R.drawable.verdict_gray);
				txt_verdict.setText(R.string.verdict_nothing);
				break;
			case 1:
				txt_verdict.setBackgroundResource(R.drawable.verdict_red);
				txt_verdict.setText(R.string.verdict_poor);
				break;
			case 2:
				txt_verdict.setBackgroundResource(R.drawable.verdict_yellow);
				txt_verdict.setText(R.string.verdict_average);
				break;
			case 3:
				txt_verdict.setBackgroundResource(R.drawable.verdict_gray);
				txt_verdict.setText(R.string.verdict_good);
				break;
			case 4:
				txt_verdict.setBackgroundResource(R.drawable.verdict_orange);
				txt_verdict.setText(R.string.verdict_better);
				break;
			case 5:
				txt_verdict.setBackgroundResource(R.drawable.verdict_green);
				txt_verdict.setText(R.string.verdict_excellent);
				break;

			default:
				break;
			}
				
			
		}
	}

/**
 * Indexed by the same 0 to 4 prayer index as the loop in prepareSalahChart, so each of these
 * arrays needs at least five entries.
 */
int[] offeredSalahs = {
		R.id.txt_offered_0,
		R.id.txt_offered_1,
		R.id.txt_offered_2,
		R.id.txt_offered_3,
		R.id.txt_offered_4 
	};
	
	int[] totalSalahs = {
			R.id.txt_total_0,
			R.id.txt_total_1,
			R.id.txt_total_2,
			R.id.txt_total_3,
			R.id.txt_total_4 
		};
	
	int[] verdictText = {
		R.id.txt_verdict_0,
		R.id.txt_verdict_1,
		R.id.txt_verdict_2,
		R.id.txt_verdict_3,
		R.id.txt_verdict_4 
	};

	int[] percentageSalahs = {
			R.id.txt_percent_0,
			R.id.txt_percent_1,
			R.id.txt_percent_2,
			R.id.txt_percent_3,
			R.id.txt_percent_4 
		};
	
}
