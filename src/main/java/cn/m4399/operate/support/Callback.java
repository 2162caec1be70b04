package cn.m4399.operate.support;

/**
 * Receives the result of an asynchronous operation. It answers under two names: an implementation
 * overrides one of them, and a call of either reaches it.
 */
public interface Callback<T> {
    /**
     * Each default hands over to the other. An implementation that overrides neither recurses
     * until the stack overflows.
     */
    default void onResult(AlResult<T> result) {
        onFinished(result);
    }

    /**
     * Overriding this one alone is enough: a call of onResult arrives here.
     */
    default void onFinished(AlResult<T> result) {
        onResult(result);
    }
}
