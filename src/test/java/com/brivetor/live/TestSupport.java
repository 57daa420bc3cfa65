package com.brivetor.live;

import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import androidx.media3.common.MediaItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins and the app as the host does, and drives the main looper. */
public final class TestSupport {
    public static StandIns standIns() {
        try {
            return StandIns.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static ActivityController<MainActivity> controller;

    /** MainActivity created, started and resumed, with the stand-ins answering its calls. */
    public static MainActivity launch() {
        standIns();
        return (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
    }

    /** Destroys the launched activity, so its player and threads stop before the next test. */
    public static void finish() {
        MainActivity a = controller == null ? null : controller.get();
        // threads still resolving post to the main looper: let them land before the activity goes
        for (Thread t : a == null ? new Thread[0] : new Thread[] {a.fetchThread, a.dramaFetchThread, a.shortFetchThread, a.shortLoadThread}) {
            try {
                if (t != null) t.join(15000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Lets results the joined threads posted run while the activity still exists.
        run(100);
        // Skips the destroy when a test has already destroyed the activity.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    /** Runs the main looper through ms of app time, giving the app's threads real time too. */
    public static void run(long ms) {
        // Steps of 50 ms with 2 ms real sleep each: run(26000) is 520 steps and about 1 s of real
        // waiting.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            pause(2);
        }
    }

    /** Runs the main looper until the condition holds; false after 20 s of real time. */

    public static boolean until(BooleanSupplier condition) {
        // The deadline is on the real clock, while each pass moves the looper on by only 20 ms, so
        // looper time and real time drift apart.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            pause(10);
        }
        // One last check, so a condition that became true during the final sleep still counts.
        return condition.getAsBoolean();
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of every toast shown so far. */
    public static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            try {
                // Reads a private Robolectric field; if that field is renamed, this fails with
                // IllegalStateException.
                java.lang.reflect.Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
                text.setAccessible(true);
                texts.add(String.valueOf(text.get(shadowOf(t))));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return texts;
    }

    public static boolean toasted(String text) {
        // Matches on a substring, so a toast with extra text around the expected text still
        // counts.
        for (String t : toasts()) if (t.contains(text)) return true;
        return false;
    }

    /** The URL of what the player was last given. */
    public static String playing(MainActivity a) {
        MediaItem item = a.player == null ? null : a.player.getCurrentMediaItem();
        Uri uri = item == null || item.localConfiguration == null ? null : item.localConfiguration.uri;
        return uri == null ? null : uri.toString();
    }
}
