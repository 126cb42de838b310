// Stand-in for the obfuscated image load failure reason (universal-image-loader's FailReason).
package unnamed;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class ak {

    private final FailReason failReason;

    ak(FailReason failReason) {
        this.failReason = failReason;
    }

    public FailReason.FailType a() {
        return failReason.getType();
    }
}
