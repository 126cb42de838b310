/*
 * Receives the outcome of a simple call: the response string, or an error code.
 */
package io.pelradex.sdk.network;

import io.pelradex.sdk.utils.error.ErrorCodes;

public abstract class  NetworkSimpleCallListener {
    public abstract void onSuccess(String response);
    public abstract void onFailure(ErrorCodes errorCode);
}
