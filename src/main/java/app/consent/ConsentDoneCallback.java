/*
 * A single no-argument callback that signals consent handling is done.
 */
package app.consent;

public interface ConsentDoneCallback {
    void onConsentDone();
}
