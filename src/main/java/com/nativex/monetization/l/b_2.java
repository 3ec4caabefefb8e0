/*
 * Keeps colours, drawables and animations, each in its own SparseArray keyed by which.a(), plus a
 * flag that a() sets and b() reads. BitmapDrawables for types other than the eight close-button
 * types are also handed to a shared bitmap store, under the class name followed by the key. When
 * its own array has no entry, b(c_2) falls back to that store.
 */
package com.nativex.monetization.l;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.animation.Animation;

import com.nativex.monetization.config.AppConfig;

public class b_2 {

	/**
	 * Set by a() and returned by b(); nothing here clears it.
	 */
	protected boolean a = false;
	
	private SparseArray<Integer> colors = new SparseArray<Integer>();
	private SparseArray<Drawable> drawables = new SparseArray<Drawable>();
	private SparseArray<Animation> animations = new SparseArray<Animation>();
	
	private boolean isCloseButton(c_2 t) {
		if (t.equals(c_2.MRAID_CLOSE_BUTTON_BOTTOM_LEFT)||
			t.equals(c_2.MRAID_CLOSE_BUTTON_BOTTOM_RIGHT)||
			t.equals(c_2.MRAID_CLOSE_BUTTON_CENTER)||
			t.equals(c_2.MRAID_CLOSE_BUTTON_DEFAULT)||
			t.equals(c_2.MRAID_CLOSE_BUTTON_TOP_LEFT)||
			t.equals(c_2.MRAID_CLOSE_BUTTON_TOP_RIGHT)||
			t.equals(c_2.MRAID_CLOSE_BUTTON_TOP_CENTER)||
			t.equals(c_2.MRAID_CLOSE_BUTTON_BOTTOM_CENTER)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null when no colour was stored for this key.
	 */
	public Integer a(c_2 which) {
		return colors.get(which.a());
	}
	
	synchronized public void a() {
		this.a = true;
	}
	
	public void a(c_2 which, int value) {
		this.colors.put(which.a(), value);
	}
	
	public void a(c_2 which, Drawable drawable) {
		// Close button images are not put into the shared bitmap cache
		if (drawable instanceof BitmapDrawable && !isCloseButton(which)) {
			com.nativex.d.d.a().e().a(getClass().getCanonicalName() + which.a(), ((BitmapDrawable)drawable).getBitmap());
		}
		this.drawables.put(which.a(), drawable);
	}
	
	public void a(c_2 which, Animation animation) {
		this.animations.put(which.a(), animation);
	}
	
	public Drawable b(c_2 which) {
		Drawable result = this.drawables.get(which.a());
		 
		if (result == null) {
			// On a miss the bitmap is looked up under the class name plus the key, wrapped in a
			// drawable (using the context's resources when a context exists) and stored back
			// through a(c_2, Drawable), so later calls find it in the array.
			Bitmap bitmap = com.nativex.d.d.a().e().a_(getClass().getName() + which.a());
			if (bitmap != null) {
				Context context = AppConfig.getContext();
				if (context != null) {
					result = new BitmapDrawable(context.getResources(), bitmap);
				} else {
					result = new BitmapDrawable(bitmap);
				}
				a(which, result);
			}
		}
		
		return result;
	}

	public boolean b() {
		return this.a;
	}
}
