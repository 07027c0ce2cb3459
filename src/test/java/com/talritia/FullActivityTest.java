/*
 * Robolectric tests of FullActivity's launch effects and of its static entry points, which queue
 * events for the activity to run on later looper ticks. Each test builds a fresh activity and
 * settles, then calls the statics and inspects started intents, dialogs, alarms and the scripts
 * log.
 */
package com.talritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.TextView;

import app.R;
import com.talritia.game_services_base.services.BootService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

@RunWith( RobolectricTestRunner.class )
public class FullActivityTest {

	private ActivityController<FullActivity> controller;
	private FullActivity activity;
	private ShadowActivity shadow;

	@Before
	public void launch() throws Exception {
		controller = Robolectric.buildActivity( FullActivity.class ).setup();
		activity = controller.get();
		shadow = shadowOf( activity );
		// Events an earlier test left in the static queue are drained first.
		AppHost.settle( 1000 );
	}

	@Test
	public void launchSetsGoingWhatOnCreateStarts() {
		// Launch must keep the screen on, create the "World 2022" channel NotifyBroadCast posts
		// to, arm an alarm about a week ahead and start BootService.
		assertTrue( ( activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ) != 0 );
		assertNotNull( activity.getSystemService( NotificationManager.class ).getNotificationChannel( "World 2022" ) );
		long trigger = shadowOf( activity.getSystemService( AlarmManager.class ) ).getNextScheduledAlarm().getTriggerAtMs();
		// A one-minute tolerance covers the time between arming and this check.
		assertEquals( System.currentTimeMillis() + TimeUnit.DAYS.toMillis( 7 ), trigger, 60000 );
		assertEquals( BootService.class.getName(), shadow.getNextStartedService().getComponent().getClassName() );
	}

	@Test
	public void queuedEventsRunOnePerTickFirstInFirstOut() throws Exception {
		FullActivity.openUrl( "https://example.org/a" );
		FullActivity.openUrl( "market://details?id=b" );
		// One 100 ms step runs only the first queued event; the second, though already queued,
		// waits for the next step.
		AppHost.settle( 100 );
		assertEquals( "https://example.org/a", shadow.getNextStartedActivity().getDataString() );
		// Null shows the market URL has not been started yet.
		assertNull( shadow.getNextStartedActivity() );
		AppHost.settle( 100 );
		Intent market = shadow.getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, market.getAction() );
		assertEquals( "market://details?id=b", market.getDataString() );
	}

	@Test
	public void afterDestroyCallsWaitForTheNextActivity() throws Exception {
		// Destroying the activity must not drop queued calls: they are held for the next activity.
		controller.destroy();
		FullActivity.checkRate( "Rate us", "Do you like it?", "Rate", "Later", "market://details?id=game" );
		FullActivity.openUrl( "https://example.org/a" );
		AppHost.settle( 200 );
		// While no activity exists, no dialog is shown and nothing is started.
		assertNull( ShadowDialog.getLatestDialog() );
		assertNull( shadow.getNextStartedActivity() );

		FullActivity next = Robolectric.buildActivity( FullActivity.class ).setup().get();
		AppHost.settle( 200 );
		// The URL queued before the new activity existed is started by it.
		assertEquals( "https://example.org/a", shadowOf( next ).getNextStartedActivity().getDataString() );
	}

	@Test
	public void openUrlIgnoresOtherSchemes() throws Exception {
		// Only some schemes open anything; ftp starts nothing.
		FullActivity.openUrl( "ftp://example.org/a" );
		AppHost.settle( 200 );
		assertNull( shadow.getNextStartedActivity() );
	}

	@Test
	public void rateDialogShowsTheTextsAndRateOpensTheStore() {
		// No settle comes first: the dialog is expected to be showing as soon as checkRate
		// returns.
		FullActivity.checkRate( "Rate us", "Do you like it?", "Rate", "Later", "market://details?id=game" );
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		assertEquals( "Rate us", shadowOf( dialog ).getTitle().toString() );
		assertEquals( "Do you like it?", ( (TextView) dialog.findViewById( R.id.rateMessage ) ).getText().toString() );
		assertEquals( "Later", ( (TextView) dialog.findViewById( R.id.closeButton ) ).getText().toString() );
		TextView rate = dialog.findViewById( R.id.rateButton );
		assertEquals( "Rate", rate.getText().toString() );

		// Rate must open the store URL, record saved_rated through the script layer and close the
		// dialog.
		rate.performClick();
		Intent store = shadow.getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, store.getAction() );
		assertEquals( "market://details?id=game", store.getDataString() );
		assertTrue( AppHost.scripts().contains( "cc.sys.localStorage.setItem( 'saved_rated', 1 );" ) );
		assertFalse( dialog.isShowing() );
	}

	@Test
	public void inviteSharesTheSubjectAndBody() throws Exception {
		FullActivity.gotoInvite( "Beat my score" );
		AppHost.settle( 100 );
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		// The share intent is wrapped in a chooser, under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		// The subject comes from resources, the text from the argument.
		assertEquals( activity.getString( R.string.shareSubject ), send.getStringExtra( Intent.EXTRA_SUBJECT ) );
		assertEquals( "Beat my score", send.getStringExtra( Intent.EXTRA_TEXT ) );
	}
}
