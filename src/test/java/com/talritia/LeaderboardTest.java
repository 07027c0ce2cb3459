/*
 * Runs FullActivity's leaderboard calls against a LeaderboardServer on a free local port, whose
 * address reaches the app through the leaderboard.server system property. Each test fixes
 * ANDROID_ID, launches and settles, then reads each answer as the last logged script.
 */
package com.talritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.LeaderboardServer;

@RunWith( RobolectricTestRunner.class )
public class LeaderboardTest {

	private static HttpServer server;
	private FullActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		server = LeaderboardServer.start( 0 );
		System.setProperty( "leaderboard.server", "http://127.0.0.1:" + server.getAddress().getPort() );
	}

	@AfterClass
	public static void stopServer() {
		server.stop( 0 );
		// Cleared so that later test classes do not see this address.
		System.clearProperty( "leaderboard.server" );
	}

	@Before
	public void launch() throws Exception {
		Settings.Secure.putString( RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef" );
		activity = Robolectric.buildActivity( FullActivity.class ).setup().get();
		AppHost.settle( 1000 );
	}

	private static String last() {
		List<String> scripts = AppHost.scripts();
		return scripts.isEmpty() ? null : scripts.get( scripts.size() - 1 );
	}

	@Test
	public void scoreBoardsAndNickname() throws Exception {
		// The launch is expected to have stored a user under GfHsUser.
		assertNotNull( activity.getSharedPreferences( "GfHsLib", Context.MODE_PRIVATE ).getString( "GfHsUser", null ) );

		FullActivity.sendScore( "118", "4200" );
		AppHost.settle( 300 );
		// The script is the assertion message, so a failure shows it.
		assertTrue( last(), last().startsWith( "cc.GfHsLib.onLeaderboardReady('{\"entries\":[" ) );
		assertTrue( last(), last().contains( "\"score\":4200" ) );

		// Without forceReload the cached boards answer at once; with it the server answers later.
		int before = AppHost.scripts().size();
		FullActivity.getLeaderBoard( "1", false );
		// The cached answer is logged at once, before any settle.
		assertEquals( before + 1, AppHost.scripts().size() );
		FullActivity.getLeaderBoard( "2", true );
		// A forced reload logs nothing until its request thread finishes and the looper runs.
		assertEquals( before + 1, AppHost.scripts().size() );
		AppHost.settle( 300 );
		assertEquals( before + 2, AppHost.scripts().size() );

		FullActivity.changeUserName( "Ann O'Neil" );
		AppHost.settle( 300 );
		// The apostrophe arrives as \' because the JSON sits inside a single-quoted script string.
		assertTrue( last(), last().contains( "\"nickname\":\"Ann O\\'Neil\",\"rank\":1,\"score\":4200" ) );
	}

	@Test
	public void deletedUserIsNoLongerEnabled() throws Exception {
		FullActivity.isGfHsEnabled();
		// isGfHsEnabled answers at once, without a settle.
		assertEquals( "cc.GfHsLib.onGfHsEnabled(true);", last() );
		FullActivity.deleteUser();
		AppHost.settle( 300 );
		assertEquals( "cc.GfHsLib.onUserDeleted();", last() );
		FullActivity.isGfHsEnabled();
		assertEquals( "cc.GfHsLib.onGfHsEnabled(false);", last() );
	}

	@Test
	public void withoutNetworkTheConnectionIsLost() {
		// With no active network, the call answers onLoseConnection at once, with no request.
		shadowOf( activity.getSystemService( ConnectivityManager.class ) ).setActiveNetworkInfo( null );
		FullActivity.isGfHsEnabled();
		assertEquals( "cc.GfHsLib.onLoseConnection();", last() );
	}
}
