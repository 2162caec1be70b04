package cn.m4399.operate;

/**
 * The player's answer to a question the operator's login asked (for example, which of the phone's
 * accounts to log in).
 */
public class AccountNegotiation {
    private final String content;

    /**
     * Kept as given, null included.
     */
    public AccountNegotiation(String content) {
        this.content = content;
    }

    public String content() {
        return content;
    }

    @Override
    public String toString() {
        return "AccountNegotiation{" + content + "}";
    }
}
