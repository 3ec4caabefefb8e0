// Stand-in for the Zopim chat SDK: VisitorInfo, who the chat visitor is.
package com.zopim.android.sdk.model;

public class VisitorInfo {

    private final String email;
    private final String name;
    private final String phoneNumber;

    private VisitorInfo(Builder builder) {
        this.email = builder.email;
        this.name = builder.name;
        this.phoneNumber = builder.phoneNumber;
    }

    /** What the chat screen shows for the visitor. */
    @Override
    public String toString() {
        return "name: " + name + "\nemail: " + email + "\nphone: " + phoneNumber;
    }

    public static class Builder {
        private String email;
        private String name;
        private String phoneNumber;

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
