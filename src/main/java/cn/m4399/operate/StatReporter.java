package cn.m4399.operate;

/**
 * Records a statistic: an action code and, optionally, its details. It is an event of
 * {@link EventTracker}.
 */
public class StatReporter {
    /**
     * Protected so the other names can extend it.
     */
    protected StatReporter() {
    }

    public static void report(int code) {
        // No details: the event's extra is null.
        report(code, null);
    }

    public static void report(int code, String details) {
        new EventTracker().event("stat").code(code).extra(details).track();
    }
}
