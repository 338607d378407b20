package com.velratia.earjoy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a network answer has arrived (at most 30 s). */
public final class MainLooper {
    public static void await(BooleanSupplier done) throws InterruptedException {
        // A wall-clock limit, not looper time, because the answer comes from another thread.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On timeout the test fails here with this message instead of going on.
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
