/* Stand-in for Google Play services' ApiException: a call to Google's services failed with a
 * status code (e.g. 4: sign-in required). The message starts with the code. */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int _statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        _statusCode = statusCode;
    }

    public int getStatusCode() {
        return _statusCode;
    }
}
