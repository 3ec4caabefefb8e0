package com.galdara.boltahai.services;

/**
 * The callback every ApiClient request takes. It runs on the main thread, so it may touch views.
 */
public interface ResponseHandler {

    /**
     * Receives the body of the server's answer, or null when the request failed (no connection,
     * an error status or an unreadable answer). Callers treat null as "no internet".
     */
    void onResponse(String response);
}
