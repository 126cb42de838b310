package io.pelradex.sdk.utils.crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Reports exceptions of the game to Firebase Crashlytics.
 */
public class FirebaseCrashlyticsUtil {

    /**
     * Records a non-fatal exception; needs Firebase to be initialised, else it is only logged.
     */
    public static void recordCustomException(String exceptionName, String className, String threadName) {
        // For example "Timeout (class: Foo, thread: main)". The stack trace points here, not at
        // the game's code.
        Exception exception = new Exception(exceptionName + " (class: " + className + ", thread: " + threadName + ")");
        try {
            FirebaseCrashlytics.getInstance().recordException(exception);
        } catch (Exception | NoClassDefFoundError e) {
            LoggingUtil.e("Firebase Crashlytics not available, exception not recorded: " + exception.getMessage());
        }
    }
}
