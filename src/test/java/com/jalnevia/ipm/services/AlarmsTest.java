/*
 * Exercises the alarm, sound and location services through Robolectric shadows. Scheduled alarms
 * are looked up by their PendingIntent, broadcasts are sent and the main looper idled so receivers
 * run, and started services are taken from the application's queue and built by hand. One test
 * checks the repeating master alarm and the per-salah alarms that it and two other triggers set.
 * One plays the athan and then a dua, and one resolves an automatic location through a shadowed
 * Geocoder and checks the stored preferences. Clock changes made by a test are undone after it.
 */
package com.jalnevia.ipm.services;

import static com.jalnevia.ipm.Phone.context;
import static com.jalnevia.ipm.Phone.home;
import static com.jalnevia.ipm.Phone.idle;
import static com.jalnevia.ipm.Phone.prefs;
import static com.jalnevia.ipm.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.jalnevia.ipm.IslamicPrayerManagerHome;
import com.jalnevia.ipm.Phone;
import com.jalnevia.ipm.R;
import com.jalnevia.ipm.utils.CalendarCalculator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	/** the phone's geocoder service: its answer is set by the test */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		/**
		 * Set by the test before the lookup runs; getFromLocation returns it whatever coordinates
		 * are asked for.
		 */
		static List<Address> answer;
		/**
		 * Records which thread performed the lookup, so the test can check it was not the main
		 * looper's thread.
		 */
		static Thread caller;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			caller = Thread.currentThread();
			return answer;
		}
	}

	@After
	public void resetClock() {
		Phone.resetClock();
	}

	static AlarmManager alarms() {
		return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}

	static ScheduledAlarm scheduled(PendingIntent operation) {
		// Finds the shadowed alarm whose operation equals the given PendingIntent; failing that it
		// throws, so a missing alarm fails the test with the intent named.
		for (ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			if (operation.equals(alarm.operation)) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm for " + operation);
	}

	/** each salah but the sunset's second entry has its SingleNotifierAlarm at its time; they are then cancelled */
	static void assertSalahAlarms() {
		String[] times = CalendarCalculator.getSalahTimesForToday(context());
		for (int i = 0; i < times.length; i++) {
			if (i == 5) {
				continue;
			}
			// Salah i uses request code i + 10, and FLAG_NO_CREATE fetches the existing
			// PendingIntent rather than making one. Each alarm must trigger at the millisecond its
			// HH:mm string parses to.
			PendingIntent salah = PendingIntent.getBroadcast(context(), i + 10,
					new Intent(context(), SingleNotifierAlarm.class), PendingIntent.FLAG_NO_CREATE);
			assertEquals(CalendarCalculator.getDateFromString(times[i]).getTime(), scheduled(salah).getTriggerAtMs());
			// Cancelling after the check means the next call passes only if the alarms were
			// scheduled again.
			alarms().cancel(salah);
		}
	}

	static CharSequence notification(int id) {
		// Returns the content title of the notification posted under the given id.
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(id);
		return shadowOf(notification).getContentTitle();
	}

	static void broadcast(Intent intent) {
		context().sendBroadcast(intent);
		// Idling the main looper runs the receiver before the caller asserts.
		idle();
	}

	static Intent nextStartedService(Class<?> service) {
		// Takes the next intent from the application's started-service queue, so each call
		// consumes one start, and checks that it targeted the expected class.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void alarmsAreScheduledForTheDaysSalah() throws Exception {
		Phone.setClock("13:30");
		home();
		// Opening home must leave the master alarm, request code 1, repeating every 30 minutes,
		// that is 1,800,000 ms.
		PendingIntent master = PendingIntent.getBroadcast(context(), 1, new Intent(context(), MasterNotifierAlarm.class),
				PendingIntent.FLAG_NO_CREATE);
		assertEquals(30 * 60 * 1000, scheduled(master).getIntervalMs());
		// Firing it by hand and idling lets MasterNotifierAlarm schedule the salah alarms.
		master.send();
		idle();
		assertSalahAlarms();

		// OneTimeMasterAlarm and the boot broadcast must each schedule the same alarms again; boot
		// also posts notification 0.
		broadcast(new Intent(context(), OneTimeMasterAlarm.class));
		assertSalahAlarms();

		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertSalahAlarms();
		assertEquals(" Today's PrayerTimes have been set", notification(0).toString());
	}

	@Test
	public void athanPlaysAtTheSalahMinute() throws Exception {
		// With athan type 1 and dua and sound on, the test expects the athan_makkah resource and a
		// dua afterwards.
		prefs().edit().putString("pref_athan_type", "1").putBoolean("pref_athan_dua", true)
				.putBoolean("pref_athan_sound", true).commit();
		for (int i = 0; i < 2; i++) {
			Phone.setClock(CalendarCalculator.getSalahTimesForToday(context())[2]);
		}
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every source reports a 1000 ms duration with no preparation delay, and each created
		// player is collected, so the newest is always last in the list.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		IslamicPrayerManagerHome home = home().get();
		((TextView) home.findViewById(R.id.locationCity)).setText("");

		// At zuhr's minute the salah alarm starts SalahSoundService with SALAH set to Zuhr. The
		// service is then built from that same intent with start id 1.
		broadcast(new Intent(context(), SingleNotifierAlarm.class));
		Intent start = nextStartedService(SalahSoundService.class);
		assertEquals("Zuhr", start.getStringExtra("SALAH"));
		ServiceController<SalahSoundService> service = Robolectric.buildService(SalahSoundService.class, start).create()
				.startCommand(0, 1);
		MediaPlayer athan = players.get(players.size() - 1);
		assertEquals(R.raw.athan_makkah, shadowOf(athan).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(athan).getState());
		assertEquals("Zuhr Prayer time has commenced.", notification(1).toString());
		// The city text cleared above is filled in again once queued main-thread work runs.
		idle();
		assertEquals("Makkah", text(home, R.id.locationCity));

		// Advancing 1500 ms passes the end of the 1000 ms athan, after which a newer player plays
		// the dua.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		MediaPlayer dua = players.get(players.size() - 1);
		assertEquals(R.raw.dua, shadowOf(dua).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(dua).getState());

		// The sound button queues another start of the service; delivering it as start id 2 stops
		// the dua.
		Phone.click(home, R.id.btnSound);
		service.withIntent(nextStartedService(SalahSoundService.class)).startCommand(0, 2);
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(dua).getState());
	}

	@Test
	@Config(shadows = PhoneGeocoder.class)
	public void autoLocationFollowsThePhone() throws InterruptedException {
		prefs().edit().putString("pref_location_types", "auto").commit();
		IslamicPrayerManagerHome home = home().get();
		// The network location and the geocoder's answer share the coordinates 51.5, -0.125.
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(51.5);
		network.setLongitude(-0.125);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		Address london = new Address(Locale.UK);
		london.setLocality("London");
		london.setCountryName("United Kingdom");
		london.setLatitude(51.5);
		london.setLongitude(-0.125);
		PhoneGeocoder.answer = Collections.singletonList(london);

		// The receiver starts LocationUpdateService, which is then created and started with the
		// queued intent.
		broadcast(new Intent(context(), LocationUpdateBroadcastReceiver.class));
		LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class,
				nextStartedService(LocationUpdateService.class)).create().startCommand(0, 1).get();
		// The lookup runs off the main thread, so this polls up to 100 times at 50 ms, about 5
		// seconds, for the service to stop itself.
		for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(50);
		}
		assertNotSame(Looper.getMainLooper().getThread(), PhoneGeocoder.caller);
		// Idling afterwards runs work posted back to the main thread before the preferences and
		// views are read.
		idle();
		assertEquals("United Kingdom", prefs().getString("pref_location_country_name", ""));
		// Coordinates are stored as text scaled by 10000: 51.5 gives 515000 and -0.125 gives
		// -1250.
		assertEquals("515000", prefs().getString("pref_location_lat", ""));
		assertEquals("-1250", prefs().getString("pref_location_long", ""));
		// The expected timezone is the default raw offset in ms divided by 36000, hours times 100.
		// An offset of +2 hours, 7,200,000 ms, gives 200.
		assertEquals(Integer.toString(TimeZone.getDefault().getRawOffset() / 36000),
				prefs().getString("pref_location_timezone", ""));
		// Notification 3 announces the new city, and home's city label shows it.
		assertEquals("London is your new location.", notification(3).toString());
		assertEquals("London", text(home, R.id.locationCity));
	}
}
