/*
 * Re-arms today's salah alarms on a broadcast, for the indices after the current salah and
 * skipping index 5. A first pass cancels each salah alarm and its ACTION_DONE stop alarm. A
 * notification with sound is then always posted, whatever the intent's action. A second pass sets
 * the salah alarm at the raw time and the stop alarm 30 minutes later. User offsets only decide
 * which salah counts as current; there is no daylight-savings step and no location alarm.
 */
package com.jalnevia.ipm.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalnevia.ipm.CommonConstants;
import com.jalnevia.ipm.IslamicPrayerManagerHome;
import com.jalnevia.ipm.R;
import com.jalnevia.ipm.utils.CalendarCalculator;

import java.util.Calendar;
import java.util.Date;

public class OnBootMasterNotifierAlarm extends BroadcastReceiver {
	static String TAG="IPM_MasterNotifierAlarm";
	private static final int BOOT_SALAH_NOTIFY_ID = 0;
	@Override
	public void onReceive(Context ctx, Intent intent) {
		String times[] = CalendarCalculator.getSalahTimesForToday(ctx);
		// Zero minutes for all seven indices unless adjustments are enabled.
		int[] offsets=new int[7];
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean isOffsetNeeded = prefs.getBoolean("pref_salah_adjustments", false);
		if(isOffsetNeeded)
			offsets=CommonConstants.getOffsetMinutes(ctx);
		
			
		// Offsets affect only which salah counts as current; the alarms below use the unadjusted
		// times.
		int currentSalahId=CalendarCalculator.getCurrentSalahPositionForAlarm(ctx,offsets);
		int startId=0;
		// Position 7 or a negative position starts from index 0; otherwise arming begins at the
		// following salah, so a current position of 4 starts at 5 and then moves on to 6.
		if(currentSalahId==7)
			startId=0;
		else if(currentSalahId<0)
			startId=0;
		else 
			startId=currentSalahId+1;
		for(int i=startId;i<times.length;i++) {
			if(i==5) continue;
		    Log.i(OnBootMasterNotifierAlarm.TAG, "For Salah ID:" + Integer.toString(i)+ " Inside the MASTER Notifier");		    
		    Intent IntentForService = new Intent(ctx, SingleNotifierAlarm.class);
		    int salahID = i + 10;
		    // Request code i+10 identifies each salah PendingIntent, matching the codes the other
		    // receivers use, so cancel and set here act on the same alarms.
		    PendingIntent senderForService = PendingIntent.getBroadcast(ctx, salahID,IntentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		    AlarmManager amForService = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		    Date dt=CalendarCalculator.getDateFromString(times[i]);
		    try{
		    	// Clearing first means no earlier alarm for this index survives the second pass.
		    	amForService.cancel(senderForService);
		    }catch(Exception e){
		    	Log.i(OnBootMasterNotifierAlarm.TAG, "Unintended Exception - Harmless and caused by cancelling existing alarms");
		    }
		    
		 
		        Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(dt.getTime());
		        Intent stopIntent = new Intent("ACTION_DONE", Uri.parse("URI:"+i),ctx, SingleNotifierAlarm.class);
		       long from=calendar.getTimeInMillis();
		       long to=60*30*1000;
		       long salahTimeEnd=from+to;
		       PendingIntent stopSender = PendingIntent.getBroadcast(ctx, i+100,stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        Log.i(OnBootMasterNotifierAlarm.TAG, "Setting Alarm For Salah Time:" + Long.toString(salahTimeEnd)+ " Inside the MASTER Notifier");
		        try{
			    	amForService.cancel(stopSender);
			    }catch(Exception e){
			    	Log.i(OnBootMasterNotifierAlarm.TAG, "Unintended Exception - Harmless and caused by cancelling existing alarms");
			    }
		      
		   
			
		}
		// give the user a prominent status bar notification
		CharSequence contentTitle =" Today's PrayerTimes have been set";
	    CharSequence contentText = " Timings are based on your CITY and TIMEZONE settings.";
		int icon = R.drawable.app_icon;
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, contentTitle, when);
		Intent notificationIntent = new Intent(ctx, IslamicPrayerManagerHome.class); 
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
    
		
		notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);
		// Adds the default sound to the notification.
		notification.defaults |= Notification.DEFAULT_SOUND; 
        Log.i(OnBootMasterNotifierAlarm.TAG,"Giving the Notification Sound...");
		
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
	    // Uses the same ID 0 as MasterNotifierAlarm's boot notice, so either one replaces the
	    // other.
	    mNotificationManager.notify(BOOT_SALAH_NOTIFY_ID, notification);
	    
		for(int i=startId;i<times.length;i++) {
			if(i==5) continue;
		    Log.i(OnBootMasterNotifierAlarm.TAG, "For Salah ID:" + Integer.toString(i)+ " Inside the MASTER Notifier");		    
		    Intent IntentForService = new Intent(ctx, SingleNotifierAlarm.class);
		    int salahID = i + 10;
		    PendingIntent senderForService = PendingIntent.getBroadcast(ctx, salahID,IntentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		    AlarmManager amForService = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		    Date dt=CalendarCalculator.getDateFromString(times[i]);
		    
			
			 // Fires at the raw salah time, with no offset added; a time already past fires at
			 // once.
			 amForService.set(AlarmManager.RTC_WAKEUP, dt.getTime(), senderForService);
		    
		        Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(dt.getTime());
		        Intent stopIntent = new Intent("ACTION_DONE", Uri.parse("URI:"+i),ctx, SingleNotifierAlarm.class);
		       long from=calendar.getTimeInMillis();
		       long to=60*30*1000;
		       // Stop alarm 30 minutes after the raw time: 05:10 gives 05:40.
		       long salahTimeEnd=from+to;
		       PendingIntent stopSender = PendingIntent.getBroadcast(ctx, i+100,stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        amForService.set(AlarmManager.RTC_WAKEUP, salahTimeEnd, stopSender);
		       
		        Log.i(OnBootMasterNotifierAlarm.TAG, "Setting Alarm For Salah Time:" + Long.toString(salahTimeEnd)+ " Inside the MASTER Notifier");
		      
		   
			
		}
		
		
	}
}
