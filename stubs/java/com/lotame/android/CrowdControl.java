/*
 * Stand-in for Lotame's com.lotame.android.CrowdControl (an ad audience service, not rebuilt here).
 * It keeps the session and the collected behaviours in memory; bcp() hands nothing on and clears them.
 */
package com.lotame.android;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CrowdControl {

    public enum Protocol { HTTP, HTTPS }

    private static boolean debug;
    private final List<String[]> behaviours = new ArrayList<>();
    private boolean initialized;

    public CrowdControl(Context context, int clientId, Protocol protocol) {
    }

    public static void enableDebug(boolean enabled) {
        debug = enabled;
    }

    public void startSession() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void add(String type, String value) {
        behaviours.add(new String[]{type, value});
    }

    public void bcp() throws IOException {
        behaviours.clear();
    }
}
