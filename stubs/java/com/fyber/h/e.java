// Stand-in for Fyber's request error (obfuscated RequestError): a type only.
package com.fyber.h;

public final class e {
}
