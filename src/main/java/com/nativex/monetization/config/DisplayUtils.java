package com.nativex.monetization.config;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;

import com.nativex.monetization.m.a_2;

/**
 * Static helpers for converting between dp and pixels and for reading the screen's physical size.
 */
public class DisplayUtils {

	/** Convert dp to pixels */
	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**	Convert pixels to dp */
	public static int pixelsToDp(float pixels) {
		// Uses the system display metrics, not a Context, so it works before any Activity exists.
		// The cast truncates, so 300 px at density 2.0 gives 150 dp, and 301 px still gives 150.
		return (int) (pixels / Resources.getSystem().getDisplayMetrics().density);
	}

	/**	 Return screen width and height in pixels, physical size, diagonal and density.	 */
	public static a_2 getScreenInfo(Activity activity)
	{
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		float x = 0;
		float y = 0;

		// ROTATION_90 and ROTATION_270 are the quarter turns, where the width and height pixels no
		// longer line up with xdpi and ydpi.
		int orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();

		/* the quarter turns swap the x and y dpi */
		if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)
		{
			y = dm.heightPixels / dm.ydpi;
			x = dm.widthPixels / dm.xdpi;
		}
		else
		{
			y = dm.heightPixels / dm.xdpi;
			x = dm.widthPixels / dm.ydpi;
		}

		// Diagonal in inches, rounded to one decimal. For example, 2.4 by 4.3 inches gives
		// sqrt(24.25) = 4.924, which becomes 49.74, floors to 49, and yields 4.9.
		float scr = (float) Math.floor(
				10 * (float) Math.sqrt(x * x + y * y) + 0.5) / 10;

		a_2 fs = new a_2();

		fs.b(dm.heightPixels);
		fs.a(dm.widthPixels);
		// These setters receive physical inches, not dots per inch.
		fs.b(x);
		fs.c(y);
		fs.d(scr);
		fs.a(dm.density);

		return fs;
	}

	public static int dpToPxRounded(Context context, float dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel. At density 1.5, 11 dp gives
		// 16.5 + 0.5, which becomes 17, where dpToPx would truncate to 16.
		return((int) (context.getResources().getDisplayMetrics().density * dp + 0.5f));
	}
}
