/*
 * Runs one ticker at a time on a main-thread Handler; starting a countdown cancels the previous
 * one. The remaining time is a separate static value that ticking never changes.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/** The sleep timer: ticks every second on the main thread until paused; the pages keep the time left in it. */
public class CountdownTimer {
    public interface OnTickListener {
        void onTick(long tick);
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable ticker;
    private static long remainingTime;

    public static void startCountdown(long millis, OnTickListener listener) {
        pauseCountdownTimer();
        remainingTime = millis;
        ticker = new Runnable() {
            // Counts from 0, one step per tick.
            long tick;

            @Override
            public void run() {
                // Rescheduled before the listener runs, so a listener that pauses the timer also
                // removes this next post.
                handler.postDelayed(this, 1000);
                listener.onTick(tick++);
            }
        };
        // The first tick, value 0, runs as soon as the main thread reaches it.
        handler.post(ticker);
    }

    public static boolean isCountdownRunning() {
        return ticker != null;
    }

    public static long getRemainingTime() {
        return remainingTime;
    }

    public static void setRemainingTime(long millis) {
        remainingTime = millis;
    }

    public static void pauseCountdownTimer() {
        if (ticker != null) {
            handler.removeCallbacks(ticker);
            ticker = null;
        }
    }
}
