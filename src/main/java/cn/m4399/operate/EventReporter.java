package cn.m4399.operate;

/**
 * {@link StatReporter} under the name that its callers use.
 */
public class EventReporter extends StatReporter {
    /**
     * The private constructor keeps it from being made or extended.
     */
    private EventReporter() {
    }
}
