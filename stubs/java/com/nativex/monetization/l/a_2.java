// Stand-in for NativeX's default theme store (obfuscated): a store with nothing preset.
package com.nativex.monetization.l;

public class a_2 extends b_2 {
}
