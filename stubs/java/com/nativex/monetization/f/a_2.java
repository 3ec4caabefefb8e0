// Stand-in for NativeX's ad events (obfuscated AdEvent).
package com.nativex.monetization.f;

public enum a_2 {
	FETCHED, NO_AD, ERROR
}
