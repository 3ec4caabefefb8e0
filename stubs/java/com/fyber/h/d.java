// Stand-in for Fyber's request callback (obfuscated RequestCallback).
package com.fyber.h;

import android.content.Intent;

public interface d {

    /** An ad is available: the Intent opens it. */
    void a(Intent intent);

    /** The request failed. */
    void a(e error);

    /** No ad of this format is available. */
    void a(com.fyber.ads.b_2 adFormat);
}
