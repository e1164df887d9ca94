/*
 * Robolectric test of the compass screen, opened from the home icon. It checks the city, country,
 * time zone and qibla bearing shown for the default Makkah and then for a saved London. It also
 * checks that the compass view's rotation animation turns to the same bearing.
 */
package com.jalnevia.ipm.compass;

import static com.jalnevia.ipm.Phone.home;
import static com.jalnevia.ipm.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.jalnevia.ipm.Phone;
import com.jalnevia.ipm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

	/**
	 * Clicks the compass icon and builds the activity from the intent that home started.
	 */
	static Activity openCompass() {
		Activity home = home().get();
		Phone.click(home, R.id.btnCompass);
		return Phone.started(home, CompassActivity.class).get();
	}

	@Test
	public void compassShowsThePlaceAndItsQibla() {
		Activity compass = openCompass();
		assertTrue(text(compass, R.id.txtCityName).endsWith("Makkah"));
		// from the city's centre the Kaaba lies to the south west
		assertTrue(text(compass, R.id.txtQibla).endsWith(": 223\u00b0"));

		Phone.saveLondon();
		compass = openCompass();
		assertTrue(text(compass, R.id.txtCityName).endsWith("London"));
		assertTrue(text(compass, R.id.txtCountryName).endsWith("United Kingdom"));
		assertTrue(text(compass, R.id.txtTimeZone).endsWith(": 0.0"));
		assertTrue(text(compass, R.id.txtQibla).endsWith(": 119\u00b0"));
		Animation rotation = compass.findViewById(R.id.compassView).getAnimation();
		Transformation turned = new Transformation();
		// An animation must be initialized with sizes before getTransformation can be called on
		// it.
		rotation.initialize(100, 100, 100, 100);
		// Samples the rotation 1000 ms after the animation's start time.
		rotation.getTransformation(rotation.getStartTime() + 1000, turned);
		float[] matrix = new float[9];
		turned.getMatrix().getValues(matrix);
		// For a pure rotation, atan2 of the matrix's skewY and scaleX gives the angle; 119 degrees
		// must match within half a degree.
		assertEquals(119, Math.toDegrees(Math.atan2(matrix[Matrix.MSKEW_Y], matrix[Matrix.MSCALE_X])), 0.5);
	}
}
