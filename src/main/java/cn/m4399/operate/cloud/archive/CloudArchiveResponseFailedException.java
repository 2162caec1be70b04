package cn.m4399.operate.cloud.archive;

/**
 * The archive server answered, with a failure; the message is the server's.
 */
class CloudArchiveResponseFailedException extends Exception {
    /**
     * A checked exception, so every caller must catch or declare it.
     */
    CloudArchiveResponseFailedException(String message) {
        super(message);
    }
}
