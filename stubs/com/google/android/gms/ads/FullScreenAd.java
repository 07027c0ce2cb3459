// Stand-in for Google Mobile Ads (not served here): only what AdManager calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * What a rewarded and an interstitial ad share: delivery on the main thread and a show that a
 * viewer watches to its end, or that fails when the activity is finishing.
 */
public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    /**
     * Loads here always succeed without a network request, and onAdFailedToLoad is never called,
     * whereas the SDK loads over the network and can fail.
     */
    protected static <T> void deliver(AdLoadCallback<T> loadCallback, T ad) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Showed, the run and dismissed all happen synchronously inside show, whereas the SDK reports
     * them later; with no callback set this throws NullPointerException, while the SDK can show
     * without one.
     */
    protected void play(Activity activity, Runnable whileShown) {
        if (activity.isFinishing()) {
            callback.onAdFailedToShowFullScreenContent(new AdError("The activity is finishing"));
            return;
        }
        callback.onAdShowedFullScreenContent();
        whileShown.run();
        callback.onAdDismissedFullScreenContent();
    }
}
