// Stand-in for Fyber's rewarded video requester (obfuscated): create(callback).request(context).
package com.fyber.h;

public class c_2 extends Requester {

    private c_2(d callback) {
        super(callback, "rewarded video");
    }

    /**
     * Creates a requester that answers through the given callback.
     */
    public static c_2 a(d callback) {
        return new c_2(callback);
    }
}
