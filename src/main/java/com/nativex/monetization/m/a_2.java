/*
 * Holds screen measurements and sorts a diagonal size in inches into one of the a_3 buckets. The
 * bucket last computed by any instance is published to the static field a, which c() returns.
 */
package com.nativex.monetization.m;

public class a_2 {
	
	public static a_3 a = a_3.UNKNOWN;

	
	public static a_3 c() {
		return a;
	}
	
	public static enum a_3 {

		/**
		 * Each float is the exclusive upper bound of its bucket. UNKNOWN is never chosen by d and
		 * serves only as the static default.
		 */
		UNKNOWN(0), SMALL(3.5f), NORMAL(5.5f), LARGE(7.1f), EXTRA_LARGE(10.1f);

		private float upperBound;

		a_3(float upperBound) {
			this.upperBound = upperBound;
		}

		public float a() {
			return upperBound;
		}
	};
	
	private float widthInches;
	private float heightInches;
	
	public float a() {
		return diagonalInches;
	}

	public void a(float density) {
		this.density = density;
	}

	public void a(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public float b() {
		return density;
	}

	public void b(float widthInches) {
		this.widthInches = widthInches;
	}

	public void b(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void c(float heightInches) {
		this.heightInches = heightInches;
	}

	private int screenWidth;
	private int screenHeight;
	
	private float density;
	private float diagonalInches;
	
	private a_3 sizeBucket = a_3.SMALL;
	
	/**
	 * Stores the diagonal and picks the first bucket whose bound exceeds it. For example, 5.0 is
	 * not below 3.5 but is below 5.5, so it gives NORMAL. Anything from 7.1 up, and NaN (which
	 * fails every comparison), gives EXTRA_LARGE.
	 */
	public void d(float scale) {
		this.diagonalInches = scale;
		
		if (scale < a_3.SMALL.a()) {
			this.sizeBucket = a_3.SMALL;
		} else if (scale < a_3.NORMAL.a()) {
			this.sizeBucket = a_3.NORMAL;
		} else if (scale < a_3.LARGE.a()) {
			this.sizeBucket = a_3.LARGE;
		} else {
			this.sizeBucket = a_3.EXTRA_LARGE;
		}
		
		// The static a is shared by all instances, so the most recent call to d from any instance
		// decides what c() returns.
		a_2.a = this.sizeBucket;
	}
}
