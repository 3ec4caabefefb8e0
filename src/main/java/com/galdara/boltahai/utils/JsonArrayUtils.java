/*
 * JSONArray helpers: find the first index of a string, and copy an array while leaving out one
 * position.
 */
package com.galdara.boltahai.utils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayUtils {
    public static int indexOf(String needle, JSONArray array) {
        for(int i = 0; i < array.length(); i++) {
            // Elements compare by their optString form, so the number 5 matches needle "5". The
            // first match wins, and -1 means none.
            if(array.optString(i).equals(needle)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds a new array; an index outside 0..length-1 copies every element.
     */
    public static JSONArray removeAt(int index, JSONArray array) {
        JSONArray output = new JSONArray();

        int len = array.length();
        for (int i = 0; i < len; i++ ) {
            if (i != index) {
                try {
                    output.put(array.get(i));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        return output;
    }
}
