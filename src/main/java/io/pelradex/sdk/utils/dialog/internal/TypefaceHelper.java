/*
 * Loads fonts from the app's "fonts/" asset folder and keeps each loaded Typeface in a static map
 * keyed by its asset path, so later calls reuse it.
 */
package io.pelradex.sdk.utils.dialog.internal;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceHelper {

	private static final SimpleArrayMap<String, Typeface> cache = new SimpleArrayMap<>();

	public static Typeface get(Context c, String assetPath) {
		// The lock covers the check, the load and the put, so two threads asking for the same new
		// font load it only once. A failed load returns null and caches nothing, so the next call
		// tries again.
		synchronized (cache) {
			if (!cache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(c.getAssets(), String.format("fonts/%s", assetPath));
					cache.put(assetPath, t);
					return t;
				} catch (RuntimeException e) {
					return null;
				}
			}
			return cache.get(assetPath);
		}
	}
}
