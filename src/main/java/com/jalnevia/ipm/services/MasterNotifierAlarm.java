/*
 * Re-arms today's salah alarms each time it receives a broadcast. Per-salah minute offsets combine
 * the user's adjustments with plus or minus 60 minutes from the daylight-savings preference. Only
 * indices after the current salah are handled, and index 5 is skipped. A first pass cancels each
 * index's salah alarm and its stop alarm. A second pass sets both for SingleNotifierAlarm: one at
 * the adjusted time, and an ACTION_DONE alarm 30 minutes later. A boot-completed broadcast also
 * posts a notification with sound. Finally it replaces a repeating alarm that wakes
 * LocationUpdateBroadcastReceiver every minute.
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

public class MasterNotifierAlarm extends BroadcastReceiver {
	static String TAG="IPM_MasterNotifierAlarm";
	private static final int BOOT_SALAH_NOTIFY_ID = 0;
	@Override
	public void onReceive(Context ctx, Intent intent) {
		String times[] = CalendarCalculator.getSalahTimesForToday(ctx);
		// Seven zero minutes, one per salah index; the loops read offsets[i] for every index of
		// times, so times must not have more than seven entries.
		int[] offsets=new int[7];
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		boolean isOffsetNeeded = prefs.getBoolean("pref_salah_adjustments", false);
		if(isOffsetNeeded)
			offsets=CommonConstants.getOffsetMinutes(ctx);
		// "1" adds 60 to every entry, "-1" subtracts 60, and any other value leaves them
		// unchanged: a 2-minute adjustment with "1" becomes 62.
		String daylightSavings=prefs.getString("pref_daylight_savings", "0");
		if(daylightSavings.equals("1")) {
			offsets[0] = offsets[0] + 60;
			offsets[1] = offsets[1] + 60;
			offsets[2] = offsets[2] + 60;
			offsets[3] = offsets[3] + 60;
			offsets[4] = offsets[4] + 60;
			offsets[5] = offsets[5] + 60;
			offsets[6] = offsets[6] + 60;
		}else if(daylightSavings.equals("-1")) {
			offsets[0] = offsets[0] - 60;
			offsets[1] = offsets[1] - 60;
			offsets[2] = offsets[2] - 60;
			offsets[3] = offsets[3] - 60;
			offsets[4] = offsets[4] - 60;
			offsets[5] = offsets[5] - 60;
			offsets[6] = offsets[6] - 60;
		}
			
		int currentSalahId=CalendarCalculator.getCurrentSalahPositionForAlarm(ctx,offsets);
		int startId=0;
		// Position 7 or a negative position starts from index 0; otherwise arming begins at the
		// next salah, so a current position of 2 starts at 3.
		if(currentSalahId==7)
			startId=0;
		else if(currentSalahId<0)
			startId=0;
		else 
			startId=currentSalahId+1;
		// First pass only cancels, so the second pass starts from a clean slate; salahTimeEnd here
		// feeds just the log line.
		for(int i=startId;i<times.length;i++) {
			// Index 5 gets no alarms in either pass.
			if(i==5) continue;
		    Log.i(MasterNotifierAlarm.TAG, "For Salah ID:" + Integer.toString(i)+ " Inside the MASTER Notifier");		    
		    Intent IntentForService = new Intent(ctx, SingleNotifierAlarm.class);
		    int salahID = i + 10;
		    // Request code i+10 is all that tells these PendingIntents apart, since their intents
		    // are otherwise equal; cancelling or replacing needs the same code.
		    PendingIntent senderForService = PendingIntent.getBroadcast(ctx, salahID,IntentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		    AlarmManager amForService = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		    Date dt=CalendarCalculator.getDateFromString(times[i]);
		    try{
		    	amForService.cancel(senderForService);
		    }catch(Exception e){
		    	Log.i(MasterNotifierAlarm.TAG, "Unintended Exception - Harmless and caused by cancelling existing alarms");
		    }
		    
		 
		        Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(dt.getTime());
		        // Stop intents differ from salah intents by action ACTION_DONE, data URI:i and
		        // request code i+100.
		        Intent stopIntent = new Intent("ACTION_DONE", Uri.parse("URI:"+i),ctx, SingleNotifierAlarm.class);
		       long from=calendar.getTimeInMillis();
		       long to=60*30*1000;
		       long salahTimeEnd=from+to;
		       PendingIntent stopSender = PendingIntent.getBroadcast(ctx, i+100,stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        Log.i(MasterNotifierAlarm.TAG, "Setting Alarm For Salah Time:" + Long.toString(salahTimeEnd)+ " Inside the MASTER Notifier");
		        try{
			    	amForService.cancel(stopSender);
			    }catch(Exception e){
			    	Log.i(MasterNotifierAlarm.TAG, "Unintended Exception - Harmless and caused by cancelling existing alarms");
			    }
		      
		   
			
		}
		
		
		// Null is checked first; only the boot broadcast posts this summary notification.
		if(intent.getAction()!=null) {
			if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				CharSequence contentTitle ="PrayerTimes set for today";
			    CharSequence contentText = "Timings are based on your CITY and TIMEZONE settings.";
				int icon = R.drawable.app_icon;
				long when = System.currentTimeMillis();

				Notification notification = new Notification(icon, contentTitle, when);
				Intent notificationIntent = new Intent(ctx, IslamicPrayerManagerHome.class); 
				PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
            
				
				notification.setLatestEventInfo(ctx, contentTitle, contentText, contentIntent);
				notification.defaults |= Notification.DEFAULT_SOUND; 
                Log.i(MasterNotifierAlarm.TAG,"Giving the Notification Sound...");
				
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
			    // ID 0 replaces any earlier notification posted with that ID.
			    mNotificationManager.notify(BOOT_SALAH_NOTIFY_ID, notification);
			    
			}
		}
		for(int i=startId;i<times.length;i++) {
			if(i==5) continue;
		    Log.i(MasterNotifierAlarm.TAG, "For Salah ID:" + Integer.toString(i)+ " Inside the MASTER Notifier");		    
		    Intent IntentForService = new Intent(ctx, SingleNotifierAlarm.class);
		    int salahID = i + 10;
		    PendingIntent senderForService = PendingIntent.getBroadcast(ctx, salahID,IntentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		    AlarmManager amForService = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		    Date dt=CalendarCalculator.getDateFromString(times[i]);
		    Calendar calendarSalah = Calendar.getInstance();
			calendarSalah.setTime(dt);
			// Adds the combined offset: 13:00 with 62 minutes arms at 14:02. A time already past
			// is fired by AlarmManager at once.
			calendarSalah.add(Calendar.MINUTE, offsets[i]);
			
			 amForService.set(AlarmManager.RTC_WAKEUP, calendarSalah.getTimeInMillis(), senderForService);
		    
		        Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(dt.getTime());
		        Intent stopIntent = new Intent("ACTION_DONE", Uri.parse("URI:"+i),ctx, SingleNotifierAlarm.class);
		       long from=calendar.getTimeInMillis();
		       long to=60*30*1000;
		       // The stop alarm falls 30 minutes after the adjusted time: 13:00 plus 30 plus 62
		       // minutes gives 14:32.
		       long salahTimeEnd=from+to+(offsets[i]*60*1000);
		       PendingIntent stopSender = PendingIntent.getBroadcast(ctx, i+100,stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        amForService.set(AlarmManager.RTC_WAKEUP, salahTimeEnd, stopSender);
		        
		       
		        Log.i(MasterNotifierAlarm.TAG, "Setting Alarm For Salah Time:" + Long.toString(salahTimeEnd)+ " Inside the MASTER Notifier");
		      
		   
			
		}
		// This PendingIntent matches the one built below (same component, request code 101), so
		// the cancel removes the previous location alarm.
		Intent LocationIntent = new Intent(ctx, LocationUpdateBroadcastReceiver.class);
		PendingIntent LocationPendingIntent  = PendingIntent.getBroadcast(ctx, 101,LocationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager locationAm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		try{
			locationAm.cancel(LocationPendingIntent);
		}catch(Exception e) {
			Log.i(MasterNotifierAlarm.TAG, "Unintended Exception - Harmless and caused by cancelling existing alarms");
		}
		
		 Intent tempIntent = new Intent(ctx, LocationUpdateBroadcastReceiver.class);
		 LocationPendingIntent  = PendingIntent.getBroadcast(ctx, 101,tempIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
		 Date dtLocation = new Date();
		 Calendar calLocation = Calendar.getInstance();
		 calLocation.setTimeInMillis(dtLocation.getTime());
		 calLocation.add(Calendar.SECOND,30);			
		 // RTC does not wake the device; the alarm first fires 30 seconds from now and then every
		 // 60000 ms.
		 locationAm.setRepeating(AlarmManager.RTC, calLocation.getTimeInMillis(), 1000*60, LocationPendingIntent);       
		
		
	}
}
