// Stand-in for the Zendesk SDK: ErrorResponse, why an SDK call failed. The stand-in calls never fail.
package com.zendesk.service;

public interface ErrorResponse {

    int getStatus();

    String getResponseBody();

    String getResponseBodyType();

    boolean isHTTPError();

    boolean isConversionError();

    boolean isNetworkError();
}
