// Stand-in for Google Mobile Ads (not served here): only what AdManager calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
