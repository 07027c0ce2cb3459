// Stand-in for the consent SDK, User Messaging Platform (not served here): only what ConsentManager calls.
package com.google.android.ump;

/** The stand-in's form asks nothing of the parameters, so none is kept. */
public class ConsentRequestParameters {
    public static class Builder {
        /**
         * The tag is ignored here, unlike the SDK, which uses it in the request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
