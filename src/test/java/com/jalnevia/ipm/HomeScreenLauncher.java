/*
 * Starts the app as a phone's launcher would. It resolves the launcher activity from the manifest,
 * drives it through create, start, resume and visible, and prints the place, both dates, the seven
 * named times and the five salah statistics. It asserts nothing, so it is only useful when run by
 * hand to see what the home screen shows.
 */
package com.jalnevia.ipm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, as a phone's launcher would, and prints what the home screen shows.
 * Not a test: run it with mvn test -Dtest=HomeScreenLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// Returns null if the manifest declares no launcher activity, which then fails on the next
		// line.
		ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
		// The class comes from the manifest, so the launcher follows whichever activity is
		// declared there.
		Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		// setClassName makes the main intent explicit for that activity, as a launcher's tap
		// would.
		Activity activity = Robolectric.buildActivity(home, main.setClassName(context, launcher.activityInfo.name))
				.create().start().resume().visible().get();

		System.out.println("Started " + launcher.activityInfo.name);
		System.out.println(text(activity, R.id.locationCity) + ", " + text(activity, R.id.locationCountry));
		System.out.println("Hijri:     " + text(activity, R.id.dateHijri));
		System.out.println("Gregorian: " + text(activity, R.id.dateJulian));
		for (int i = 0; i < IslamicPrayerManagerHome.prayerTimesIds.length; i++) {
			System.out.println(String.format("%-8s %s", text(activity, IslamicPrayerManagerHome.prayerNameIds[i]),
					text(activity, IslamicPrayerManagerHome.prayerTimesIds[i])));
		}
		IslamicPrayerManagerHome screen = (IslamicPrayerManagerHome) activity;
		// These labels follow the order of the home screen's five statistics arrays, which are
		// read at indexes 0 to 4.
		String[] fard = { "Fajr", "Zuhr", "Asr", "Magrib", "Isha" };
		for (int i = 0; i < fard.length; i++) {
			System.out.println(String.format("%-8s offered %s of %s, %s, %s", fard[i], text(activity, screen.offeredSalahs[i]),
					text(activity, screen.totalSalahs[i]), text(activity, screen.percentageSalahs[i]),
					text(activity, screen.verdictText[i])));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
