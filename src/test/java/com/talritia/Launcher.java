/*
 * Runs its single Robolectric test through JUnitCore from main; the test reads calls line by line,
 * invokes each by reflection, settles for a second and prints what is new: scripts, started
 * activities and a newly shown dialog.
 */
package com.talritia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The start: plays the hosts' part. Android is Robolectric's; the script layer's calls come from
 * standard input, one a line (a public static method of FullActivity, then its arguments,
 * separated by |), and what comes back is printed.
 */
@RunWith( RobolectricTestRunner.class )
public class Launcher {

	public static void main( String[] args ) {
		// JUnitCore gives a plain main a Robolectric environment; all the work happens inside
		// run().
		Result result = new JUnitCore().run( Launcher.class );
		for ( Failure failure : result.getFailures() ) System.out.println( failure.getTrace() );
		// Robolectric leaves a main thread running, so the process is ended here.
		System.exit( result.wasSuccessful() ? 0 : 1 );
	}

	@Test
	public void run() throws Exception {
		// A fixed ANDROID_ID is set before launch, as LeaderboardTest does.
		Settings.Secure.putString( RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef" );
		ShadowActivity activity = shadowOf( Robolectric.buildActivity( FullActivity.class ).setup().get() );
		BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
		int printed = 0;
		Dialog shown = null;
		// Starting from an empty line settles and reports the launch before any input is read; end
		// of input ends the loop.
		for ( String line = ""; line != null; line = in.readLine() ) {
			if ( !line.isBlank() ) call( line.trim() );
			AppHost.settle( 1000 );
			List<String> scripts = AppHost.scripts();
			// printed keeps its place in the growing log, so each script prints once.
			for ( ; printed < scripts.size(); printed++ ) System.out.println( "script: " + scripts.get( printed ) );
			for ( Intent started; ( started = activity.getNextStartedActivity() ) != null; ) System.out.println( "started: " + describe( started ) );
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A dialog is printed once: only when it is new and showing.
			if ( dialog != null && dialog != shown && dialog.isShowing() ) {
				shown = dialog;
				System.out.println( "dialog: " + shadowOf( dialog ).getTitle() + texts( dialog.getWindow().getDecorView() ) );
			}
		}
	}

	private static void call( String line ) {
		// The -1 limit keeps trailing empty fields: "openUrl|" gives one empty argument.
		String[] parts = line.split( "\\|", -1 );
		for ( Method method : FullActivity.class.getMethods() ) {
			// Matched by name, static and argument count only; the first match in getMethods order
			// is used.
			if ( !method.getName().equals( parts[0] ) || !Modifier.isStatic( method.getModifiers() ) || method.getParameterCount() != parts.length - 1 ) continue;
			Object[] args = new Object[parts.length - 1];
			for ( int i = 0; i < args.length; i++ ) {
				// Only boolean parameters are converted, and anything but "true" in any case is
				// false; others get the raw string, so a non-String parameter fails at invoke.
				args[i] = method.getParameterTypes()[i] == boolean.class ? (Object) Boolean.parseBoolean( parts[i + 1] ) : parts[i + 1];
			}
			try {
				method.invoke( null, args );
			} catch ( ReflectiveOperationException e ) {
				// For an exception thrown inside the method, getCause is that exception.
				System.out.println( "failed: " + line + ": " + e.getCause() );
			}
			return;
		}
		System.out.println( "unknown call, skipped: " + line );
	}

	private static String describe( Intent intent ) {
		// A nested intent, such as a chooser's EXTRA_INTENT, is described recursively in brackets.
		StringBuilder text = new StringBuilder( intent.getAction() + " " + intent.getDataString() );
		Bundle extras = intent.getExtras();
		if ( extras != null ) {
			for ( String key : extras.keySet() ) {
				Object value = extras.get( key );
				text.append( ", " ).append( key ).append( "=" ).append( value instanceof Intent ? "[" + describe( (Intent) value ) + "]" : value );
			}
		}
		return text.toString();
	}

	private static String texts( View view ) {
		// Collects every TextView's text depth first, each after " | ".
		if ( view instanceof TextView ) return " | " + ( (TextView) view ).getText();
		StringBuilder text = new StringBuilder();
		if ( view instanceof ViewGroup ) {
			for ( int i = 0; i < ( (ViewGroup) view ).getChildCount(); i++ ) text.append( texts( ( (ViewGroup) view ).getChildAt( i ) ) );
		}
		return text.toString();
	}
}
