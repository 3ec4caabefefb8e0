// Stand-in for NativeX's ConfigHelper: a type only.
package com.nativex.monetization.config;

public class ConfigHelper {
}
