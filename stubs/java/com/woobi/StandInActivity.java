// Stand-in for Woobi's offer wall: a plain screen built in code.
package com.woobi;

import com.standin.StandInScreen;

/**
 * Shows that the Woobi offer wall was opened and every extra it was opened with. It serves no
 * offer and credits nothing.
 */
public class StandInActivity extends StandInScreen {

    @Override
    protected CharSequence text() {
        return withExtras("Woobi offers (stand-in): no offer is served, nothing is credited");
    }
}
