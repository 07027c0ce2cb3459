// Stand-in for Google Mobile Ads (not served here): only what AdManager calls.
package com.google.android.gms.ads;

/**
 * There are no getters for the tags or the rating, unlike the SDK's class.
 */
public class RequestConfiguration {
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";

    private final Builder values;

    private RequestConfiguration(Builder values) {
        this.values = values;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTagForUnderAgeOfConsent(values.tagForUnderAgeOfConsent)
                .setTagForChildDirectedTreatment(values.tagForChildDirectedTreatment)
                .setMaxAdContentRating(values.maxAdContentRating);
    }

    public static class Builder {
        private int tagForUnderAgeOfConsent = -1;
        private int tagForChildDirectedTreatment = -1;
        private String maxAdContentRating = "";

        public Builder setTagForUnderAgeOfConsent(int tag) {
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setTagForChildDirectedTreatment(int tag) {
            tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
