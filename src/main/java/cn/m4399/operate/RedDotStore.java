package cn.m4399.operate;

/**
 * Which of the user's messages was read last, kept in the SDK's preferences.
 */
public class RedDotStore {
    static final String KEY_READ_MESSAGE = "key_read_message_id";

    /**
     * True when {@code id} is the message read last; an empty id (no message) counts as read.
     */
    public boolean isRead(String id) {
        // id must not be null, because isEmpty is called on it first.
        return id.isEmpty() || id.equals(Prefs.getString(KEY_READ_MESSAGE, ""));
    }
}
