/*
 * Connects the game's script layer to Android services: rewarded and interstitial ads, a
 * leaderboard client, a rate dialog, sharing, opening URLs and scheduled alarms. Script code calls
 * the static entry points. Leaderboard and dialog calls act at once, while ad, share and URL
 * requests become QueueEvent objects that the update runnable drains one per 100 ms tick. That
 * loop starts in onStart and is removed in onDestroy. Every result goes back to script as a
 * JavaScript string run through the bridge on the game thread. The static main field holds the
 * live activity between onCreate and onDestroy, and static calls that need it return silently
 * while it is null.
 */
package com.talritia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.R;
import app.listeners.AdLoadListener;
import app.listeners.AdShowListener;
import app.ads.AdManager;
import app.alarm.AlarmScheduler;
import events.QueueEvent;
import app.leaderboard.LeaderboardClient;
import app.leaderboard.LeaderboardClient.LeaderboardCallback;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.talritia.penalty2018.google.NotifyBroadCast;
import com.google.gson.JsonObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements LeaderboardCallback because onCreate passes this instance to registerGame, so the
 * callback methods at the bottom of the class receive that client's events.
 */
public class FullActivity extends BaseActivity implements LeaderboardCallback {

	/**
	 * Set in onCreate and cleared in onDestroy. Static methods reach the activity only through
	 * this field.
	 */
	private static FullActivity main;

	public static boolean DEBUG = false;

	//Pending requests from the script layer, handled one by one in update
	private static CopyOnWriteArrayList<QueueEvent> queue = new CopyOnWriteArrayList<>();

	/**
	 * The queue is a CopyOnWriteArrayList, so script-side callers can add events while the update
	 * loop removes them without extra locking.
	 */
	static CopyOnWriteArrayList<QueueEvent> getQueue() {
		return queue;
	}

	//Escapes text so it can be placed inside a single-quoted JS string literal
	private static String toJsStringContent( String text ) {
		// Sixteen spare chars leave room for a few two-char escapes before the builder grows.
		StringBuilder sb = new StringBuilder( text.length() + 16 );
		for ( int i = 0; i < text.length(); i++ ) {
			char c = text.charAt( i );
			// Each char is escaped on its own, so the order of checks does not matter. For
			// example, the input a'b\ becomes a\'b\\. U+2028 and U+2029 are escaped because older
			// JavaScript engines treat them as line terminators inside a string literal.
			if ( c == '\\' ) sb.append( "\\\\" );
			else if ( c == '\'' ) sb.append( "\\'" );
			else if ( c == '\n' ) sb.append( "\\n" );
			else if ( c == '\r' ) sb.append( "\\r" );
			else if ( c == '\u2028' ) sb.append( "\\u2028" );
			else if ( c == '\u2029' ) sb.append( "\\u2029" );
			else sb.append( c );
		}
		return sb.toString();
	}

	/**
	 * Set by onRewardEarned during a rewarded ad and read when the ad is dismissed, to choose
	 * between the earned and closed callbacks.
	 */
	private boolean hasBeenRewarded = false;

	/**
	 * Null until onCreate. Every ad method checks it and does nothing while it is unset.
	 */
	private AdManager adsHandler = null;

	/**
	 * Static, so one client serves every instance and all static leaderboard calls.
	 */
	private static LeaderboardClient hsLib = new LeaderboardClient();

	private AlarmScheduler alarmScheduler = new AlarmScheduler();

	private Handler uiHandler = new Handler();

	public Runnable update = new Runnable() {
		@Override
		public void run() {
			//Takes an event from the queue and performs the corresponding action
			if ( !getQueue().isEmpty() ) {
				// Removing index 0 keeps the events in first-in, first-out order. Only one event
				// is handled per tick, so three queued events take about 300 ms to work through.
				QueueEvent event = getQueue().remove( 0 );
				// Each code matches the static method that enqueues it: 0 requestOffers, 1
				// showOffers, 2 requestInterstitial, 3 showInterstitial, 7 sendFlurry, 8 openUrl,
				// 9 gotoInvite. An event with any other code is removed and dropped.
				switch ( event.type ) {

					case 0:
						requestOffersThreadSafe();
						break;
					case 1:
						showOffersThreadSafe();
						break;
					case 2:
						requestInterstitialThreadSafe();
						break;
					case 3:
						showInterstitialThreadSafe();
						break;
					case 4:
						initPurchaseThreadSafe();
						break;
					case 9:
						inviteThreadSafe( event.data );
						break;
					case 8:
						openUrlThreadSafe( event.data );
						break;
					case 7:
						sendFlurryThreadSafe( event.data, event.extra );
						break;
				}
			}
			// Re-posts itself every 100 ms on the handler's thread, so the loop keeps running from
			// onStart until onDestroy.
			uiHandler.postDelayed( update, 100 );
		}
	};

	/**
	 * Catches the user's request to rate the app and triggers the dialog in the Java layer.
	 *
	 * @param title     The title of the dialog window
	 * @param message   The description text for the user
	 * @param btnRate   Name of the button to rate the app
	 * @param btnClose  Name of the button to close the dialog
	 * @param storePath Path to the app on the Play Store (https://play.google.com/store/apps/details?id=...)
	 */
	public static void checkRate( String title, String message, String btnRate, String btnClose, String storePath ) {
		// main is null before onCreate and after onDestroy, so calls made then do nothing.
		if ( main == null ) return;

		// Script callers are not on the UI thread, and a Dialog must be built and shown on the UI
		// thread.
		main.runOnUiThread( () -> {
			final Activity _self = main;

			final Dialog dialog = new Dialog( _self );

			dialog.setTitle( title );
			// Because the dialog cannot be cancelled, the only ways to close it are the two
			// buttons.
			dialog.setCancelable( false );
			dialog.setContentView( R.layout.rate_dialog );

			TextView text = dialog.findViewById( R.id.rateMessage );
			text.setText( message );

			Button btn_close = dialog.findViewById( R.id.closeButton );
			btn_close.setText( btnClose );
			btn_close.setOnClickListener( v -> dialog.dismiss() );

			Button btn_rate = dialog.findViewById( R.id.rateButton );
			btn_rate.setText( btnRate );
			btn_rate.setOnClickListener( v -> {
				Intent goToMarket = new Intent( Intent.ACTION_VIEW );
				goToMarket.setData( Uri.parse( storePath ) );
				_self.startActivity( goToMarket );
				// Writes the saved_rated flag into the script's local storage on the game thread,
				// so the script can know the user chose to rate. This happens before the dialog is
				// dismissed.
				CocosHelper.runOnGameThread( () -> CocosJavascriptJavaBridge.evalString( "cc.sys.localStorage.setItem( 'saved_rated', 1 );" ) );

				dialog.dismiss();
			} );

			dialog.show();
		} );
	}

	public static void consentGDPR() {
		if ( main == null || main.adsHandler == null ) return;

		// After consent is handled, both ad kinds are enqueued, so the actual loads run on later
		// update ticks.
		main.adsHandler.requestConsent( main, true, () -> {
			requestOffers();
			requestInterstitial();
		} );
	}

	public static void deleteUser() {
		if ( hsLib == null || main == null ) return;

		// Every outcome except a lost connection is reported to script as onUserDeleted.
		hsLib.deleteUser( main, new LeaderboardCallback() {
			@Override
			public void onHsReady() {}

			@Override
			public void onLeaderboardReady( JsonObject leaderboard ) {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onUserDeleted();" );
				} );
			}

			@Override
			public void onUserDeleted() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onUserDeleted();" );
				} );
			}

			@Override
			public void onConnectionLost() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLoseConnection();" );
				} );
			}
		} );
	}

	public static void changeUserName( String username ) {
		if ( hsLib == null || main == null ) return;

		hsLib.updateNickname( main, username, new LeaderboardCallback() {
			@Override
			public void onHsReady() {}

			@Override
			public void onLeaderboardReady( JsonObject leaderboard ) {
				// A null leaderboard is reported to script as a deleted user.
				if ( leaderboard != null ) {
					CocosHelper.runOnGameThread( () -> {
						// The JSON is passed inside a single-quoted JS literal, so it is escaped
						// first. For example, a nickname like O'Neil becomes O\'Neil and cannot
						// end the literal early.
						CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLeaderboardReady('" + toJsStringContent( leaderboard.toString() ) + "');" );
					} );
				} else {
					CocosHelper.runOnGameThread( () -> {
						CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onUserDeleted();" );
					} );
				}
			}

			@Override
			public void onUserDeleted() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onUserDeleted();" );
				} );
			}

			@Override
			public void onConnectionLost() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLoseConnection();" );
				} );
			}
		} );
	}

	public static void isGfHsEnabled() {
		if ( hsLib == null || main == null ) return;

		// Maps onHsReady to onGfHsEnabled(true) and onUserDeleted to onGfHsEnabled(false). A
		// leaderboard result sends nothing.
		hsLib.verifyUser( main, new LeaderboardCallback() {
			@Override
			public void onHsReady() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onGfHsEnabled(true);" );
				} );
			}

			@Override
			public void onLeaderboardReady( JsonObject leaderboard ) {}

			@Override
			public void onUserDeleted() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onGfHsEnabled(false);" );
				} );
			}

			@Override
			public void onConnectionLost() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLoseConnection();" );
				} );
			}
		} );
	}

	public static void sendScore( String leaderboardId, String score ) {
		if ( hsLib == null || main == null ) return;

		hsLib.submitScore( main, score, leaderboardId, null, new LeaderboardCallback() {
			@Override
			public void onHsReady() {}

			@Override
			public void onLeaderboardReady( JsonObject leaderboard ) {
				if ( leaderboard != null ) {
					CocosHelper.runOnGameThread( () -> {
						CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLeaderboardReady('" + toJsStringContent( leaderboard.toString() ) + "');" );
					} );
				} else {
					CocosHelper.runOnGameThread( () -> {
						CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onUserDeleted();" );
					} );
				}
			}

			@Override
			public void onUserDeleted() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onUserDeleted();" );
				} );
			}

			@Override
			public void onConnectionLost() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLoseConnection();" );
				} );
			}
		} );
	}

	public static void getLeaderBoard( String leaderboardId, boolean forceReload ) {
		if ( hsLib == null || main == null ) return;

		// forceReload is passed straight to loadLeaderboard, and its results go back through the
		// same onLeaderboardReady bridge as sendScore.
		hsLib.loadLeaderboard( main, leaderboardId, forceReload, new LeaderboardCallback() {
			@Override
			public void onHsReady() {}

			@Override
			public void onLeaderboardReady( JsonObject leaderboard ) {
				if ( leaderboard != null ) {
					CocosHelper.runOnGameThread( () -> {
						CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLeaderboardReady('" + toJsStringContent( leaderboard.toString() ) + "');" );
					} );
				} else {
					CocosHelper.runOnGameThread( () -> {
						CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onUserDeleted();" );
					} );
				}
			}

			@Override
			public void onUserDeleted() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onUserDeleted();" );
				} );
			}

			@Override
			public void onConnectionLost() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLoseConnection();" );
				} );
			}
		} );
	}

	//Adds an event of type "add request" to queue
	public static void requestOffers() {
		// Only enqueues the request. The load starts within about 100 ms on the update loop.
		QueueEvent event = new QueueEvent();
		event.type = 0;
		queue.add( event );
	}

	//Adds an event of type "show request" to queue
	public static void showOffers() {
		QueueEvent event = new QueueEvent();
		event.type = 1;
		queue.add( event );
	}

	//Adds an event of type "add request" to queue
	public static void requestInterstitial() {
		QueueEvent event = new QueueEvent();
		event.type = 2;
		queue.add( event );
	}

	//Adds an event of type "show request" to queue
	public static void showInterstitial() {
		QueueEvent event = new QueueEvent();
		event.type = 3;
		queue.add( event );
	}

	public static void initPurchase() {
	}

	public static void startPurchase( String purchaseId ) {
	}

	////////////////////////////////////////////////////////////////////
	public static void gotoInvite( String body ) {
		QueueEvent event = new QueueEvent();
		event.type = 9;
		// The share text travels in data and is read by inviteThreadSafe.
		event.data = body;
		queue.add( event );
	}

	public static void openUrl( String url ) {
		QueueEvent event = new QueueEvent();
		event.type = 8;
		event.data = url;
		queue.add( event );
	}

	public static void sendFlurry( String id, String values ) {
		QueueEvent event = new QueueEvent();
		event.type = 7;
		// id goes in data and values in extra, matching the two arguments that the type 7 case
		// passes on.
		event.data = id;
		event.extra = values;
		queue.add( event );
	}

	//Loading an ad within the UI thread
	private void requestOffersThreadSafe() {
		if ( adsHandler == null ) return;

		// Reports loading to script as rewardedVideoMsg with 1 when loaded and 0 when loading
		// failed.
		adsHandler.requestRewarded( this, new AdLoadListener() {
			@Override
			public void onAdFailedToLoad() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.AdsHandler.rewardedVideoMsg( 0 );" );
				} );
			}

			@Override
			public void onAdLoaded() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.AdsHandler.rewardedVideoMsg( 1 );" );
				} );
			}
		} );
	}

	//Showing an ad within the UI thread
	private void showOffersThreadSafe() {
		// Reset before the null check, so a reward left over from an earlier ad is never reported
		// for this one.
		hasBeenRewarded = false;
		if ( adsHandler == null ) return;

		adsHandler.showRewarded( this, new AdShowListener() {
			@Override
			public void onRewardEarned() {
				hasBeenRewarded = true;
			}

			@Override
			public void onAdShowed() {}

			@Override
			public void onAdDismissed() {
				// Sends the earned callback if a reward came before dismissal, otherwise the
				// closed callback. Clearing the flag afterwards makes a later dismissal without a
				// reward report closed.
				if ( hasBeenRewarded ) {
					CocosHelper.runOnGameThread( () -> {
						CocosJavascriptJavaBridge.evalString( "cc.AdsHandler.rewardedVideoEarnedCallBack();" );
					} );
					hasBeenRewarded = false;
				} else {
					CocosHelper.runOnGameThread( () -> {
						CocosJavascriptJavaBridge.evalString( "cc.AdsHandler.rewardedVideoClosedCallBack();" );
					} );
				}
			}

			@Override
			public void onAdFailedToShow() {}
		} );
	}

	//Loading an ad within the UI thread
	private void requestInterstitialThreadSafe() {
		if ( adsHandler == null ) return;

		// Uses the same 1 loaded and 0 failed codes as the rewarded load, but through
		// interstitialMsg.
		adsHandler.requestInterstitial( this, new AdLoadListener() {
			@Override
			public void onAdFailedToLoad() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.AdsHandler.interstitialMsg( 0 );" );
				} );

			}

			@Override
			public void onAdLoaded() {
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.AdsHandler.interstitialMsg( 1 );" );
				} );
			}
		} );
	}

	//Showing an ad within the UI thread
	private void showInterstitialThreadSafe() {
		if ( adsHandler == null ) return;

		adsHandler.showInterstitial( this, new AdShowListener() {
			@Override
			public void onRewardEarned() {}

			@Override
			public void onAdShowed() {}

			@Override
			public void onAdDismissed() {
				// Any dismissal reports the close, because interstitials carry no reward.
				CocosHelper.runOnGameThread( () -> {
					CocosJavascriptJavaBridge.evalString( "cc.AdsHandler.closeInterstitialCallBack();" );
				} );
			}

			@Override
			public void onAdFailedToShow() {}
		} );
	}

	private void initPurchaseThreadSafe() {
	}


	private void openUrlThreadSafe( String url ) {

		// A null or empty URL is ignored.
		if ( url == null || url.isEmpty() ) {
			return;
		}
		try {

			// Only URLs starting with market or http, which also covers https, are opened. Any
			// error thrown while starting the activity is caught and ignored, so a URL with no
			// handling app does nothing.
			if ( url.startsWith( "market" ) || url.startsWith( "http" ) ) {
				Intent intent = new Intent( Intent.ACTION_VIEW );
				intent.setData( Uri.parse( url ) );
				this.startActivity( intent );
			}
		} catch ( Throwable exc ) {

		}
	}

	private void inviteThreadSafe( String msgBody ) {
		if ( main == null ) return;

		// Builds a plain-text send intent with the subject taken from resources and shows a
		// chooser, so the user picks the target app.
		main.runOnUiThread( () -> {
			Intent sendIntent = new Intent();
			sendIntent.setAction( Intent.ACTION_SEND );
			sendIntent.setType( "text/plain" );
			sendIntent.putExtra( Intent.EXTRA_SUBJECT, main.getResources().getString( R.string.shareSubject ) );
			sendIntent.putExtra( Intent.EXTRA_TEXT, msgBody );
			Intent chooser = Intent.createChooser( sendIntent, "Share" );
			main.startActivity( chooser );
		} );
	}

	private void sendFlurryThreadSafe( final String id, final String values ) {

	}

	//////////////////////////////////////////////////////////

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Set right after super.onCreate, so static calls from the script can find this instance.
		main = this;

		if ( alarmScheduler != null ) {
			// Starts the alarm helper, then makes sure the notification channel exists, then
			// schedules the weekly alarm delivered to NotifyBroadCast.
			alarmScheduler.startAlarmHelper( this );

			alarmScheduler.ensureChannel( this, "World 2022" );

			alarmScheduler.scheduleWeeklyAlarm( this, NotifyBroadCast.class );
		}

		adsHandler = new AdManager();
		// Keeps the screen on while this activity's window is visible.
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

		// Registers with this activity as the callback. Among the class-level callbacks, only
		// onConnectionLost forwards anything to script.
		hsLib.registerGame( this, "118", this );
	}

	@Override
	public void onLeaderboardReady( JsonObject leaderboard ) {}

	@Override
	public void onHsReady() {}

	@Override
	public void onUserDeleted() {}

	@Override
	protected void onDestroy() {
		if ( alarmScheduler != null ) {
			alarmScheduler.onActivityPause( this );
		}
		// Stops the update loop before main is cleared, so it cannot run against a destroyed
		// activity.
		uiHandler.removeCallbacks( update );
		// Cleared only when main still points here, so a newer instance that has already run
		// onCreate keeps its reference.
		if ( main == this ) main = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		if ( alarmScheduler != null ) {
			alarmScheduler.onActivityResume( this );
		}

		super.onStart();
		// Removing the runnable before posting it stops repeated onStart calls from running two
		// loops at once.
		uiHandler.removeCallbacks( update );
		uiHandler.postDelayed( update, 100 );
	}

	@Override
	protected void onStop() {
		if ( alarmScheduler != null ) {
			alarmScheduler.onActivityStop( this );
		}
		super.onStop();
	}

	@Override
	public void onConnectionLost() {
		// Connection loss from the registered client is reported to script the same way as in the
		// per-call callbacks.
		CocosHelper.runOnGameThread( () -> {
			CocosJavascriptJavaBridge.evalString( "cc.GfHsLib.onLoseConnection();" );
		} );
	}
}
