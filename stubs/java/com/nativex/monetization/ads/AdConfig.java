// Stand-in for NativeX's AdConfig: a type only.
package com.nativex.monetization.ads;

public class AdConfig {
}
