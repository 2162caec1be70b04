package cn.m4399.operate;

import cn.m4399.operate.support.AppConfig;

/**
 * How one-key login runs: whether it is locked to one operator, and the app it runs for.
 */
public class StrategyParam extends InitBuilder {
    boolean locked;
    AppConfig app;

    public StrategyParam locked(boolean locked) {
        this.locked = locked;
        return this;
    }

    public StrategyParam countryOn(AppConfig app) {
        this.app = app;
        return this;
    }

    @Override
    public String summary() {
        // Only locked is summarized; the app is left out.
        return "locked=" + locked;
    }
}
