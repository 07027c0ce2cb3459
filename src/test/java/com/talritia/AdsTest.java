/*
 * Robolectric tests of FullActivity's ad calls, judged only by the scripts the bridge stub logs.
 * Each test launches the activity and settles its threads and looper, then calls the static entry
 * points and counts the script lines that appear.
 */
package com.talritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith( RobolectricTestRunner.class )
public class AdsTest {

	private FullActivity activity;

	@Before
	public void launch() throws Exception {
		activity = Robolectric.buildActivity( FullActivity.class ).setup().get();
		AppHost.settle( 1000 );
	}

	@Test
	public void consentLoadsBothAdsAndShowsReportBack() throws Exception {
		// Consent comes first: it starts loading both ad kinds, each reported by a Msg( 1 )
		// script.
		FullActivity.consentGDPR();
		AppHost.settle( 1000 );
		assertTrue( AppHost.scripts().contains( "cc.AdsHandler.rewardedVideoMsg( 1 );" ) );
		assertTrue( AppHost.scripts().contains( "cc.AdsHandler.interstitialMsg( 1 );" ) );

		// Show results are awaited only after both shows, with a single settle.
		FullActivity.showOffers();
		FullActivity.showInterstitial();
		AppHost.settle( 500 );
		assertTrue( AppHost.scripts().contains( "cc.AdsHandler.rewardedVideoEarnedCallBack();" ) );
		assertTrue( AppHost.scripts().contains( "cc.AdsHandler.closeInterstitialCallBack();" ) );

		// The shown ad is used up: a second show with no new load reports nothing.
		int before = AppHost.scripts().size();
		FullActivity.showOffers();
		AppHost.settle( 500 );
		assertEquals( before, AppHost.scripts().size() );
	}

	@Test
	public void adsThatFailToShowAreLoadedAgain() throws Exception {
		FullActivity.consentGDPR();
		AppHost.settle( 1000 );
		// With the activity finished the shows cannot succeed; counting the later requests, two
		// load reports per kind are expected.
		activity.finish();
		FullActivity.showOffers();
		FullActivity.showInterstitial();
		FullActivity.requestOffers();
		FullActivity.requestInterstitial();
		AppHost.settle( 1000 );
		assertEquals( 2, Collections.frequency( AppHost.scripts(), "cc.AdsHandler.rewardedVideoMsg( 1 );" ) );
		assertEquals( 2, Collections.frequency( AppHost.scripts(), "cc.AdsHandler.interstitialMsg( 1 );" ) );
	}

	@Test
	public void requestBeforeConsentDoesNothing() throws Exception {
		// Before consentGDPR no ad call reaches the script layer, so the log must stay empty.
		FullActivity.requestOffers();
		FullActivity.requestInterstitial();
		AppHost.settle( 500 );
		assertEquals( Collections.emptyList(), AppHost.scripts() );
	}
}
