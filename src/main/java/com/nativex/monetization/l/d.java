/*
 * Adds a last fallback to the drawable lookup: when neither the array nor the bitmap store has a
 * drawable, it loads one by a registered resource name through a lazily created h.
 */
package com.nativex.monetization.l;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.nativex.monetization.config.h;
import com.nativex.monetization.config.AppConfig;

public class d extends b_2 {

	private h drawableLoader;
	private SparseArray<String> resourceNames = new SparseArray<String>();
	
	public void a(c_2 which, String name) {
		this.resourceNames.put(which.a(), name);
	}
	
	@Override
	public Drawable b(c_2 which) {
		Drawable result = super.b(which);
		
		if (result == null) {
			String resourceName = this.resourceNames.get(which.a());
			if (resourceName != null && AppConfig.getContext() != null) {
				if (drawableLoader == null) {
					drawableLoader = new h();
				}
				result = drawableLoader.a(AppConfig.getContext(), resourceName);
				// A null result stored here is still a miss on the next lookup, so loading is
				// tried again.
				a(which, result);
			}
		}
		
		return result;
	}
}
