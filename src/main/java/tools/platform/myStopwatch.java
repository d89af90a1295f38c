/*
 * Measures elapsed time that can be paused and resumed, using the SystemClock elapsed-realtime
 * clock in nanoseconds on API 17 and later, and in milliseconds before that. Each pause moves
 * startTime forward by its length, so elapsed time is the current or paused moment minus
 * startTime.
 */
package tools.platform;

import android.os.Build;
import android.os.SystemClock;

class myStopwatch {

    // Currently running or paused.
    private boolean running;

    /**
     * Both in the clock's unit for this API level; pauseTime is when stop was called, and equals
     * startTime until then.
     */
    private long startTime, pauseTime;

    // Constructor: starts stopped at the current time.
    public myStopwatch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            startTime = SystemClock.elapsedRealtimeNanos();
        else startTime = SystemClock.elapsedRealtime();
        pauseTime = startTime;
        // Starts stopped, so elapsedTime reads 0 until start is called.
        running = false;
    }

    public void dispose() {
        reset();
    }

    public void start() {
        if (!running) {
            // Shifts the start forward by the paused span. Started at 0, stopped at 5 and resumed
            // at 8 gives a startTime of 3, so 5 counted units remain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                startTime += (SystemClock.elapsedRealtimeNanos() - pauseTime);
            else startTime += (SystemClock.elapsedRealtime() - pauseTime);
            pauseTime = startTime;
            running = true;
        }
    }
    public void stop() {
        if (running) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                pauseTime = SystemClock.elapsedRealtimeNanos();
            else pauseTime = SystemClock.elapsedRealtime();
            running = false;
        }
    }
    /**
     * Zeroes the count and runs at once, unlike reset, which zeroes it and leaves the watch
     * stopped.
     */
    public void restart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            startTime = SystemClock.elapsedRealtimeNanos();
        else startTime = SystemClock.elapsedRealtime();
        pauseTime = startTime;
        running = true;
    }
    public void reset() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            startTime = SystemClock.elapsedRealtimeNanos();
        else startTime = SystemClock.elapsedRealtime();
        pauseTime = startTime;
        running = false;
    }
    /**
     * Converts nanoseconds or milliseconds to seconds; while stopped, the time is frozen at the
     * pause moment.
     */
    public double elapsedTime() {
        if (running) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) return (SystemClock.elapsedRealtimeNanos() - startTime) / 1000000000.0;
            else return (SystemClock.elapsedRealtime() - startTime) / 1000.0;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) return (pauseTime - startTime) / 1000000000.0;
            else return (pauseTime - startTime) / 1000.0;
        }
    }
}
