package cn.m4399.operate;

/**
 * Where one-key login stands: a code, its message and the operator it ran with.
 */
public class ResultInfo {
    public final long code;
    public final String message;
    public final String operator;

    public ResultInfo(long code, String message, String operator) {
        this.code = code;
        this.message = message;
        this.operator = operator;
    }

    @Override
    public String toString() {
        // A null message or operator prints as "null".
        return "ResultInfo{" + code + ", " + message + ", " + operator + "}";
    }
}
