// Stand-in for the obfuscated image loader singleton (universal-image-loader's ImageLoader). The
// first call configures the loader: images are cached on disk only (the SDK hands out their files),
// under the names the project's ImageFileNameGenerator gives them.
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.pelradex.sdk.utils.images.cache.ImageFileNameGenerator;

public class ad {

    private static ad instance;
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public static synchronized ad a(Context context) {
        if (instance == null) {
            instance = new ad();
            instance.imageLoader.init(new ImageLoaderConfiguration.Builder(context)
                    .diskCacheFileNameGenerator(new ImageFileNameGenerator())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheOnDisk(true).build())
                    .build());
        }
        return instance;
    }

    public void a(String uri, final be listener) {
        imageLoader.loadImage(uri, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new ak(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }

    public Bitmap a(String uri) {
        return imageLoader.loadImageSync(uri);
    }

    public DiskCache b() {
        return imageLoader.getDiskCache();
    }

    public void c() {
        imageLoader.clearDiskCache();
    }
}
