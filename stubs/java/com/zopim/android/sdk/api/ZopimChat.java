// Stand-in for the Zopim chat SDK: ZopimChat, which keeps the visitor and holds the session settings
// the chat screen is opened with.
package com.zopim.android.sdk.api;

import com.zopim.android.sdk.model.VisitorInfo;

public final class ZopimChat {

    private static VisitorInfo visitorInfo;

    private ZopimChat() {
    }

    /** Kept for the chat screens opened afterwards. */
    public static void setVisitorInfo(VisitorInfo info) {
        visitorInfo = info;
    }

    /** The last visitor set, or null. */
    public static VisitorInfo getVisitorInfo() {
        return visitorInfo;
    }

    public static class SessionConfig {
        private String department;

        public SessionConfig() {
        }

        /** The department the chat is routed to. */
        public SessionConfig department(String department) {
            this.department = department;
            return this;
        }

        public String getDepartment() {
            return department;
        }
    }
}
