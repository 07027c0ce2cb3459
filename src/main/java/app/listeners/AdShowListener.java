/*
 * Four callbacks for a shown ad: reward earned, shown, dismissed, failed.
 */
package app.listeners;

public interface AdShowListener {
    void onRewardEarned();
    void onAdShowed();
    void onAdDismissed();
    void onAdFailedToShow();
}
