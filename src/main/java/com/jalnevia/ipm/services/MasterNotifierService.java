/*
 * Service that returns null from onBind and does nothing when started; isStarted begins false and
 * nothing in this class changes it.
 */
package com.jalnevia.ipm.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MasterNotifierService extends Service {
	public static boolean isStarted=false;
	public MasterNotifierService() {

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	 @Override
	 public void onStart(Intent intent, int startid) {
		
	 } 
}
