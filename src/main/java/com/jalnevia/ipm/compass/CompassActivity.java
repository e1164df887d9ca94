/*
 * Shows the saved location's city, country, time zone and qibla bearing as text and turns the
 * compass image by that bearing. All of it happens once in onCreate: the location object from
 * CalendarCalculator supplies both the label texts and the rotation angle, and nothing is kept in
 * fields.
 */
package com.jalnevia.ipm.compass;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevia.ipm.R;
import com.jalnevia.ipm.utils.CalendarCalculator;
import com.jalnevia.ipm.utils.ExtendedLocation;

/**
 * The static compass: the saved location and its qibla bearing, the compass turned to it.
 */
public class CompassActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find none of its
		// views.
		setContentView(R.layout.compass);

		ExtendedLocation location = CalendarCalculator.getLocationObject(this);
		float qibla = location.getQiblaDirection();

		TextView txtCityName = (TextView) findViewById(R.id.txtCityName);
		txtCityName.setText(getString(R.string.city) + ": " + location.getCityName());
		TextView txtCountryName = (TextView) findViewById(R.id.txtCountryName);
		txtCountryName.setText(getString(R.string.country) + ": " + location.getCountryName());
		TextView txtTimeZone = (TextView) findViewById(R.id.txtTimeZone);
		txtTimeZone.setText(getString(R.string.timezone) + ": " + location.getTimeZone());
		TextView txtQibla = (TextView) findViewById(R.id.txtQibla);
		// Rounds the float bearing to whole degrees, so 292.6 shows as 293°.
		txtQibla.setText(getString(R.string.qibla_direction) + ": " + Math.round(qibla) + "\u00b0");

		// turn the compass by the bearing: held facing north, it points to the qibla
		RotateAnimation rotation = new RotateAnimation(0, qibla, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The rotation pivots on the image's centre, and fill-after keeps it at its final angle
		// once the animation ends; without that, the compass would snap back to 0 degrees.
		rotation.setFillAfter(true);
		ImageView compassView = (ImageView) findViewById(R.id.compassView);
		compassView.startAnimation(rotation);
	}
}
