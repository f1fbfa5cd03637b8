package com.lorvavex.singtraffic.util;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

/**
 * Runs a task on the main looper after a delay and then every period, and can be paused and
 * resumed. After cancel it stays stopped.
 */
public class TimerClock {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerTask task;
    private long resumeDelay;
    private long period;
    private boolean running = false;
    private boolean cancelled = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, period);
            task.run();
        }
    };

    public void schedule(TimerTask task, long delay, long resumeDelay, long period) {
        this.task = task;
        this.resumeDelay = resumeDelay;
        this.period = period;
        start(delay);
    }

    public void pause() {
        handler.removeCallbacks(tick);
        running = false;
    }

    /**
     * Does nothing while the runs go on already, or after cancel.
     */
    public void resume() {
        if (!running && !cancelled && task != null) {
            start(resumeDelay);
        }
    }

    public void cancel() {
        pause();
        cancelled = true;
    }

    private void start(long delay) {
        running = true;
        handler.postDelayed(tick, delay);
    }
}
