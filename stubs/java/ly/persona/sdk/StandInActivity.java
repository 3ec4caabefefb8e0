// Stand-in for Persona.ly's offer wall: a plain screen built in code.
package ly.persona.sdk;

import com.standin.StandInScreen;

/**
 * Shows that the Persona.ly offer wall was opened and every extra it was opened with. It serves no
 * offer and credits nothing.
 */
public class StandInActivity extends StandInScreen {

    @Override
    protected CharSequence text() {
        return withExtras("Persona.ly offers (stand-in): no offer is served, nothing is credited");
    }
}
