// Stand-in for NativeX's ad placements (obfuscated).
package com.nativex.monetization.f;

public enum d {
	Main_Menu_Screen
}
