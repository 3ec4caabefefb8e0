// Stand-in for NativeX's DataHelper: a type only.
package com.nativex.monetization.download;

public class DataHelper {
}
