package com.valdario.sequin.helpers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that calls onTick every countDownInterval ms and onFinish when the time is up, like
 * the framework timer, but it can also be paused and resumed. All callbacks run on the main
 * thread, posted through a Handler on the main looper, so the methods are meant to be called
 * from the main thread too.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Elapsed-realtime moment at which the countdown ends, while it is running.
     */
    private long stopTimeInFuture;
    /**
     * What was left when pause() was called.
     */
    private long millisRemaining;
    /**
     * True from start() until cancel() or onFinish.
     */
    private boolean running = false;
    private boolean paused = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || paused) {
                return;
            }
            long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                running = false;
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            // onTick may have cancelled or paused this timer.
            if (!running || paused) {
                return;
            }
            long tickDuration = SystemClock.elapsedRealtime() - tickStart;
            long delay;
            if (millisLeft < countDownInterval) {
                // The last step waits only for what is left, so onFinish comes on time.
                delay = Math.max(0, millisLeft - tickDuration);
            } else {
                // A slow onTick skips whole intervals instead of drifting.
                delay = countDownInterval - tickDuration;
                while (delay < 0) {
                    delay += countDownInterval;
                }
            }
            handler.postDelayed(this, delay);
        }
    };

    /**
     * @param millisInFuture    total time until onFinish, in ms
     * @param countDownInterval time between onTick calls, in ms
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    /**
     * Called every countDownInterval ms with the time left.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Called once when the time is up.
     */
    public abstract void onFinish();

    /**
     * Starts, or restarts from the full time. The first onTick comes on the next pass of the main
     * looper. A time of zero or less calls onFinish at once.
     */
    public final CountDownTimer start() {
        handler.removeCallbacks(tick);
        paused = false;
        if (millisInFuture <= 0) {
            running = false;
            onFinish();
            return this;
        }
        running = true;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    /**
     * Stops for good; neither onTick nor onFinish is called afterwards, and resume() does
     * nothing.
     */
    public final void cancel() {
        running = false;
        paused = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Stops the countdown and keeps the time left. Does nothing unless the timer is running.
     */
    public final void pause() {
        if (!running || paused) {
            return;
        }
        millisRemaining = Math.max(0, stopTimeInFuture - SystemClock.elapsedRealtime());
        paused = true;
        handler.removeCallbacks(tick);
    }

    /**
     * Continues a paused countdown with the time that was left. Does nothing unless paused.
     */
    public final void resume() {
        if (!running || !paused) {
            return;
        }
        paused = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisRemaining;
        handler.post(tick);
    }
}
