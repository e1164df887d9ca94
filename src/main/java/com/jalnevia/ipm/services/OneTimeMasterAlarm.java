/*
 * Arms every salah index except 5, starting from 0, without checking the current time and without
 * offsets. Each index gets a salah alarm at its raw time and an ACTION_DONE stop alarm 30 minutes
 * later, both delivered to SingleNotifierAlarm. Nothing is cancelled first.
 */
package com.jalnevia.ipm.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jalnevia.ipm.utils.CalendarCalculator;

import java.util.Calendar;
import java.util.Date;

public class OneTimeMasterAlarm extends BroadcastReceiver {
	static String TAG="IPM_MasterNotifierAlarm";
	@Override
	public void onReceive(Context ctx, Intent intent) {
		
		String times[] = CalendarCalculator.getSalahTimesForToday(ctx);
		// Starts at index 0 whatever the time, so alarms for salah times already past fire at
		// once.
		for(int i=0;i<times.length;i++) {
			if(i==5) continue;
		    Log.i(TAG, "For Salah ID:" + Integer.toString(i)+ " Inside the MASTER Notifier");		    
		    Intent IntentForService = new Intent(ctx, SingleNotifierAlarm.class);
		    int salahID = i + 10;
		    PendingIntent senderForService = PendingIntent.getBroadcast(ctx, salahID,IntentForService, PendingIntent.FLAG_UPDATE_CURRENT);
		    AlarmManager amForService = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		    Date dt=CalendarCalculator.getDateFromString(times[i]);
		   
		    
			
		 
		    // AlarmManager.set cancels an earlier alarm for the same PendingIntent, so repeated
		    // runs replace these alarms rather than adding to them.
		    amForService.set(AlarmManager.RTC_WAKEUP, dt.getTime(), senderForService);
		        Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(dt.getTime());
		        Intent stopIntent = new Intent("ACTION_DONE", Uri.parse("URI:"+i),ctx, SingleNotifierAlarm.class);
		       long from=calendar.getTimeInMillis();
		       long to=60*30*1000;
		       // 1800000 ms after the salah time: 13:00 gives 13:30.
		       long salahTimeEnd=from+to;
		       PendingIntent stopSender = PendingIntent.getBroadcast(ctx, i+100,stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        amForService.set(AlarmManager.RTC_WAKEUP, salahTimeEnd, stopSender);
		        Log.i(TAG, "Setting Alarm For Salah Time:" + Long.toString(salahTimeEnd)+ " Inside the MASTER Notifier");
		      
		   
			
		}
			

	}
}
