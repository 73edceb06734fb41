package com.sytavan.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays Android's part in the tests: opens the activities the app starts, as AppStart does. */
public final class AppHost {
    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds, creates, starts and resumes the activity for the intent, then lets the app settle. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, in that order.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app(), cls));
    }

    /** Runs what the main looper has queued, now and for the given time, so app threads can post. */
    public static void idle(long millis) {
        // Sleeps in 20 ms steps so other threads get time to post; the looper always idles at
        // least twice, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        // A last pass runs what was posted during the final sleep.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, waiting up to 3 s for app threads; null if none. */
    public static Intent nextStarted() {
        // 150 polls of 20 ms each, about 3 s in all.
        for (int waited = 0; waited < 3000; waited += 20) {
            idle();
            // Each call takes the intent off the queue, so a returned intent is never seen again.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Asserts the app started cls next and opens it from the app's own intent. */
    public static <T extends Activity> T follow(Class<T> cls) {
        Intent next = nextStarted();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), next);
        // The started intent must name cls; it is then opened as it is, extras included.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    /** Lets the main looper and app threads run until done holds (at most 5 s); asserts it does. */
    public static void until(java.util.function.BooleanSupplier done) {
        // waited counts only the 20 ms steps, not the time spent idling, so the real wait can run
        // past 5 s.
        for (int waited = 0; !done.getAsBoolean(); waited += 20) {
            if (waited > 5000) {
                throw new AssertionError("condition not reached in 5 s");
            }
            idle(20);
        }
    }
}
