/*
 * Reads a receiver class name from the "Service" preferences, resolves it and, only when no
 * matching broadcast PendingIntent exists, calls AlarmScheduler to arm the alarm; an unknown class
 * is just logged.
 */
package com.talritia.game_services_base.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.alarm.AlarmScheduler;

/**
 * Re-arms the weekly alarm of the receiver stored under "NotificationClass" when none is pending
 * (alarms do not outlive a reboot), then stops.
 */
public class BootService extends Service {

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		String name = getSharedPreferences( "Service", MODE_PRIVATE ).getString( "NotificationClass", null );
		if ( name != null ) {
			try {
				Class<?> receiver = Class.forName( name );
				Intent alarm = new Intent( this, receiver ).setPackage( getPackageName() );
				// FLAG_NO_CREATE only looks up: it finds an existing PendingIntent with request
				// code 0 and an equal intent, and arming is then skipped.
				if ( PendingIntent.getBroadcast( this, 0, alarm, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE ) == null ) {
					AlarmScheduler.armWeeklyAlarm( this, receiver );
				}
			} catch ( ClassNotFoundException e ) {
				e.printStackTrace();
			}
		}
		stopSelf( startId );
		// Not sticky: if the process dies, this command is not restarted.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}
}
