package io.pelradex.sdk.utils.logging;

import android.util.Log;

/**
 * Writes SDK log lines to logcat and keeps them in memory, so the game can read them with getLog
 * and erase them with clearLog. Debug lines are only written when full logging is on.
 */
public class LoggingUtil {

    private static final String TAG = "PelradexSDK";

    /**
     * Switched on by the debug mode of the SDK config.
     */
    public static boolean fullLogging = false;

    // The in-memory log keeps the newest 512 KB of text.
    private static final int MAX_LOG_SIZE = 512 * 1024;
    private static final StringBuilder log = new StringBuilder();

    public static void d(String message) {
        // Debug lines go neither to logcat nor to the in-memory log unless fullLogging is on.
        if (fullLogging) {
            Log.d(TAG, message);
            append("D", message);
        }
    }

    public static void i(String message) {
        Log.i(TAG, message);
        append("I", message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
        append("W", message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
        append("E", message);
    }

    /**
     * Synchronized so concurrent writers cannot mix their lines and trimming sees a stable length.
     */
    private static synchronized void append(String level, String message) {
        log.append(level).append('/').append(TAG).append(": ").append(message).append('\n');
        // The limit counts characters: at 524,300 the first 12 are deleted, so the oldest line may
        // start mid-text.
        if (log.length() > MAX_LOG_SIZE) {
            log.delete(0, log.length() - MAX_LOG_SIZE);
        }
    }

    /**
     * Deletes all the current log data.
     */
    public static synchronized void clearLog() {
        log.setLength(0);
    }

    /**
     * Returns all the current log data.
     */
    public static synchronized String getLog() {
        return log.toString();
    }
}
