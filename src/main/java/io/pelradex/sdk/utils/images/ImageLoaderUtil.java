/*
 * Downloads game data images with Universal Image Loader into its disk cache and reports the
 * cached file path to callers. One shared instance configures the loader once. requestImage loads
 * one URL asynchronously and reports the result to the given callbacks or to the SDK-wide image
 * callbacks. preloadImages gathers every image URL from the game data and loads them one by one on
 * a background task before signalling completion. getImageLocalPath resolves a URL to its cached
 * file, so it only returns a path once a download has put the file on disk.
 */
package io.pelradex.sdk.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.bundles.Bundle;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.ImageEntry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.models.image.ImageContext;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.images.cache.ImageFileNameGenerator;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.File;
import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

	/**
	 * The shared instance is created on the first getInstance call, and lock guards that creation.
	 */
	private static ImageLoaderUtil mInstance = null;
	private static final Object lock = new Object();
	/**
	 * This is the context from the first getInstance call, used for the game data lookup and for
	 * reaching the SDK's global callbacks.
	 */
	private Context context;
	private ImageLoader imageLoader;

	private ImageLoaderUtil(Context context) {
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		// Images are cached on disk only (the SDK hands out their files), under the names ImageFileNameGenerator gives them.
		this.imageLoader.init(new ImageLoaderConfiguration.Builder(context)
				.diskCacheFileNameGenerator(new ImageFileNameGenerator())
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build())
				.build());
	}

	/**
	 * Checking for null outside the lock skips locking once the instance exists, and checking
	 * again inside stops two first callers from each creating one. The context passed on later
	 * calls is ignored.
	 */
	public static ImageLoaderUtil getInstance(Context context) {
		if (mInstance == null) {
			synchronized (lock) {
				if (mInstance == null)
					mInstance = new ImageLoaderUtil(context);
			}
		}
		return mInstance;
	}

	/**
	 * The id and type play no part in the download; they are only copied into the ImageContext
	 * handed to the callbacks so the receiver can tell which image finished. A null
	 * imageLoadCallbacks sends both outcomes to the SDK's global handler.
	 */
	public void requestImage(final String imageURL, final int id, final String type, final ImageLoadCallbacks imageLoadCallbacks) {
		if (imageLoader != null) {
			imageLoader.loadImage(imageURL, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					LoggingUtil.d("Image failed to download with reason: " + failReason.getType().name());

					// This local named context shadows the field, which is why the global handler
					// below is reached through ImageLoaderUtil.this.context.
					ImageContext context = new ImageContext(id, type, imageURL);

					if (imageLoadCallbacks != null) {
						imageLoadCallbacks.imageLoadFailed(context, ErrorCodes.ImageLoadFailedError);
					} else {
						//If not send via callback send via global handler
						PelradexSDK.getInstance(ImageLoaderUtil.this.context).getImageLoadCallbacks().imageLoadFailed(context, ErrorCodes.ImageLoadFailedError);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The path comes from a disk cache lookup rather than from loadedImage. If the
					// cached file is not found it is null, and that null is passed on to the
					// callback.
					String localPath = getImageLocalPath(imageURL);

					ImageContext context = new ImageContext(id, type, imageURL);

					if (imageLoadCallbacks != null) {
						imageLoadCallbacks.imageLoadSuccess(localPath, context);
					} else {
						//If not send via callback send via global handler
						PelradexSDK.getInstance(ImageLoaderUtil.this.context).getImageLoadCallbacks().imageLoadSuccess(localPath, context);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});
		} else {
			LoggingUtil.e("Error retrieving image!");
		}
	}

	public String getImageLocalPath(final String imageURL) {
		try {
			if (imageLoader != null) {
				File imageFile = imageLoader.getDiskCache().get(imageURL);

				if (imageFile != null && imageFile.exists()) {
					String filePath = "file://" + imageFile.getAbsolutePath();
					LoggingUtil.d("Request url " + imageURL);
					LoggingUtil.d("Local file path: " + filePath);
					return filePath;
				} else {
					return null;
				}
			} else {
				LoggingUtil.e("Error retrieving image!");
				return null;
			}
		} catch (Exception e) {
			//A failing disk cache lookup is treated as no local file
			return null;
		}
	}

	/**
	 * A blocking load that returns the bitmap directly, waiting on the calling thread until the
	 * image arrives.
	 */
	public Bitmap getBitmapImage(String url) {
		if (imageLoader != null) {
			return imageLoader.loadImageSync(url);
		} else {
			LoggingUtil.e("Error loading bitmap!");
			return null;
		}
	}

	/**
	 * Collects every non-null image URL from bundles, items, currencies, shop tab images and shop
	 * entry images, keeping duplicates. The game data must already be loaded, because the result
	 * of getGameData is used without a null check.
	 */
	public void preloadImages() {
		PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();

		ArrayList<String> urlList = new ArrayList<>();

		//Bundles
		for (Bundle bundle : gameData.getBundlesMap().values()) {
			if (bundle.getImageUrl() != null)
				urlList.add(bundle.getImageUrl());
		}

		//Items
		for (Item item : gameData.getItemsMap().values()) {
			if (item.getImageUrl() != null)
				urlList.add(item.getImageUrl());
		}

		//Currencies
		for (Currency currency : gameData.getCurrenciesMap().values()) {
			if (currency.getImageUrl() != null)
				urlList.add(currency.getImageUrl());
		}

		//Shop
		for (Tab tab : gameData.getShop()) {

			//Tab images
			for (ImageEntry imageEntry : tab.getImageEntries()) {
				if (imageEntry.getImageUrl() != null)
					urlList.add(imageEntry.getImageUrl());
			}

			//Entry images
			for (Entry entry : tab.getEntries()) {
				for (ImageEntry imageEntry : entry.getImageEntries()) {
					if (imageEntry.getImageUrl() != null)
						urlList.add(imageEntry.getImageUrl());
				}
			}
		}

		// The synchronous loads run on an AsyncTask so they happen off the calling thread.
		new SynchronousImageDownloading(urlList).execute();
	}

	/**
	 * After clearing, getImageLocalPath returns null for previously loaded URLs until they are
	 * downloaded again.
	 */
	public void clearDiskCache() {
		if (imageLoader != null)
			imageLoader.clearDiskCache();
		else
			LoggingUtil.e("Error clearing disk cache!");
	}

	/**
	 * An inner, non-static class, so it can use the outer instance's imageLoader and context.
	 */
	class SynchronousImageDownloading extends AsyncTask<Void, Void, Void> {

		private ArrayList<String> urlList;

		SynchronousImageDownloading(ArrayList<String> urlList) {
			this.urlList = urlList;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// Loads each URL in list order, one after another, only to fill the disk cache; the
			// returned bitmaps are discarded.
			for (int i = 0; i < urlList.size(); i++) {
				LoggingUtil.d("Preload url: " + urlList.get(i));
				imageLoader.loadImageSync(urlList.get(i));
			}
			return null;
		}

		/**
		 * Runs on the main thread after the loop ends and sends a single completion callback with
		 * no result for each image.
		 */
		@Override
		protected void onPostExecute(Void result) {
			//Send callback on completion
			PelradexSDK.getInstance(context).getImageLoadCallbacks().imagePreLoadingCompleted();
		}
	}

}
