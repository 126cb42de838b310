package io.pelradex.sdk.utils.session;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;

import java.util.UUID;

/**
 * Tracks the app session: its id, its start and the total time the app has been open over all
 * sessions (stored as "totalTimeOpen"). Durations are in seconds.
 */
public class SessionUtil {

    private static String sessionId = null;
    private static long sessionStart = 0;
    private static boolean sessionStarted = false;

    /**
     * Calling this while a session runs replaces it; the running session's time is never added to
     * the total.
     */
    public static synchronized void startSession(Context context) {
        sessionId = UUID.randomUUID().toString();
        sessionStart = System.currentTimeMillis();
        sessionStarted = true;
    }

    /**
     * Ends the session and adds its duration to the stored total time open.
     */
    public static synchronized void stopSession(Context context) {
        // A stop without a running session writes nothing.
        if (!sessionStarted) {
            return;
        }
        long totalTimeOpen = PelradexSDK.getInstance(context).getStorageUtil().getLong("totalTimeOpen", 0);
        // Must run before sessionStarted is cleared, since getSessionDuration returns 0 once it is
        // false.
        PelradexSDK.getInstance(context).getStorageUtil().putLong("totalTimeOpen", totalTimeOpen + getSessionDuration());
        sessionStarted = false;
    }

    public static synchronized boolean isSessionStarted() {
        return sessionStarted;
    }

    /**
     * Id of the current session, or of the last one once it stopped; null before the first session.
     */
    public static synchronized String getSessionId(Context context) {
        return sessionId;
    }

    /**
     * Seconds since the current session started; 0 when no session is running.
     */
    public static synchronized long getSessionDuration() {
        if (!sessionStarted) {
            return 0;
        }
        // Truncated to whole seconds: 2999 ms counts as 2.
        return (System.currentTimeMillis() - sessionStart) / 1000;
    }

    /**
     * Seconds the app has been open over all sessions, the current one included.
     */
    public static synchronized long getTotalTimeOpen(Context context) {
        // After stopSession the running part is 0, so a stopped session is not counted twice.
        return PelradexSDK.getInstance(context).getStorageUtil().getLong("totalTimeOpen", 0) + getSessionDuration();
    }
}
