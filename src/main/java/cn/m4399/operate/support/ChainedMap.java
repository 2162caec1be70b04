package cn.m4399.operate.support;

import java.util.LinkedHashMap;

/**
 * A map filled by chained calls.
 */
public class ChainedMap<K, V> extends LinkedHashMap<K, V> {
    /**
     * A repeated key replaces the value but keeps its first place in the insertion order.
     */
    public ChainedMap<K, V> chain(K key, V value) {
        put(key, value);
        return this;
    }

    /**
     * The value of {@code key}, or {@code fallback} when there is none.
     */
    public V opt(K key, V fallback) {
        // A key mapped to null also yields the fallback, the same as an absent key.
        V value = get(key);
        return value == null ? fallback : value;
    }
}
