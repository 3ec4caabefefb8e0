// Stand-in for Aarki's offer wall: a plain screen built in code.
package com.aarki;

import com.standin.StandInScreen;

/**
 * Shows that the Aarki offer wall was opened and every extra it was opened with. It serves no
 * offer and credits nothing.
 */
public class StandInActivity extends StandInScreen {

    @Override
    protected CharSequence text() {
        return withExtras("Aarki offers (stand-in): no offer is served, nothing is credited");
    }
}
