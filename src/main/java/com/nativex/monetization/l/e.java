/*
 * Static front end over one lazily created store. Each lookup first makes sure the singleton and
 * its store exist and that the store's flag is set, then reads a drawable or colour from it. A
 * missing colour becomes Color.BLACK, and a missing drawable is either null or, when requested, a
 * ColorDrawable of that colour.
 */
package com.nativex.monetization.l;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class e {

	private b_2 store;
	
	private static e instance;
	
	public static Drawable a(c_2 which) {
		return a(which, false);
	}
	
	public static Drawable a(c_2 which, boolean fallback) {
		Drawable result = null;
		
		getInstance();
		
		ensureStore();
		result = instance.store.b(which);
		
		if (result == null && fallback) {
			result = new ColorDrawable(b(which));
		}
		
		return result;
	}
	
	private static e getInstance() {
		if (instance == null) {
			instance = new e();
		}
		
		return instance;
	}
	
	/**
	 * Uses the drawable when one exists, and otherwise the colour, which is black if none was
	 * stored.
	 */
	public static void a(View viewToHaveBackgroundApplied, c_2 which) {
		Drawable drawable = a(which);
		if (drawable != null) {
			viewToHaveBackgroundApplied.setBackgroundDrawable(drawable);
		} else {	
			viewToHaveBackgroundApplied.setBackgroundColor(b(which));
		}
	}
	
	public static Integer b(c_2 which) {
		Integer result = null;
		
		getInstance();
		
		ensureStore();
		result = instance.store.a(which);
		
		if (result == null) {
			result = Color.BLACK;
		}
		return result;
	}
	
	private static void ensureStore() {
		if (instance.store == null) {
			instance.store = new a_2();
		}
		
		if (!instance.store.b()) {
			instance.store.a();
		}
	}
}
