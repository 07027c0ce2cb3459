// Stand-in for the consent SDK, User Messaging Platform (not served here): only what ConsentManager calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** The consent state lives in the app's SharedPreferences, so a later launch finds it. */
public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("UserMessagingPlatform", Context.MODE_PRIVATE);
    }

    /**
     * Succeeds at once and synchronously, ignores the activity and parameters and never calls
     * onFailure, whereas the SDK fetches the consent status asynchronously and can fail.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /**
     * True only once consent was recorded, while the SDK also answers true when consent is not
     * required.
     */
    public boolean canRequestAds() {
        return preferences.getBoolean("consentGiven", false);
    }

    void recordConsent() {
        preferences.edit().putBoolean("consentGiven", true).commit();
    }
}
