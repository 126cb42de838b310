/*
 * Plays a two-step pulse on an ImageView: the zoom-in animation runs first, and its listener
 * starts the zoom-out animation when the zoom-in ends.
 */
package io.pelradex.sdk.utils.dialog.internal;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import io.pelradex.sdk.R;

public class UtilsAnimation {

	public static void zoomInAndOutAnimation(Context context, ImageView image) {
		Animation zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.md_styled_zoom_in);
		// Loaded before the zoom-in starts and declared final so the anonymous listener can start
		// it later.
		final Animation zoomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.md_styled_zoom_out);
		zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				//Do nothing here
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The zoom-out is chained here rather than started together with the zoom-in
				// because startAnimation replaces any animation already on the view, which would
				// cut the zoom-in short.
				image.startAnimation(zoomOutAnimation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				//Do nothing here
			}
		});
		image.startAnimation(zoomInAnimation);
	}
}
