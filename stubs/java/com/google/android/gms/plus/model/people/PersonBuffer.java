// Stand-in for Google Play services: PersonBuffer (obfuscated build), the people a load found. The
// stand-in knows no other people, so it is always empty.
package com.google.android.gms.plus.model.people;

public class PersonBuffer {

    public PersonBuffer() {
    }

    /** Frees the buffer (release in the unobfuscated SDK); the empty stand-in holds nothing. */
    public void c() {
    }
}
