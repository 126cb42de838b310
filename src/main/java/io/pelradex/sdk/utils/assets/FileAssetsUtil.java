package io.pelradex.sdk.utils.assets;

/**
 * Holder for asset file helpers, shared through PelradexSDKBase.getFileAssetsUtil().
 */
public class FileAssetsUtil {

    /**
     * Has no state. The instance only serves as the shared handle.
     */
    public FileAssetsUtil() {
    }
}
