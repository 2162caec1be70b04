package cn.m4399.operate.provider;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A clock on the main thread: every interval it tells each of its tasks how long it has run.
 */
public class TimeMachine {
    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Task> tasks = new ArrayList<>();
    private boolean running;

    /**
     * A task told of each tick until it is removed; {@code threshold} (also {@code duration}) is
     * the number of seconds it waits for.
     */
    public abstract static class Task {
        public final long threshold;
        public final long duration;
        long runningSeconds;

        public Task(long threshold) {
            this.threshold = threshold;
            this.duration = threshold;
        }

        public abstract void onTick(boolean isRemoved, long ticks, long runningSeconds, long threshold);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // A copy, so a task may remove itself or others from onTick; a task removed earlier in
            // the same tick is still told, with isRemoved true.
            for (Task task : new ArrayList<>(tasks)) {
                // Each tick adds the whole interval; at 5 s, the third tick gives 15 seconds and
                // ticks 3.
                task.runningSeconds += intervalMillis / 1000;
                task.onTick(!tasks.contains(task), task.runningSeconds * 1000 / intervalMillis,
                        task.runningSeconds, task.threshold);
            }
            handler.postDelayed(this, intervalMillis);
        }
    };

    /**
     * intervalSeconds must be at least 1: the tick count divides by the interval.
     */
    public TimeMachine(int intervalSeconds) {
        this.intervalMillis = intervalSeconds * 1000L;
    }

    public void add(Task task) {
        tasks.add(task);
    }

    public void addTask(Task task) {
        add(task);
    }

    public void remove(Task task) {
        tasks.remove(task);
    }

    public void removeTask(Task task) {
        remove(task);
    }

    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(tick, intervalMillis);
        }
    }

    /**
     * Tasks keep their seconds across stop and start.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
