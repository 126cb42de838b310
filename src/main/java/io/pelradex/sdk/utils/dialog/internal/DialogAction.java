package io.pelradex.sdk.utils.dialog.internal;

/**
 * The button of a dialog that was pressed.
 */
public enum DialogAction {
    /**
     * The permission dialogs in this SDK only set a callback for POSITIVE.
     */
    POSITIVE,
    NEGATIVE
}
