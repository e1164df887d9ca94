/*
 * Plays the athan, and optionally a dua after it, and posts a notification when the named prayer's
 * time is the current minute. Half an hour after that time it posts a reminder instead. Callers
 * such as SingleNotifierAlarm start it with an ACTION extra of START plus a SALAH name, or with
 * STOP to halt playback. Both players and the service itself are kept in static fields so that the
 * completion listeners and MyPhoneStateListener can reach them, and onDestroy releases the
 * players. The service stops itself from a completion listener after playback, and a ringing or
 * answered call silences any sound that is playing.
 */
package com.jalnevia.ipm.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalnevia.ipm.CommonConstants;
import com.jalnevia.ipm.IslamicPrayerManagerHome;
import com.jalnevia.ipm.R;
import com.jalnevia.ipm.utils.CalendarCalculator;

public class SalahSoundService extends Service {

	public static final String SCREEN_UPDATE = "com.jalnevia.ipm.services.NotificationService.action.UPDATE";
	/**
	 * One id serves both the due notice and the reminder, so a reminder replaces a due notice that
	 * is still showing.
	 */
	private static final int SALAH_NOTIFY_ID = 1;
	private static PowerManager pm;
	private static PowerManager.WakeLock wl;
	private static final String TAG = "IPM_SalahSoundService";
	private static MediaPlayer mp_salah;
	private static MediaPlayer mp_dua;
	/**
	 * Set in onCreate so the anonymous completion listeners can create players and call stopSelf
	 * outside the service's own methods.
	 */
	private static Service _self;
	/**
	 * Registered in onStart only while the phone is idle, and unregistered in onDestroy with
	 * LISTEN_NONE.
	 */
	private PhoneStateListener phoneListener = new MyPhoneStateListener();

	/**
	 * Attached to the athan player only when the dua preference is on. It releases the old dua
	 * player and creates a fresh one, because a released player cannot be restarted. The fresh
	 * player's own listener stops it and ends the service.
	 */
	private MediaPlayer.OnCompletionListener mpListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			Log.i(TAG, "After MPListener Fired - for DUA");
			if (mp_dua != null) {
				mp_dua.release();
			}
			mp_dua = MediaPlayer.create(_self, R.raw.dua);
			mp_dua
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.stop();
							_self.stopSelf();
							Log.i(TAG, "Self Stop From Listener.");
						}
					});
			Log.i(TAG, "Starting Dua...");
			mp_dua.start();
		}
	};

	@Override
	public void onCreate() {
		Log.i(TAG, "On Create Launched.");
		super.onCreate();
		// These first players let onStart's isPlaying check, the STOP branch and the phone
		// listener work before any athan has played. START later replaces mp_salah with the chosen
		// recording.
		mp_salah = MediaPlayer.create(this, R.raw.short_athan);
		mp_dua = MediaPlayer.create(this, R.raw.dua);
		_self = this;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered, so the service is driven through startService intents.
		return null;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A ringing or off-hook phone keeps the athan file from playing but still lets the
		// notification post. Only an idle phone registers the listener that cuts playback if a
		// call starts later.
		boolean isCallGoingOn = false;
		TelephonyManager telephony = (TelephonyManager) _self
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephony.getCallState()) {
		case TelephonyManager.CALL_STATE_RINGING:
			isCallGoingOn = true;
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			isCallGoingOn = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			break;
		}

		// action stays empty when the intent or its extras are missing, so neither branch runs.
		// This is also why the intent.getExtras() call inside START is reached only with a
		// non-null intent.
		String action = "";
		if (intent != null) {
			if (intent.getExtras() != null) {
				action = intent.getExtras().getString("ACTION");
			} else {
				action = "";
			}
		}
		if (action == null) {
			action = "";
		}
		if (action.equalsIgnoreCase("START")) {
			// A START that arrives while the athan is already playing is ignored entirely, so the
			// sound does not restart and the notification is not reposted.
			if (mp_salah != null && !mp_salah.isPlaying()) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(this);
				String salah = "";
				if (intent.getExtras() != null) {
					salah = intent.getExtras().getString("SALAH");
				} else {
					salah = "";
				}
				// Each prayer has its own alarm switch keyed by its lower-cased name, for example
				// pref_alarm_fajr, and it defaults to on.
				boolean alarmForThisSalah = prefs.getBoolean(
						"pref_alarm_" + salah.toLowerCase(), true);
				String athanType = prefs.getString("pref_athan_type", "0");
				boolean athanSound = prefs
						.getBoolean("pref_athan_sound", true);
				boolean dua = prefs.getBoolean("pref_athan_dua", false);
				int icon = R.drawable.app_icon;
				CharSequence tickerText = salah + " Salah Notifications";
				long when = System.currentTimeMillis();
				int athanId;
				// An athan type of "1" picks the Makkah recording; any other value, including the
				// default "0", picks the short athan.
				if (athanType.equals("1")) {
					athanId = R.raw.athan_makkah;
				} else {
					athanId = R.raw.short_athan;
				}
				// The offsets stay zero unless adjustments are enabled.
				int[] offsets = new int[7];
				boolean salahAdjustments = prefs.getBoolean(
						"pref_salah_adjustments", false);
				if (salahAdjustments) {
					offsets = CommonConstants.getOffsetMinutes(this);
				}
				// True only during the minute that getCurrentSalahPositionForAlarm matches to this
				// prayer; otherwise the half-hour reminder check runs.
				if (CalendarCalculator.isThisSalahNow(salah.toLowerCase(), this,
						offsets)) {
					if (athanSound && alarmForThisSalah && !isCallGoingOn) {
						Log
								.i(TAG,
										"Athan sound enabled - hence would play this file.");
						// The old player is released before the static reference is replaced, so
						// its native resources are not left held.
						mp_salah.release();
						mp_salah = MediaPlayer.create(this, athanId);
						if (dua) {
							mp_salah.setOnCompletionListener(mpListener);
						} else {
							// Without the dua, the service ends as soon as the athan finishes.
							mp_salah.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
									_self.stopSelf();
								}
							});
						}
						Log.i(TAG, "Starting Athan");

						mp_salah.start();
					}
					CharSequence contentTitle = salah
							+ " Prayer time has commenced.";
					CharSequence contentText = salah
							+ " Salah is now due. Please offer it now - as delay might cause you miss the salah.";
					// Sunrise keeps the shared ticker text but gets its own title and message.
					if (salah.equalsIgnoreCase("sunrise")) {
						contentTitle = "Sunrise has taken place";
						contentText = "Sunrise has happened just now. Please perform ISHRAAQ nafil prayers to start the day on a good note.";
					}
					Notification notification = new Notification(icon,
							tickerText, when);
					Intent notificationIntent = new Intent(this,
							IslamicPrayerManagerHome.class);
					PendingIntent contentIntent = PendingIntent.getActivity(
							this, 0, notificationIntent, 0);
					notification.setLatestEventInfo(this, contentTitle,
							contentText, contentIntent);

					// The system sound is added whenever athan sound is on, even when the
					// per-prayer switch or a call kept the athan file from playing.
					if (athanSound) {
						notification.defaults |= Notification.DEFAULT_SOUND;
						Log.i(TAG, "Giving the Notification Sound...");
					}
					String ns = Context.NOTIFICATION_SERVICE;
					NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
					// Pass the Notification object to the system.
					mNotificationManager.notify(SALAH_NOTIFY_ID, notification);

					// This broadcast is sent only after a due-time match, never after a reminder.
					Intent prayerMgr = new Intent("SALAH_UPDATED");
					Log.i(TAG, "Informing the PRAYER manager of the change.");
					this.sendBroadcast(prayerMgr);
				} else if (CalendarCalculator.isThisSalahNowFor30MinutesAlarm(
						salah.toLowerCase(), this)) {
					CharSequence contentTitle = salah + " Prayer Reminder";
					CharSequence contentText = salah
							+ " is due for the last 30 minutes. Please offer it now.";
					String ns = Context.NOTIFICATION_SERVICE;
					Notification notification = new Notification(icon,
							tickerText, when);
					Intent notificationIntent = new Intent(this,
							IslamicPrayerManagerHome.class);
					PendingIntent contentIntent = PendingIntent
							.getActivity(this, 5000, notificationIntent, 0);
					notification.setLatestEventInfo(this, contentTitle,
							contentText, contentIntent);

					NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
					mNotificationManager.notify(SALAH_NOTIFY_ID, notification);

				}
			}
		} else if (action.equalsIgnoreCase("STOP")) {
			// STOP only halts playback; it neither releases the players nor stops the service.
			if (mp_salah != null && mp_salah.isPlaying()) {
				mp_salah.stop();
			}
			if (mp_dua != null && mp_dua.isPlaying()) {
				mp_dua.stop();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removing the listener ends call-state callbacks for the destroyed service, and nulling
		// the statics makes the later isPlaying guards skip them.
		super.onDestroy();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		if (mp_salah != null) {
			mp_salah.release();
			mp_salah = null;
		}
		if (mp_dua != null) {
			mp_dua.release();
			mp_dua = null;
		}
	}

	/**
	 * Silences whichever player is sounding when a call rings or is answered. The idle state takes
	 * no action, so playback is not resumed after a call.
	 */
	public class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// called when someone is ringing to this phone
				if (mp_salah != null && mp_salah.isPlaying()) {
					mp_salah.stop();
				}
				if (mp_dua != null && mp_dua.isPlaying()) {
					mp_dua.stop();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (mp_salah != null && mp_salah.isPlaying()) {
					mp_salah.stop();
				}
				if (mp_dua != null && mp_dua.isPlaying()) {
					mp_dua.stop();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
		}
	}

}
