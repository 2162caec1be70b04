package cn.m4399.operate.recharge;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The orders paid in this process, by their record key.
 */
public final class RechargeRecords {
    /**
     * Pay-page callbacks and other threads may add at the same time, so the set is synchronized. A
     * key added twice is kept once, in the order first added.
     */
    private static final Set<String> records = Collections.synchronizedSet(new LinkedHashSet<String>());

    private RechargeRecords() {
    }

    public static void add(String key) {
        records.add(key);
    }

    public static boolean contains(String key) {
        return records.contains(key);
    }
}
