/* Stand-in for TapTap login: why a login failed. */
package com.taptap.sdk;

public class AccountGlobalError {

    private final String mMessage;

    AccountGlobalError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
