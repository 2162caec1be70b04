/*
 * Holds the game's SDK settings, built through the nested Builder. Builder starts from defaults
 * (landscape, first logo style, left position, SM enabled, excess payment off), its setters
 * overwrite them, with orientations limited to four accepted constants, and build copies every
 * value into a new OperateConfig. Apart from supportExcess, which same-package code can change,
 * nothing here alters a setting after build. getLoginOrientation and getPopLogoStyle derive their
 * results instead of returning a field as is.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class OperateConfig {
    /**
     * The location of popup window.
     */
    public enum PopWinPosition {
        POS_LEFT, POS_BOTTOM, POS_RIGHT, POS_TOP
    }

    /**
     * Logo style of popup window.
     */
    public enum PopLogoStyle {
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }

    private final Context appContext;
    private final boolean debugEnabled;
    private final int orientation;
    /**
     * Holds -1 when no valid login orientation was given to the builder.
     */
    private int loginOrientation;
    private final String gameKey;
    private final boolean forCloud;
    private final PopLogoStyle popLogoStyle;
    private final PopWinPosition popWinPosition;
    private final boolean smEnable;
    private final boolean compatNotch;
    /**
     * Package-private and not final, so same-package code such as OperateCenter.setSupportExcess
     * can change it after build.
     */
    boolean supportExcess;

    /**
     * Copies each builder field once; setting the builder afterwards does not affect this object,
     * though the Context reference is shared.
     */
    public OperateConfig(Builder builder) {
        appContext = builder.context;
        debugEnabled = builder.debugEnabled;
        orientation = builder.orientation;
        loginOrientation = builder.loginOrientation;
        supportExcess = builder.supportExcess;
        gameKey = builder.gameKey;
        forCloud = builder.forCloud;
        popLogoStyle = builder.popLogoStyle;
        popWinPosition = builder.popWinPosition;
        smEnable = builder.smEnable;
        compatNotch = builder.compatNotch;
    }

    public boolean compatNotch() {
        return compatNotch;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getGameKey() {
        return gameKey;
    }

    /**
     * Login orientation, or the orientation when none is set.
     */
    public int getLoginOrientation() {
        // For example, a builder given setOrientation(SCREEN_ORIENTATION_PORTRAIT) and no login
        // orientation keeps -1 here, so this returns SCREEN_ORIENTATION_PORTRAIT.
        return (loginOrientation == -1) ? orientation : loginOrientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPopLogoStyle() {
        int res;
        // Maps the enum to a position number: ONE gives 0, TWO 1, THREE 2, FOUR 3; default only
        // covers ONE's branch sharing.
        switch (popLogoStyle) {
            case POPLOGOSTYLE_TWO:
                res = 1;
                break;
            case POPLOGOSTYLE_THREE:
                res = 2;
                break;
            case POPLOGOSTYLE_FOUR:
                res = 3;
                break;
            case POPLOGOSTYLE_ONE:
            default:
                res = 0;
                break;
        }
        return res;
    }

    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    public boolean getSMEnable() {
        return smEnable;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isForCloud() {
        return forCloud;
    }

    /**
     * When orientation comes from the Builder, which starts at landscape and accepts only four
     * constants, exactly one of isLandscape and isPortrait is true.
     */
    public boolean isLandscape() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public boolean isPortrait() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    /**
     * Includes the game key; labels carry an m prefix that the field names lack.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("OperateConfig{");
        sb.append("mDebugEnabled=").append(debugEnabled);
        sb.append(", mOrientation=").append(orientation);
        sb.append(", mGameKey='").append(gameKey).append('\'');
        sb.append(", mForCloud=").append(forCloud);
        sb.append(", mPopLogoStyle=").append(popLogoStyle);
        sb.append(", mPopWinPosition=").append(popWinPosition);
        sb.append(", mSMEnable=").append(smEnable);
        sb.append(", mLoginOrientation=").append(loginOrientation);
        sb.append(", mCompatNotch=").append(compatNotch);
        sb.append(", mSupportExcess=").append(supportExcess);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Fields are package-private so the OperateConfig constructor can read them directly; gameKey
     * starts null, forCloud and compatNotch false.
     */
    public static class Builder {
        Context context;
        boolean debugEnabled;
        int orientation;
        /**
         * -1 is none of the four values isValidOrientation accepts, so it can only mean no login
         * orientation was set.
         */
        int loginOrientation = -1;
        String gameKey;
        boolean forCloud;
        PopLogoStyle popLogoStyle;
        PopWinPosition popWinPosition;
        boolean smEnable;
        boolean compatNotch;
        boolean supportExcess;

        public Builder(Context context) {
            // Keeps the application context instead of the one passed in, so a builder made from
            // an Activity does not hold that Activity; a null context throws here.
            this.context = context.getApplicationContext();
            // Runs before any setter, so every later setter call overrides a default.
            applyDefaults();
        }

        private void applyDefaults() {
            debugEnabled = false;
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            supportExcess = false;
            popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
            popWinPosition = PopWinPosition.POS_LEFT;
            smEnable = true;
        }

        /**
         * Each call makes a separate config from the builder's current values, so one builder can
         * produce several configs.
         */
        public OperateConfig build() {
            return new OperateConfig(this);
        }

        public Builder compatNotch(boolean compat) {
            this.compatNotch = compat;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        /**
         * Tell whether it is for cloud game or not, please set to true for cloud games.
         */
        public Builder setForCloud(boolean forCloud) {
            this.forCloud = forCloud;
            return this;
        }

        public Builder setGameKey(String gameKey) {
            this.gameKey = gameKey;
            return this;
        }

        /**
         * Pass orientation of the login panel here.
         *
         * @param loginOrientation Acceptable values include: SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_LANDSCAPE,
         *                         SCREEN_ORIENTATION_SENSOR_LANDSCAPE and SCREEN_ORIENTATION_SENSOR_PORTRAIT. Once it is
         *                         set to an invalid one, it will behave as if the orientation is not set.
         */
        public Builder setLoginOrientation(int loginOrientation) {
            // An unaccepted value is ignored without error: after
            // SCREEN_ORIENTATION_SENSOR_PORTRAIT, a call with any other constant leaves
            // SENSOR_PORTRAIT in place.
            if (isValidOrientation(loginOrientation)) {
                this.loginOrientation = loginOrientation;
            }
            return this;
        }

        public Builder setOrientation(int orientation) {
            // Same filtering as the login orientation; an unaccepted value keeps the previous one,
            // landscape by default.
            if (isValidOrientation(orientation)) {
                this.orientation = orientation;
            }
            return this;
        }

        /**
         * @param popLogoStyle logo style
         */
        public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
            this.popLogoStyle = popLogoStyle;
            return this;
        }

        /**
         * @param popWinPosition location of the popup window.
         */
        public Builder setPopWinPosition(PopWinPosition popWinPosition) {
            this.popWinPosition = popWinPosition;
            return this;
        }

        public Builder setSMEnable(boolean SMEnable) {
            this.smEnable = SMEnable;
            return this;
        }

        /**
         * @param supportExcess Turn on the feature of excess fee or not.
         */
        public Builder setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
            return this;
        }

        /**
         * The only four orientations either setter stores; anything else, including -1, is
         * rejected.
         */
        private boolean isValidOrientation(int orientation) {
            return (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
}
