/*
 * settle advances the paused main looper in 100 ms steps, joining the app's background threads
 * before each step, and scripts reads back what the bridge stub logged.
 */
package com.talritia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.CocosJavascriptJavaBridge;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the hosts do between calls, for the tests and the launcher. */
class AppHost {

	/**
	 * Runs the main looper for ms of its time, 100 ms a step; before each step the app's own
	 * threads (requests, the ads start), which run unnamed, are waited for.
	 */
	static void settle( int ms ) throws InterruptedException {
		for ( int passed = 0; passed < ms; passed += 100 ) {
			for ( Thread thread : Thread.getAllStackTraces().keySet() ) {
				// Default thread names start with "Thread-", which HttpRequest threads keep; each
				// join waits at most 10 s. Example: settle( 250 ) runs three steps, 300 ms.
				if ( thread.getName().startsWith( "Thread-" ) ) thread.join( 10000 );
			}
			shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 100 ) );
		}
	}

	/** The scripts that reached the script layer so far. */
	static List<String> scripts() {
		List<String> scripts = new ArrayList<>();
		// Log order is the order of evaluation.
		for ( ShadowLog.LogItem item : ShadowLog.getLogsForTag( CocosJavascriptJavaBridge.TAG ) ) scripts.add( item.msg );
		return scripts;
	}
}
