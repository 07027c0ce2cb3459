/*
 * Builds a notification from the reminder strings and icon on the "World 2022" channel and posts
 * it under the fixed id 1, so a newer reminder replaces an older one instead of stacking.
 */
package com.talritia.penalty2018.google;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.R;
import com.talritia.FullActivity;

/**
 * Fired by the weekly alarm: posts the reminder on the channel that FullActivity ensures. A tap
 * opens the game.
 */
public class NotifyBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent ) {
		// Request code 0 and FLAG_IMMUTABLE; recent Android releases require a mutability flag.
		PendingIntent open = PendingIntent.getActivity( context, 0, new Intent( context, FullActivity.class ), PendingIntent.FLAG_IMMUTABLE );
		// Auto-cancel removes the reminder once it is tapped.
		Notification notification = new Notification.Builder( context, "World 2022" )
				.setSmallIcon( R.drawable.icon )
				.setContentTitle( context.getString( R.string.reminderTitle ) )
				.setContentText( context.getString( R.string.reminderText ) )
				.setContentIntent( open )
				.setAutoCancel( true )
				.build();
		context.getSystemService( NotificationManager.class ).notify( 1, notification );
	}
}
