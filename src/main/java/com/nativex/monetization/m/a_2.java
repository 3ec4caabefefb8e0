package com.nativex.monetization.m;

public class a_2 {
	
	/**
	 * Stays UNKNOWN until d(float) has run on some instance. After that it always holds the bucket
	 * from the most recent call.
	 */
	public static a_3 a = a_3.UNKNOWN;

	
	public static a_3 c() {
		return a;
	}
	
	public static enum a_3 {

		UNKNOWN(0), SMALL(3.5f), NORMAL(5.5f), LARGE(7.1f), EXTRA_LARGE(10.1f);

		private float f;

		a_3(float mult) {
			f = mult;
		}

		public float a() {
			return f;
		}
	};
	
	private float d;
	private float e;
	
	public float a() {
		return f;
	}

	public void a(float fontScale) {
		this.h = fontScale;
	}

	public void a(int screenWidth) {
		this.b = screenWidth;
	}

	public float b() {
		return h;
	}

	public void b(float xdpi) {
		this.d = xdpi;
	}

	public void b(int screenHeight) {
		this.c = screenHeight;
	}

	public void c(float ydpi) {
		this.e = ydpi;
	}

	private int b;
	private int c;
	
	private float h;
	private float f;
	
	private a_3 g = a_3.SMALL;
	
	/**
	 * Buckets use strict upper bounds. For example, 3.4 gives SMALL, 3.5 gives NORMAL, 7.1 gives
	 * EXTRA_LARGE and 12 gives EXTRA_LARGE.
	 */
	public void d(float scale) {
		this.f = scale;
		
		if (scale < a_3.SMALL.a()) {
			this.g = a_3.SMALL;
		} else if (scale < a_3.NORMAL.a()) {
			this.g = a_3.NORMAL;
		} else if (scale < a_3.LARGE.a()) {
			this.g = a_3.LARGE;
		} else {
			this.g = a_3.EXTRA_LARGE;
		}
		
		a_2.a = this.g;
	}
}
