/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which only ships inside a Unity build.
 * UnitySendMessage hands each message to whoever listens (the example host prints it, tests record it).
 */
package com.unity3d.player;

public class UnityPlayer {

    public interface Listener {
        void onMessage(String gameObject, String method, String message);
    }

    public static volatile Listener listener;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Listener current = listener;
        if (current != null) {
            current.onMessage(gameObject, method, message);
        }
    }
}
