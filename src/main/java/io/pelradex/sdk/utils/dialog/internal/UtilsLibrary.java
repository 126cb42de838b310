/*
 * Small theme and display helpers for the dialog code: the theme's primary color, dp-to-pixel
 * conversion and color resource lookup.
 */
package io.pelradex.sdk.utils.dialog.internal;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

public class UtilsLibrary {

	public static int getPrimaryColor(Context context) {
		TypedValue tv = new TypedValue();
		// tv.data is returned even if resolution fails.
		context.getTheme().resolveAttribute(android.R.attr.colorPrimary, tv, true);
		return tv.data;
	}

	public static int dpToPixels(Context context, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10 dp at
		// density 2.625 gives 26.25 + 0.5 = 26.75, which casts to 26.
		return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
	}

	public static int getColor(Context context, @ColorRes int color) {
		return ContextCompat.getColor(context,color);
	}
}
