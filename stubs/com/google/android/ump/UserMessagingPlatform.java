// Stand-in for the consent SDK, User Messaging Platform (not served here): only what ConsentManager calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** Stands for the form: where consent is not given yet, the player accepts it. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        // No form is shown: consent is recorded as given and the listener gets null at once, while
        // the SDK shows a form that the user answers.
        final ConsentInformation information = getConsentInformation(activity);
        if (!information.canRequestAds()) information.recordConsent();
        listener.onConsentFormDismissed(null);
    }
}
