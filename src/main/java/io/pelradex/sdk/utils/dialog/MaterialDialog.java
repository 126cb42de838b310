package io.pelradex.sdk.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import androidx.annotation.NonNull;

import io.pelradex.sdk.utils.dialog.internal.DialogAction;

/**
 * A plain dialog without a title bar. Its buttons report to a {@link SingleButtonCallback}.
 */
public class MaterialDialog extends Dialog {

    /**
     * Called when one of the dialog's buttons is pressed.
     */
    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public MaterialDialog(Context context) {
        super(context);
        // Must run before any content is set, which is why it is in the constructor ahead of the
        // subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
