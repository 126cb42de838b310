// Stand-in for the obfuscated image loading listener (universal-image-loader's
// ImageLoadingListener, with the failure reason wrapped in ak).
package unnamed;

import android.graphics.Bitmap;
import android.view.View;

public interface be {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, ak failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
