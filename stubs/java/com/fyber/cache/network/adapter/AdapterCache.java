// Stand-in for Fyber's AdapterCache: holds the ads a mediated network has ready.
package com.fyber.cache.network.adapter;

import android.content.Context;

import com.fyber.SdkRuntime;
import com.fyber.ads.requests.AdRequest;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class AdapterCache<K, V> {

    /**
     * Hears about the ads the cache receives. The stand-in receives none.
     */
    public interface Listener<T> {
    }

    /**
     * Builds a cache, optionally with a listener.
     */
    public static class Builder<K, V> {

        public Builder<K, V> withListener(Listener<K> listener) {
            return this;
        }

        public AdapterCache<K, V> build() {
            return new AdapterCache<K, V>();
        }
    }

    /**
     * Asks the network for an ad. The stand-in has no network to ask, so the Future resolves to
     * false: no ad.
     */
    public Future<Boolean> requestAd(Context context, AdRequest request) {
        return SdkRuntime.getInstance().submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        });
    }
}
