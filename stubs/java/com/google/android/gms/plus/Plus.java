// Stand-in for Google Play services: Plus, the entry to the Google+ API for GoogleApiClient.
package com.google.android.gms.plus;

public final class Plus {

    /** What GoogleApiClient.Builder.addApi is given; the stand-in client needs nothing from it. */
    public static final Object API = new Object();

    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class PlusOptions {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
