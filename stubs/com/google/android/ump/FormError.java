// Stand-in for Google's User Messaging Platform (consent service, not served from Maven Central):
// an error of a consent update or form, with a code and a message.
package com.google.android.ump;

public final class FormError {

    static final int INVALID_OPERATION = 3;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
