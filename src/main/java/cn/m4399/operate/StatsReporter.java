package cn.m4399.operate;

/**
 * {@link StatReporter} under the name that its callers use.
 */
public class StatsReporter extends StatReporter {
    /**
     * Never instantiated; callers use the inherited static report methods.
     */
    private StatsReporter() {
    }
}
