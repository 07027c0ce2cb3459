/*
 * Two no-argument callbacks that report whether an ad loaded or failed.
 */
package app.listeners;

public interface AdLoadListener {
    void onAdLoaded();
    void onAdFailedToLoad();
}
