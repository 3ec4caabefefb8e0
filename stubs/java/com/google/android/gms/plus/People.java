// Stand-in for Google Play services: the Google+ People API, which knows only the signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class People {

    public static class LoadPeopleResult {
        private final Status status;
        private final PersonBuffer personBuffer;

        public LoadPeopleResult(Status status, PersonBuffer personBuffer) {
            this.status = status;
            this.personBuffer = personBuffer;
        }

        public Status getStatus() {
            return status;
        }

        public PersonBuffer getPersonBuffer() {
            return personBuffer;
        }
    }

    /**
     * The signed-in account as a Person (nobody has it in circles in the stand-in), or null when
     * the client is not connected.
     */
    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? new Person(client.getAccountName(), 0) : null;
    }

    /**
     * The people visible to the user: none in the stand-in. Status 0 when connected, else 4
     * (sign-in required) with no buffer.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        // pageToken is ignored in this stub, unlike Google+, which uses it to page the results.
        return new PendingResult<LoadPeopleResult>(client.isConnected()
                ? new LoadPeopleResult(new Status(0), new PersonBuffer())
                : new LoadPeopleResult(new Status(4), null));
    }
}
