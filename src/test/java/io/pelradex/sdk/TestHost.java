package io.pelradex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;
import stubserver.Request;

/**
 * Runs the SDK as the game does: the back-end stand-in on this machine, the launcher activity, the
 * main looper and the clock, and the messages the SDK sends to Unity.
 */
public final class TestHost {

    /**
     * Synchronized because UnityPlayer may be called from SDK threads. Readers iterate it under
     * its lock.
     */
    private static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());
    private static ActivityController<PelradexUnityActivityWithAN> controller;

    private TestHost() {
    }

    /** Fresh SDK state, the stand-in started, and the launcher activity created, started and resumed. */
    public static PelradexUnityActivityWithAN launch() {
        if (controller != null) {
            // Answers still on their way belong to the last test: let them land before its SDK goes.
            idle();
            // The previous activity is torn down before its singletons are cleared, so its
            // lifecycle callbacks still find them.
            controller.pause().stop().destroy();
        }
        // Must come before the new activity is built; otherwise getInstance would return managers
        // bound to the last test's application.
        resetSingletons();
        // Each test is a fresh start of the game, with no Firebase app yet.
        FirebaseApp.clearInstancesForTest();
        try {
            BackendServer.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Cleared so idle and lastRequest see only this test's requests.
        BackendServer.received().clear();
        messages.clear();
        // Replaces any earlier listener; each message is kept as method and message.
        UnityPlayer.listener = (object, method, message) -> messages.add(new String[]{method, message});
        // setup() runs create, start and resume.
        controller = Robolectric.buildActivity(PelradexUnityActivityWithAN.class).setup();
        return controller.get();
    }

    /** init(false, false) as the game calls it (no privacy popup, no COPPA), run until initialization completes. */
    public static PelradexUnityActivityWithAN initSdk() {
        PelradexUnityActivityWithAN activity = launch();
        activity.init(false, false);
        awaitUnity("InitializationCompleted");
        // Lets follow-up requests sent after initialization finish before the test starts.
        idle();
        return activity;
    }

    /** One step: the clock and the main looper move 100 ms, and other threads get 20 ms. */
    public static void step() {
        // Only the main looper's clock moves. Thread.sleep gives real time to the handler thread
        // and network work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Steps until the stand-in has received nothing new for 100 steps (10 s of the SDK's clock). */
    public static void idle() {
        // Always at least 100 steps, so at least 2 s of real time.
        int quiet = 0;
        int seen = BackendServer.received().size();
        while (quiet < 100) {
            step();
            int now = BackendServer.received().size();
            // Any new request restarts the count.
            quiet = now == seen ? quiet + 1 : 0;
            seen = now;
        }
    }

    /** Steps until the SDK has sent METHOD to Unity (at most 30 s), and returns its message. */
    public static String awaitUnity(String method) {
        // The limit is wall-clock time, not the SDK's clock; each step takes at least 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            String found = lastUnity(method);
            if (found != null) {
                return found;
            }
            step();
        }
        // fail throws; the return only satisfies the compiler.
        fail("Unity never got " + method + "; it got " + unityMethods());
        return null;
    }

    /** Steps until the stand-in has received an event named NAME (at most 30 s), and returns it. */
    public static Request awaitRequest(String name) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Request found = lastRequest(name);
            if (found != null) {
                return found;
            }
            step();
        }
        fail("The back end never got " + name);
        return null;
    }

    /** The last message sent to Unity as METHOD, or null. */
    public static String lastUnity(String method) {
        // Iterating a synchronized list needs its lock. The scan runs newest first, so the latest
        // message wins.
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i)[0].equals(method)) {
                    return messages.get(i)[1];
                }
            }
        }
        return null;
    }

    /** The last event named NAME that the stand-in received, or null. */
    public static Request lastRequest(String name) {
        List<Request> received = BackendServer.received();
        // Held under its lock while scanning, newest first.
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (name.equals(received.get(i).name)) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    public static List<String[]> unityMessages() {
        return messages;
    }

    private static List<String> unityMethods() {
        List<String> methods = new ArrayList<>();
        synchronized (messages) {
            for (String[] message : messages) {
                methods.add(message[0]);
            }
        }
        return methods;
    }

    /**
     * The SDK keeps its managers in static singletons, which would outlive each test's application:
     * every static field of an SDK class that holds that class's own instance is cleared, and so are
     * the SDK's static start-up flags.
     */
    private static void resetSingletons() {
        // Only directories are walked; a jar entry fails the isDirectory check.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Paths.get(entry);
            if (!Files.isDirectory(root.resolve("io/pelradex/sdk"))) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root.resolve("io/pelradex/sdk"))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // For example io/pelradex/sdk/PelradexSDK.class becomes
                    // io.pelradex.sdk.PelradexSDK.
                    String name = root.relativize(file).toString();
                    if (name.endsWith(".class")) {
                        // false: the class is loaded without running static initialisers. Nested
                        // classes are included.
                        reset(Class.forName(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'),
                                false, TestHost.class.getClassLoader()));
                    }
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void reset(Class<?> type) throws IllegalAccessException {
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Final fields cannot be set and are skipped. Other static state, such as
            // SessionUtil's session fields or UserIDGenerator's firebaseInstanceId, is kept across
            // tests.
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            // Every static boolean of PelradexSDKBase counts as a start flag.
            boolean startFlag = type == PelradexSDKBase.class && field.getType() == boolean.class;
            if (field.getType() == type || startFlag) {
                field.setAccessible(true);
                // Booleans get false, since setting null on a primitive field throws.
                field.set(null, startFlag ? false : null);
            }
        }
    }
}
