/*
 * Interactive driver that runs the app under Robolectric from a plain main: main starts a separate
 * API process, waits until localhost:8765 accepts connections, runs the single test run through
 * JUnitCore, then kills the process and exits with 0 or 1. run reads one command per line and
 * hands each to a Ui helper; after every command show pumps the main looper, follows activity
 * starts, echoes new toasts and prints the view texts. controller always holds the activity being
 * shown.
 */
package au.com.pellelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * The app's start: Robolectric plays the device. `mvn -q test-compile exec:java` (README) runs
 * main, which starts the stand-in web API from stubs/api, launches the launcher activity, prints
 * what the screen shows, then takes commands from standard input, one a line, printing the screen
 * after each; at the end it saves the window as target/screen.png. The commands:
 * tap TEXT, type TEXT, allow, deny (the pending permission request), place COUNTRY POSTCODE
 * ADDRESS (the device's location), offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Ui.Geocoding.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * Replaced in show whenever the next started activity has a component; the old one is
     * destroyed only if it was finishing.
     */
    ActivityController<? extends Activity> controller;
    /**
     * Last toast printed, so the same toast is not printed again after every command.
     */
    String toast;

    public static void main(String[] args) throws Exception {
        // Runs the API source file directly with the java launcher of the JDK running this
        // program, sharing this console's output.
        Process api = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/api/StandInApi.java")
                .redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Result result;
        try {
            // Polls every 100 ms; the try with i == 300 rethrows, so the limit is 301 tries, about
            // 30 seconds.
            for (int i = 0; ; i++) {
                try (Socket socket = new Socket("localhost", 8765)) {
                    break;
                } catch (java.io.IOException e) {
                    if (i == 300) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }
            result = JUnitCore.runClasses(Start.class);
        } finally {
            api.destroy();
        }
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        controller = Ui.start();
        show();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Only the first word is split off, so TEXT may contain spaces; a blank line gives an
            // empty command, which prints the help.
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            System.out.println("> " + line.trim());
            try {
                switch (words[0]) {
                    case "tap" -> Ui.tap(rest);
                    case "type" -> Ui.type(rest);
                    case "allow", "deny" -> Ui.answerPermission(controller.get(), words[0].equals("allow"));
                    case "place" -> {
                        // COUNTRY and POSTCODE must be single words and the rest is the address;
                        // fewer than three words throw ArrayIndexOutOfBoundsException, which is
                        // printed as Not done.
                        String[] place = rest.split(" ", 3);
                        Ui.place(place[0], place[1], place[2]);
                    }
                    case "offline" -> {
                        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
                        // The broadcast goes out after the shadow's network is cleared, so
                        // receivers already see no active network.
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                    }
                    default -> System.out.println("Commands: tap TEXT, type TEXT, allow, deny, place COUNTRY POSTCODE ADDRESS, offline");
                }
            } catch (AssertionError | RuntimeException e) {
                System.out.println("Not done: " + e.getMessage());
            }
            show();
        }
        save();
    }

    /** Lets the app answer for a second, follows what it opened, then prints the screen. */
    void show() throws Exception {
        // 25 rounds of 40 ms is about one second, time for worker threads such as
        // LocationAddress's to post back.
        for (int i = 0; i < 25; i++) {
            Ui.idle();
            Thread.sleep(40);
        }
        Intent next = shadowOf(controller.get()).peekNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            shadowOf(controller.get()).getNextStartedActivity();
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
            }
            controller = Ui.start(next);
        } else if (next != null) {
            // A permission request is left queued so a later allow or deny can answer it; any
            // other implicit intent, such as a settings screen, is consumed and only printed.
            boolean permission = next.getAction().equals("android.content.pm.action.REQUEST_PERMISSIONS");
            if (!permission) {
                shadowOf(controller.get()).getNextStartedActivity();
            }
            System.out.println("The system is asked: " + next.getAction() + (permission ? " (answer allow or deny)" : ""));
        }
        if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
            toast = ShadowToast.getTextOfLatestToast();
            System.out.println("Toast: " + toast);
        }
        System.out.println("Screen (" + controller.get().getClass().getSimpleName() + "):");
        Ui.texts().forEach(text -> System.out.println("  " + text));
    }

    /** Draws every window, the bottom one first, into target/screen.png. */
    void save() throws Exception {
        List<View> windows = Ui.windows();
        View bottom = windows.get(windows.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing from the end of the list to the start puts upper windows, such as a sheet, over
        // those below, each at its own screen offset.
        for (int i = windows.size() - 1; i >= 0; i--) {
            int[] at = new int[2];
            windows.get(i).getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            windows.get(i).draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
