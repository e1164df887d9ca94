/*
 * Starts LocationUpdateService with an ACTION extra of START each time a broadcast arrives, such
 * as the once-a-minute alarm that MasterNotifierAlarm schedules. Any exception while doing so is
 * printed and dropped.
 */
package com.jalnevia.ipm.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class LocationUpdateBroadcastReceiver extends BroadcastReceiver {
	SharedPreferences mySettings;
	static final String TAG="IPM_LocationUpdateBR";
	@Override
	public void onReceive(Context context, Intent intent) {
	  try {
		  
			Log.i(TAG, "Getting the correct location time for this time.");
			
			Intent LocationIntent = new Intent(context, LocationUpdateService.class);
			Log.i(LocationUpdateBroadcastReceiver.TAG, "Starting Location service....");
			
			LocationIntent.putExtra("ACTION", "START");
			// The service reads the location type preference itself to decide whether to look
			// anything up, so this start happens on every broadcast.
			context.startService(LocationIntent);
			
		  }
	  catch(Exception e) {
	    e.printStackTrace();
	  }
	}
}
