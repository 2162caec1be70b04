package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.provider.SdkSession;

/**
 * The game's pages on the platform, by the names OperateFacade opens them: each goes to the game
 * box when it is installed, else shows its tip (see GameBoxLauncher).
 */
class PageRouter extends GameBoxLauncher {
    PageRouter gameDetails() {
        withGameDetails();
        return this;
    }

    PageRouter gameForum() {
        withGameForum();
        return this;
    }

    PageRouter forumPost(String postId) {
        // A post or circle id that is not a number becomes 0.
        withForumPost(toInt(postId), toInt(SdkSession.getInstance().getLoginResult().game.circleId), "");
        return this;
    }

    PageRouter coupon(String couponId) {
        withCoupon(couponId);
        return this;
    }

    PageRouter zoneTopic() {
        withZoneTopic();
        return this;
    }

    PageRouter activityDetail(int page, String params) {
        withActivityDetail(page, params);
        return this;
    }

    PageRouter gameTab(int original, String mainTab, String api) {
        // The isEmpty check is needed because isDigitsOnly("") is true. "3" opens tab 3; "" or
        // "abc" keeps the original tab.
        withGameTab(TextUtils.isDigitsOnly(mainTab) && !mainTab.isEmpty() ? toInt(mainTab) : original);
        return this;
    }

    void gameBox(Activity activity) {
        openGameBox(activity);
    }

    void go(Activity activity) {
        showOn(activity);
    }

    /**
     * Null, non-numeric or out-of-int-range text, such as "99999999999", all give 0.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
