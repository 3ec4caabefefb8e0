// Stand-in for Google Play services: GooglePlayServicesRepairableException (obfuscated build as e).
// The stand-in services never need repair, so it is never thrown.
package com.google.android.gms.common;

public class e extends Exception {

    public e(String message) {
        super(message);
    }
}
