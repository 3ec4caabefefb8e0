// Stand-in for NativeX's drawable loader (obfuscated): loads an app drawable by resource name.
package com.nativex.monetization.config;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class h {

	/**
	 * The drawable resource of the app with that name, or null when there is none.
	 */
	public Drawable a(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id);
	}
}
