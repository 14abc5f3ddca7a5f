package com.taptap.sdk;

/** Stand-in for TapTap login: why a login failed. */
public class AccountGlobalError {

    private final String mMessage;

    AccountGlobalError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
