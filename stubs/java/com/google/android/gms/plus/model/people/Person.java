// Stand-in for Google Play services: the Google+ Person (obfuscated build), here the signed-in account.
package com.google.android.gms.plus.model.people;

public class Person {

    private final String accountName;
    private final int circledByCount;

    public Person(String accountName, int circledByCount) {
        this.accountName = accountName;
        this.circledByCount = circledByCount;
    }

    /** The signed-in account's name, an e-mail address. */
    public String f() {
        return accountName;
    }

    /** How many people have the person in their circles (getCircledByCount). */
    public int e() {
        return circledByCount;
    }
}
