// Stand-in for Google Play services: Status, the outcome code of an API call (0 is success).
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
