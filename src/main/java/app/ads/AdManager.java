/*
 * Sets up the Google Mobile Ads SDK, optionally after a consent check and with child-directed
 * request settings, then loads and shows at most one interstitial and one rewarded ad at a time.
 * With consent, startWithConsentCheck hands off to ConsentManager, whose callback reaches
 * onConsentChecked and then beginInitOnce. Without consent, configureMobileAds is called directly.
 * Either way, configureMobileAds fixes the request configuration and starts SDK initialization on
 * a worker thread, and its completion callback sets initialized. Each load and show method returns
 * silently until initialized is set. A non-null ad field blocks a new load for that format, and
 * the show callbacks clear the field so the next request fetches a fresh ad.
 */
package app.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import app.R;
import app.consent.ConsentDoneCallback;
import app.consent.ConsentManager;
import app.listeners.AdLoadListener;
import app.listeners.AdShowListener;

public class AdManager {
    /**
     * Flipped by the first beginInitOnce call, so the consent path configures and initializes the
     * SDK at most once. The direct path in startWithConsentCheck does not touch this flag.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);

    /**
     * Holds the one loaded interstitial, or null; while non-null, requestInterstitial does
     * nothing.
     */
    private InterstitialAd interstitialAd;
    /**
     * Holds the one loaded rewarded ad, or null; while non-null, requestRewarded does nothing.
     */
    private RewardedAd rewardedAd;

    /**
     * Set only by the SDK's initialization-complete callback; every load and show method is a
     * silent no-op until then.
     */
    private boolean initialized = false;
    /**
     * Static, so it gates the "AZA" console logging for every instance; isDebugLogging exposes it
     * within the package.
     */
    private static boolean debugLogging = true;

    static boolean isDebugLogging() {
        return debugLogging;
    }

    /**
     * Both load methods use this default request with no extras; the child and consent tags come
     * from the global request configuration instead.
     */
    private AdRequest getAdRequest() {
        if (debugLogging) System.out.println("AZA getAdRequest");
        return new AdRequest.Builder().build();
    }

    /**
     * Runs on the worker thread started by configureMobileAds. The log below prints as soon as
     * initialize returns, which can be before initialization has finished.
     */
    private void initializeMobileAds(Activity activity) {
        MobileAds.initialize(activity, this::onInitializationComplete);

        if (debugLogging) System.out.println("AZA onInitializationComplete");
    }
    /**
     * The status argument is not inspected, so initialized becomes true whatever the adapters
     * report.
     */
    private void onInitializationComplete(InitializationStatus initializationStatus) {
        initialized = true;
    }
    /**
     * When isChild is true, the current global configuration is copied and tagged under-age and
     * child-directed, with ads capped at PG. When it is false, the configuration is copied
     * unchanged. It is set before initialization starts, so every later ad request carries it.
     */
    private void configureMobileAds(Activity activity, final boolean isChild) {
        final RequestConfiguration configuration = isChild ?
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE)
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
                        .build() :
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .build();
        MobileAds.setRequestConfiguration(configuration);
        // The caller returns at once; initialization proceeds on its own thread and is signalled
        // later through onInitializationComplete.
        final Thread thread = new Thread(() -> initializeMobileAds(activity));
        thread.start();
    }
    private boolean beginInitOnce(Activity activity, final boolean isChild) {
        // getAndSet is atomic, so among concurrent or repeated callers only the first sees false
        // here and goes on to configure.
        if (initStarted.getAndSet(true)) return false;

        configureMobileAds(activity, isChild);
        return true;
    }

    private void onConsentChecked(Activity activity, final boolean isChild, ConsentDoneCallback callback) {
        if (debugLogging) System.out.println("AZA check consent");

        // ConsentManager can report consent more than once, for example immediately and again
        // after its form closes. Only the call that actually started initialization passes this
        // check, so the caller's callback runs once.
        final boolean needVideoCaching = beginInitOnce(activity, isChild);
        if (!needVideoCaching) return;

        if (callback == null) return;
        if (debugLogging) System.out.println("AZA consent accepted, caching");
        callback.onConsentDone();
    }

    /**
     * Same as startWithConsentCheck with isChild false.
     */
    public void requestConsent(Activity activity, boolean needConsent, ConsentDoneCallback callback) {
        startWithConsentCheck(activity, needConsent, false, callback);
    }
    public void startWithConsentCheck(Activity activity, boolean needConsent, final boolean isChild, ConsentDoneCallback callback) {
        // Only this branch ever invokes the callback. When needConsent is false, the SDK is
        // configured immediately and the callback is never called.
        if (needConsent) {
            ConsentManager consentManager = new ConsentManager();
            consentManager.requestConsent(activity, () -> onConsentChecked(activity, isChild, callback));
        } else {
            configureMobileAds(activity, isChild);
        }
    }

    /**
     * The reward's amount and type are ignored; the listener only learns that a reward was earned.
     */
    private static void onUserEarnedReward(AdShowListener listener, RewardItem rewardItem) {
        if (debugLogging) System.out.println("AZA onUserEarnedReward");
        if (listener != null) listener.onRewardEarned();
    }

    public void requestRewarded(Activity activity, AdLoadListener listener) {
        if (debugLogging) System.out.println("AZA requestOffers1");
        // Returns without telling the listener when there is no activity, a rewarded ad is already
        // held, or the SDK is not yet initialized.
        if (activity == null || rewardedAd != null || !initialized) return;
        if (debugLogging) System.out.println("AZA offer: " + activity.getResources().getString(R.string.offer));
        // The ad unit id comes from the string resource offer; the literal text "null" there turns
        // rewarded loading off.
        if (activity.getResources().getString(R.string.offer).equals("null")) return;
        RewardedAd.load(activity, activity.getResources().getString(R.string.offer), getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the field on failure lets the next requestRewarded try again.
                rewardedAd = null;
                if (debugLogging) System.out.println("AZA onRewardedAdFailedToLoad " + loadAdError.getMessage());
                if (listener != null) listener.onAdFailedToLoad();
            }
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                if (debugLogging) System.out.println("AZA onRewardedAdLoaded");
                if (listener != null) listener.onAdLoaded();
            }
        });
        if (debugLogging) System.out.println("AZA requestOffers2");
    }
    /**
     * Mirrors requestRewarded for interstitials, reading its ad unit id from the interstitial
     * string resource and applying the same silent early returns.
     */
    public void requestInterstitial(Activity activity, AdLoadListener listener) {
        if (debugLogging) System.out.println("AZA requestInterstitial1");
        if (activity == null || interstitialAd != null || !initialized) return;
        if (debugLogging) System.out.println("AZA interstitial: " + activity.getResources().getString(R.string.interstitial));
        // The literal text "null" in the interstitial resource turns interstitial loading off.
        if (activity.getResources().getString(R.string.interstitial).equals("null")) return;
        InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial), getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialAd = null;
                if (debugLogging) System.out.println("AZA onAdFailedToLoad " + adError.getMessage());
                if (listener != null) listener.onAdFailedToLoad();
            }
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                if (debugLogging) System.out.println("AZA onAdLoaded");
                if (listener != null) listener.onAdLoaded();
            }
        });
        if (debugLogging) System.out.println("AZA requestInterstitial2");
    }

    /**
     * Does nothing when no interstitial is loaded. The full-screen callback is attached before
     * show so that this call's listener receives every event for this ad.
     */
    public void showInterstitial(Activity activity, AdShowListener listener) {
        if (debugLogging) System.out.println("AZA showInterstitial1");
        if (activity == null || interstitialAd == null || !initialized) return;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                if (debugLogging) System.out.println("AZA onAdDismissedFullScreenContent");
                if (listener != null) listener.onAdDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                // An ad that failed to show is dropped, so the next request loads a new one.
                interstitialAd = null;
                if (debugLogging) System.out.println("AZA onAdFailedToShowFullScreenContent " + adError.getMessage());
                if (listener != null) listener.onAdFailedToShow();
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                // Cleared on show rather than on dismiss.
                interstitialAd = null;
                if (debugLogging) System.out.println("AZA onAdShowedFullScreenContent");
                if (listener != null) listener.onAdShowed();
            }
        });
        interstitialAd.show(activity);
        if (debugLogging) System.out.println("AZA showInterstitial2");
    }

    /**
     * Unlike the interstitial, the rewarded field stays set while the ad is on screen, so
     * requestRewarded returns early until the ad is dismissed or fails to show.
     */
    public void showRewarded(Activity activity, AdShowListener listener) {
        if (debugLogging) System.out.println("AZA showRewarded1");
        if (activity == null || rewardedAd == null || !initialized) return;
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                if (debugLogging) System.out.println("AZA onAdDismissedFullScreenContent");
                // Cleared on dismiss or on a failed show, not on show.
                rewardedAd = null;
                if (listener != null) listener.onAdDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                // An ad that failed to show is dropped, so the next request loads a new one.
                rewardedAd = null;
                if (debugLogging) System.out.println("AZA onAdFailedToShowFullScreenContent " + adError.getMessage());
                if (listener != null) listener.onAdFailedToShow();
            }

            @Override
            public void onAdShowedFullScreenContent()
            {
                if (debugLogging) System.out.println("AZA onAdShowedFullScreenContent");
                if (listener != null) listener.onAdShowed();
            }
        });
        // The reward lambda forwards to onUserEarnedReward with this call's listener, separately
        // from the full-screen events.
        rewardedAd.show(activity, (rewardItem) -> onUserEarnedReward(listener, rewardItem));
        if (debugLogging) System.out.println("AZA showRewarded2");
    }
}
