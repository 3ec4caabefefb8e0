// Stand-in for Fyber's ad format (obfuscated AdFormat): a type only.
package com.fyber.ads;

public final class b_2 {
}
