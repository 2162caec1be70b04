package cn.m4399.operate.support;

/**
 * The result of an operation: a code, whether it succeeded, a message and the data it carries.
 */
public class AlResult<T> {
    /**
     * Success with no data; copy it with {@link #AlResult(AlResult, Object)} to carry data.
     */
    @SuppressWarnings("rawtypes")
    public static final AlResult OK = new AlResult(0, true, "");
    /**
     * Failure with no message.
     */
    @SuppressWarnings("rawtypes")
    public static final AlResult BAD = new AlResult(1, false, "");

    /**
     * The code of a request that got no answer (no connection, timeout, unreadable reply).
     */
    public static final int CODE_NETWORK_ERROR = -1;

    /**
     * Fields are final: a result never changes once made.
     */
    private final int code;
    private final boolean success;
    private final String message;
    private final T data;

    /**
     * Code and success are set apart; nothing here ties success to code 0.
     */
    public AlResult(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public AlResult(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    /**
     * The message is the string resource {@code messageId}.
     */
    public AlResult(int code, boolean success, int messageId, T data) {
        // The resource is read once, when the result is made.
        this(code, success, ResUtils.getString(messageId), data);
    }

    public AlResult(int code, boolean success, int messageId) {
        this(code, success, messageId, null);
    }

    /**
     * Takes the code, state and message of {@code other}, with no data.
     */
    public AlResult(AlResult<?> other) {
        this(other, null);
    }

    /**
     * Takes the code, state and message of {@code other}, with {@code data}.
     */
    public AlResult(AlResult<?> other, T data) {
        // Only code, state and message are taken; the data of other is dropped.
        this(other.code, other.success, other.message, data);
    }

    public int code() {
        return code;
    }

    public boolean success() {
        return success;
    }

    public String message() {
        return message;
    }

    /**
     * Only code -1 counts; other failures with no data are not network errors.
     */
    public boolean isNetworkError() {
        return code == CODE_NETWORK_ERROR;
    }

    public T data() {
        return data;
    }

    @Override
    public String toString() {
        return "AlResult{code=" + code + ", success=" + success + ", message='" + message + "', data=" + data + '}';
    }
}
