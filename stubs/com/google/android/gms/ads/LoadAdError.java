// Stand-in for Google Mobile Ads (not served here): only what AdManager calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
