// Stand-in for Google Play services: an API error with a status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String msg) {
        super(statusCode + ": " + msg);
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }
}
