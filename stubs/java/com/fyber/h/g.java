// Stand-in for Fyber's survey requester (obfuscated): create(callback).request(context).
package com.fyber.h;

public class g extends Requester {

    private g(d callback) {
        super(callback, "survey");
    }

    /**
     * Creates a requester that answers through the given callback.
     */
    public static g a(d callback) {
        return new g(callback);
    }
}
