// Stand-in for Fyber's CollectionUtils.
package com.fyber.utils;

import java.util.Map;

public final class CollectionUtils {

    /**
     * True when the map is not null and holds at least one entry.
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
