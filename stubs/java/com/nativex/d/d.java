// Stand-in for NativeX's shared cache holder (obfuscated): a().e() is the bitmap cache.
package com.nativex.d;

import android.graphics.Bitmap;
import android.util.LruCache;

public class d {

	private static d instance;
	private final Cache cache = new Cache();

	public synchronized static d a() {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	public Cache e() {
		return cache;
	}

	/**
	 * Bitmaps by key, keeping the 32 most recently used.
	 */
	public static class Cache {

		private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(32);

		public void a(String key, Bitmap bitmap) {
			bitmaps.put(key, bitmap);
		}

		/** The bitmap stored under the key, or null. */
		public Bitmap a_(String key) {
			return bitmaps.get(key);
		}
	}
}
