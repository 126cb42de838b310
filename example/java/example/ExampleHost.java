package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.TestHost;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.utils.gcm.GCMListenerService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example game: starts the back-end stand-in, launches the SDK's Unity activity as a launcher
 * would, and plays the lines of a script (standard input, or the file named by -Dexample.input):
 * "METHOD [json args]" calls that bridge method, "sdk METHOD [json args]" a PelradexSDK method that no
 * bridge method reaches, "click TEXT" presses the view showing TEXT, "back" the back button. As the system and Firebase would:
 * "push JSON" delivers a push message, "dismiss" swipes the last notification away, "home" sends the
 * game to the background and brings it back, "open URL" brings
 * the game to the front opened by a link, "remoteconfig JSON" publishes remote config values.
 * It prints each return value, each activity started and each message sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Activities started at the SDK's request, oldest first. The last one is the front screen for
     * "back". The game activity itself is never in this list.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Runs the test through JUnit so the example can start as a plain program. It prints only the
     * first failure's trace and exits with 1, or exits with 0 when the run passed.
     */
    public static void main(String[] args) {
        for (Failure failure : new JUnitCore().run(ExampleHost.class).getFailures()) {
            System.out.println("failed: " + failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void play() throws Exception {
        PelradexUnityActivityWithAN game = TestHost.launch();
        UnityPlayer.listener = (object, method, message) -> System.out.println("unity: " + method + " " + message);
        System.out.println("started: " + game.getClass().getName());
        String input = System.getProperty("example.input");
        // An unset or empty example.input reads the script from standard input.
        BufferedReader reader = new BufferedReader(input == null || input.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(input));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // Blank lines and "#" lines are skipped before they are echoed, so they also skip
            // settle().
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // An exception from one script line is printed, and the script goes on with the next
            // line.
            try {
                if (line.startsWith("click ")) {
                    System.out.println(click(line.substring(6).trim()) ? "clicked" : "no view shows that text");
                } else if (line.equals("back")) {
                    (screens.isEmpty() ? game : screens.get(screens.size() - 1).get()).onBackPressed();
                    System.out.println("done");
                } else if (line.startsWith("sdk ")) {
                    // "sdk " is 4 characters. The rest is the method name with an optional JSON
                    // array of arguments.
                    call(PelradexSDK.getInstance(game), line.substring(4));
                } else if (line.startsWith("push ")) {
                    // The JSON text after "push " (5 characters) is wrapped as the data entry
                    // "message", the shape the listener service receives.
                    Robolectric.setupService(GCMListenerService.class).onMessageReceived(
                            new RemoteMessage.Builder("example@fcm.googleapis.com").addData("message", line.substring(5)).build());
                    System.out.println("done");
                } else if (line.equals("dismiss")) {
                    // The most recent notification is the one with the latest post time. With none
                    // shown, Collections.max throws, and the line prints an error.
                    StatusBarNotification[] shown = ((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
                    Collections.max(Arrays.asList(shown), Comparator.comparingLong(StatusBarNotification::getPostTime)).getNotification().deleteIntent.send();
                    System.out.println("done");
                } else if (line.equals("home")) {
                    // Walks the lifecycle of a trip through the home screen: pause and stop, then
                    // restart, start and resume.
                    Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
                    instrumentation.callActivityOnPause(game);
                    instrumentation.callActivityOnStop(game);
                    instrumentation.callActivityOnRestart(game);
                    instrumentation.callActivityOnStart(game);
                    instrumentation.callActivityOnResume(game);
                    System.out.println("done");
                } else if (line.startsWith("open ")) {
                    // setIntent comes first so that getIntent() during the following resume
                    // returns the link.
                    game.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(5).trim())));
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
                    InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
                    System.out.println("done");
                } else if (line.startsWith("remoteconfig ")) {
                    // LAZILY_PARSED_NUMBER keeps JSON numbers as written instead of turning them
                    // into doubles. For example, 5 stays "5" rather than becoming 5.0.
                    FirebaseRemoteConfig.setServerValues(new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create().fromJson(line.substring(13), new TypeToken<Map<String, Object>>() {
                    }.getType()));
                    System.out.println("done");
                } else {
                    call(game, line);
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Runs after every script line, including lines that failed.
            settle();
        }
    }

    /**
     * Invokes the first public method with that name and as many parameters as there are JSON
     * arguments. The arguments must form one JSON array, e.g. "name [1, \"a\"]". Among overloads
     * with the same count, the choice follows getMethods() order.
     */
    private void call(Object target, String line) throws Exception {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        // With no arguments, only zero-parameter methods match.
        JsonArray args = space < 0 ? new JsonArray() : JsonParser.parseString(line.substring(space + 1)).getAsJsonArray();
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value(method.getParameterTypes()[i], args.get(i));
                }
                Object result = method.invoke(target, values);
                // Void methods print "done". Other methods print the returned value, which may be
                // null.
                System.out.println(method.getReturnType() == void.class ? "done" : "return: " + result);
                return;
            }
        }
        // Also printed when the name exists but only with a different parameter count.
        System.out.println("no method " + name + " with " + args.size() + " arguments");
    }

    /**
     * Converts one JSON argument to the parameter type. JSON null gives null, and a Date is built
     * from epoch milliseconds (0 is 1970-01-01T00:00Z).
     */
    private static Object value(Class<?> type, JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        } else if (type == boolean.class) {
            return json.getAsBoolean();
        } else if (type == int.class) {
            return json.getAsInt();
        } else if (type == long.class) {
            return json.getAsLong();
        } else if (type == double.class) {
            return json.getAsDouble();
        } else if (type == Date.class) {
            return new Date(json.getAsLong());
        } else if (type == String[].class || type == int[].class) {
            JsonArray array = json.getAsJsonArray();
            // Each element is converted with the component type, so an int[] receives ints and a
            // String[] receives strings.
            Object values = java.lang.reflect.Array.newInstance(type.getComponentType(), array.size());
            for (int i = 0; i < array.size(); i++) {
                java.lang.reflect.Array.set(values, i, value(type.getComponentType(), array.get(i)));
            }
            return values;
        }
        // Any other type gets a string: the text of a primitive, or the JSON text of an object or
        // array.
        return json.isJsonPrimitive() ? json.getAsString() : json.toString();
    }

    /** Runs the SDK until it is idle, starting (and, once finished, closing) the activities it asks for. */
    private void settle() {
        Application application = RuntimeEnvironment.getApplication();
        // Three rounds let activities started or finished during one round be handled in the next.
        // Work left after the third round waits for the next script line.
        for (int round = 0; round < 3; round++) {
            TestHost.idle();
            Intent intent;
            // Each started intent is returned once, so no activity is built twice.
            while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
                startActivity(intent);
            }
            // Walks backwards so remove(i) does not shift entries that are still to be visited.
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i).get().isFinishing()) {
                    // Closes a finishing screen in lifecycle order: pause, stop, destroy.
                    screens.remove(i).pause().stop().destroy();
                }
            }
        }
    }

    private void startActivity(Intent intent) {
        // An intent without a component, such as a view link, is only printed. No activity is
        // built for it.
        if (intent.getComponent() == null) {
            System.out.println("started: " + intent.getAction() + " " + intent.getDataString());
            return;
        }
        try {
            // A class that cannot be loaded, or that is not an Activity, throws here and is
            // printed as "could not start".
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("started: " + type.getName());
            // setup() takes the new activity through create, start and resume before it joins the
            // screens.
            screens.add(Robolectric.buildActivity(type, intent).setup());
        } catch (Exception e) {
            System.out.println("could not start " + intent + ": " + e);
        }
    }

    /** Presses the view showing TEXT: on the dialog in front, else on the front screen. */
    private boolean click(String text) {
        // The showing dialog is searched first because it sits in front of every screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && press(dialog.getWindow().getDecorView(), text)) {
            return true;
        }
        // Searches the newest screen first.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (press(screens.get(i).get().getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search in which the first shown TextView whose trimmed text equals TEXT,
     * ignoring case, gets the click.
     */
    private static boolean press(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())
                && view.isShown()) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (press(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
