/*
 * Listener for image loading results: a local path and context on success, an error code on
 * failure, and a signal when preloading completes.
 */
package io.pelradex.sdk.utils.images;

import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;

public interface OnImageLoadListener {
	void ImageLoadSuccess(String localPath, ImageContext imageContext);

	void ImageLoadFailed(ImageContext imageContext, ErrorCodes errorCode);

	void ImagePreLoadingCompleted();
}
