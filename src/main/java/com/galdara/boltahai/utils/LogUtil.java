/*
 * Static logInfo and logError each take a message and have empty bodies.
 */
package com.galdara.boltahai.utils;

public class LogUtil {
    public static void logInfo(String info) {
    }

    public static void logError(String error) {
    }

}
