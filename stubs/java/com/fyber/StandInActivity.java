// Stand-in for Fyber's ad screens (offer wall, rewarded video, survey): a plain screen built in code.
package com.fyber;

import com.standin.StandInScreen;

/**
 * Shows which Fyber ad was opened and every extra it was opened with. It serves no ad and credits
 * nothing.
 */
public class StandInActivity extends StandInScreen {

    @Override
    protected CharSequence text() {
        return withExtras("Fyber (stand-in): no ad is served, nothing is credited");
    }
}
