// Stand-in for NativeX's ad event listener (obfuscated): hears what happened to an ad.
package com.nativex.monetization.g;

import com.nativex.monetization.f.a_2;

public interface j {

	void a(a_2 event, com.nativex.monetization.i.a_2 info, String message);
}
