package cn.m4399.operate;

/**
 * How one-key login is set up; its summary goes to the log when it starts.
 */
public class InitBuilder {
    public String summary() {
        // The simple name of the runtime class, so a subclass reports its own name.
        return getClass().getSimpleName();
    }
}
