// Stand-in for the Facebook Android SDK: Sharer, whose Result a successful ShareDialog post reports.
package com.facebook.share;

public interface Sharer {

    class Result {
        public Result() {
        }
    }
}
