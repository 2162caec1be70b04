package cn.m4399.operate.support.network;

/**
 * A reply as it came: the HTTP status and the body's text.
 */
public class RawResponse {
    /**
     * -1 when no reply came. The body then holds the error message.
     */
    public final int status;
    public final String body;

    public RawResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    @Override
    public String toString() {
        return "RawResponse{status=" + status + ", body=" + body + '}';
    }
}
