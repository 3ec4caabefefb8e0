// Stand-in for NativeX's session listener (obfuscated): hears how createSession went.
package com.nativex.monetization.g;

public interface h {

	void a(boolean success, boolean transactionPending, String failureReason);
}
