/*
 * Checks the weekly reminder through Robolectric's alarm and notification shadows: it fires the
 * alarm that launching FullActivity arms, and re-arms a lost one with BootService. The main looper
 * is idled directly where a broadcast must be delivered.
 */
package com.talritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import com.talritia.game_services_base.services.BootService;
import com.talritia.penalty2018.google.NotifyBroadCast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith( RobolectricTestRunner.class )
public class ReminderTest {

	private FullActivity activity;
	private AlarmManager alarms;
	private NotificationManager notifications;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity( FullActivity.class ).setup().get();
		alarms = activity.getSystemService( AlarmManager.class );
		notifications = activity.getSystemService( NotificationManager.class );
	}

	@Test
	public void theAlarmPostsAReminderThatOpensTheGameAndTheGameClearsIt() throws Exception {
		// send() queues the broadcast to the receiver on the main looper; idle delivers it.
		shadowOf( alarms ).getNextScheduledAlarm().operation.send();
		shadowOf( Looper.getMainLooper() ).idle();
		List<Notification> posted = shadowOf( notifications ).getAllNotifications();
		assertEquals( 1, posted.size() );
		assertEquals( "World 2022", posted.get( 0 ).getChannelId() );
		// Tapping the reminder must open FullActivity.
		assertEquals( FullActivity.class.getName(), shadowOf( posted.get( 0 ).contentIntent ).getSavedIntent().getComponent().getClassName() );

		// Another launch is expected to cancel all of the app's notifications.
		Robolectric.buildActivity( FullActivity.class ).setup();
		assertEquals( 0, shadowOf( notifications ).getAllNotifications().size() );
	}

	@Test
	public void bootServiceArmsALostAlarmAgain() {
		PendingIntent operation = shadowOf( alarms ).getNextScheduledAlarm().operation;
		// As after a reboot: neither the alarm nor its PendingIntent is left.
		alarms.cancel( operation );
		// Both are needed: while the PendingIntent lives, BootService's FLAG_NO_CREATE lookup
		// finds it and skips arming.
		operation.cancel();
		assertNull( shadowOf( alarms ).getNextScheduledAlarm() );

		// Calls onStartCommand directly, as the system would after boot.
		Robolectric.buildService( BootService.class ).create().startCommand( 0, 1 );
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf( alarms ).getNextScheduledAlarm();
		assertEquals( System.currentTimeMillis() + TimeUnit.DAYS.toMillis( 7 ), alarm.getTriggerAtMs(), 60000 );
		// The re-armed alarm must again target NotifyBroadCast, about a week ahead.
		assertEquals( NotifyBroadCast.class.getName(), shadowOf( alarm.operation ).getSavedIntent().getComponent().getClassName() );
	}
}
