package com.jalnevia.ipm.utils;

import android.content.Context;
import android.widget.Button;

/**
 * The alarm button of a salah.
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}
}
