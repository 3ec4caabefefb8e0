// Stand-in for Google Play services: GooglePlayServicesNotAvailableException (obfuscated build as d).
// The stand-in services are always available, so it is never thrown.
package com.google.android.gms.common;

public class d extends Exception {

    public d(String message) {
        super(message);
    }
}
