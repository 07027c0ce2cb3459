// Stand-in for the consent SDK, User Messaging Platform (not served here): only what ConsentManager calls.
package com.google.android.ump;

public class FormError {
    private final String message;

    public FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
