/*
 * Keeps the stored location preferences in step with the device's position when the location type
 * preference is auto. onStart checks that preference and, on a background thread, runs
 * updateToLatestCity. That method geocodes the network provider's last known fix, or the stored
 * coordinates when there is none, and compares the locality with the stored city name;
 * locationListener makes the same comparison for a delivered Location. On a change, both write
 * country, city, coordinates and time zone, then call sendLocationUpdateNotification, which
 * notifies the user and broadcasts LOCATION_UPDATED. Both depend on the static _self and
 * locationManager that onCreate sets.
 */
package com.jalnevia.ipm.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.jalnevia.ipm.IslamicPrayerManagerHome;
import com.jalnevia.ipm.R;
import com.jalnevia.ipm.utils.CalendarCalculator;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class LocationUpdateService extends Service {
	private static final int LOCATION_NOTIFY_ID = 3;
	private static final String TAG="IPM_LocationUpdateService";
	/**
	 * Context used by the listener and by updateToLatestCity; onCreate and onStart both assign it,
	 * so it holds the latest instance.
	 */
	private static Service _self;
	public LocationUpdateService() {

	}
    public static boolean isRunning=false;
	/**
	 * Assigned in onCreate; updateToLatestCity dereferences it, so the lookup must not run before
	 * onCreate.
	 */
	public static LocationManager locationManager=null;
	
	 LocationListener locationListener = new LocationListener() {
	        public void onLocationChanged(Location updatedLocation) {
	        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_self);
				Geocoder coder = new Geocoder(_self,Locale.getDefault());
				Address address = null;
			
				try {
					// Asks for at most one address; an empty result makes get(0) throw
					// IndexOutOfBoundsException, which the IOException handler does not catch.
					address = coder.getFromLocation(updatedLocation.getLatitude(),updatedLocation.getLongitude(), 1).get(0);
					String city=prefs.getString("pref_location_city_name", "Makkah");
					// A null locality never equals the stored name, so it counts as a change and
					// is written as the city.
					if(!city.equalsIgnoreCase(address.getLocality())) {
						Calendar calGreenW = GregorianCalendar.getInstance();
						calGreenW.setTime(new Date(updatedLocation.getTime()));
						// Raw offset of the default zone, without daylight saving, converted below
						// into hours times 100: +3:00 is 10800000 ms, 180 minutes, 3.0 hours and
						// 300; +5:30 is 330 minutes, 5.5 hours, partialMinutes 0 and 550.
						long milliSeconds = calGreenW.getTimeZone().getRawOffset();
						double exactSeconds = milliSeconds / 1000;
						double minutes = exactSeconds / 60;
						double computedHours = minutes / 60;
						double partialMinutes = minutes - (computedHours * 60);
						double parts = 100 * partialMinutes / 60;
						double actualTimeZoneDifferenceBase100 = (computedHours * 100) + parts;
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("pref_location_country_name",address.getCountryName());
						editor.putString("pref_location_city_name",address.getLocality());
						// Coordinates are stored as degrees times 10000, truncated toward zero, as
						// strings: 21.42251 becomes "214225". updateToLatestCity divides by 10000
						// when it reads them back.
						editor.putString("pref_location_long", Integer.toString((int) (address.getLongitude() * 10000)));
						editor.putString("pref_location_lat", Integer.toString((int) (address.getLatitude() * 10000)));
						editor.putString("pref_location_timezone",Integer.toString((int) actualTimeZoneDifferenceBase100));
						// commit writes all five keys synchronously, so they are in place before
						// the LOCATION_UPDATED broadcast that the notification method sends.
						editor.commit();
						sendLocationUpdateNotification(address.getLocality());
						
					}
						
					
				} catch (IOException e) {
					
					e.printStackTrace();
				}
	        }
	        public void onStatusChanged(String s, int i, Bundle bundle) {}
	        public void onProviderEnabled(String s) {}
	        public void onProviderDisabled(String s) {}
	    };

	
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    /**
     * Runs on the worker thread started by onStart and blocks on the geocoder. Preferences change
     * only when the returned locality differs from the stored city name, ignoring case.
     */
    public void updateToLatestCity() {
     
    	String locationProvider = LocationManager.NETWORK_PROVIDER;
		
		// Null when the network provider has no fix; the else branch then geocodes the stored
		// coordinates instead.
		Location updatedLocation = locationManager.getLastKnownLocation(locationProvider);
			
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_self);
		Geocoder coder = new Geocoder(_self,Locale.getDefault());
		 List<Address> addresses = null;
		try {
			if(updatedLocation!=null) {
			
				addresses = coder.getFromLocation(updatedLocation.getLatitude(),updatedLocation.getLongitude(), 1);
			}else {
				
				String latitude=prefs.getString("pref_location_lat", String.valueOf(CalendarCalculator.makkahLatitude));
				String longitude=prefs.getString("pref_location_long", String.valueOf(CalendarCalculator.makkahLongitude));
			
				// Stored values are degrees times 10000, hence the division; a stored string that
				// is not a number throws NumberFormatException, which is not caught here.
				addresses = coder.getFromLocation(Double.parseDouble(latitude)/10000,Double.parseDouble(longitude)/10000, 1);
			}
			
			String city=prefs.getString("pref_location_city_name", "Makkah");
			// A null or empty address list leaves the preferences unchanged.
			if(addresses!=null && addresses.size()>0) {
			Address address = addresses.get(0);	
			if(!city.equalsIgnoreCase(address.getLocality())) {
				Calendar calGreenW = GregorianCalendar.getInstance();
				// The offset is converted exactly as in locationListener, so +3:00 is stored as
				// "300".
				calGreenW.setTime(new Date());
				long milliSeconds = calGreenW.getTimeZone().getRawOffset();
				double exactSeconds = milliSeconds / 1000;
				double minutes = exactSeconds / 60;
				double computedHours = minutes / 60;
				double partialMinutes = minutes - (computedHours * 60);
				double parts = 100 * partialMinutes / 60;
				double actualTimeZoneDifferenceBase100 = (computedHours * 100) + parts;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("pref_location_country_name",address.getCountryName());
				editor.putString("pref_location_city_name",address.getLocality());
				editor.putString("pref_location_long", Integer.toString((int) (address.getLongitude() * 10000)));
				editor.putString("pref_location_lat", Integer.toString((int) (address.getLatitude() * 10000)));
				editor.putString("pref_location_timezone",Integer.toString((int) actualTimeZoneDifferenceBase100));
				editor.commit();
				sendLocationUpdateNotification(address.getLocality());
				
			}
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
    	
    	
    	
    }
    
	 
	 /**
	  * Posts under LOCATION_NOTIFY_ID, so a new notice replaces the previous one rather than
	  * stacking. Tapping it opens IslamicPrayerManagerHome. It then broadcasts the
	  * LOCATION_UPDATED action so other components can reload the preferences.
	  */
	 public void sendLocationUpdateNotification(String cityName) {
	        String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

	        int icon = R.drawable.app_icon;
	        CharSequence tickerText = "Location change notification";
	        long when = System.currentTimeMillis();

	        Notification notification = new Notification(icon, tickerText, when);
	        Intent notificationIntent = new Intent(this, IslamicPrayerManagerHome.class); 
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

	        CharSequence contentTitle = cityName+" is your new location.";
	        CharSequence contentText = "Your location has been updated based on the location setting being AUTO.";

	        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
	        
	        //here we are using non-sticky notifications
	        mNotificationManager.notify(LOCATION_NOTIFY_ID, notification);
	        Intent prayerMgr = new Intent("LOCATION_UPDATED");
	        sendBroadcast(prayerMgr);
	    }

    @Override
    public void onCreate() {
        super.onCreate();
    	// Must be set before any lookup, since the listener and updateToLatestCity use _self as
    	// their Context.
    	_self=this;
    	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
    		
    }

	

   

    
    @Override
    public void onStart(Intent intent, int startid) {
    	super.onStart(intent, startid);
    	_self=this;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Defaults to city; only auto, in any letter case, starts a lookup, and any other value
    	// stops the service at once.
    	String locationType=prefs.getString("pref_location_types", "city");
    	if(locationType.equalsIgnoreCase("auto")) {
    		// the geocoder may wait on the network: look the city up away from the main thread
    		new Thread() {
    			public void run() {
    				updateToLatestCity();
    				// Stops the service only after the lookup ends, because onStart returns as
    				// soon as the thread starts.
    				stopSelf();
    			}
    		}.start();
    		return;
    	}
    	this.stopSelf();
    }
}
