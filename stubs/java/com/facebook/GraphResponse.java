// Stand-in for the Facebook Android SDK: GraphResponse, handed to GraphJSONObjectCallback beside the
// answer object (the app reads only the object).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
