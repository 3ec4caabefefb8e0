// Stand-in for NativeX's ad info (obfuscated AdInfo): a type only.
package com.nativex.monetization.i;

public class a_2 {
}
