// Stand-in for the Facebook Android SDK: CallbackManager, which routes sign-in (64206) and share
// (64207) results to the callbacks registered on LoginButton and ShareDialog.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Request code of a sign-in result. */
    public static final int LOGIN_REQUEST_CODE = 64206;
    /** Request code of a share result. */
    public static final int SHARE_REQUEST_CODE = 64207;

    /** What LoginButton and ShareDialog register to receive their own results. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** A later registration for the same request code replaces the earlier one. */
    public void registerHandler(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    /**
     * Hands a result to the handler registered for its request code. Returns false when none is
     * registered, so callers may feed it every result they get.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
