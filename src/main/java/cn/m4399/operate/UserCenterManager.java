/*
 * One shared instance opens the user center dialog with the URL of the session's current login
 * result and then marks itself shown; only setShown changes that mark otherwise. Activity codes go
 * to the platform with the session's device info and user state, and the listener gets SUCCESS
 * only when the request succeeded with code 200, plus the reply's message either way.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.provider.OperateCode;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;

/**
 * The platform's user center page for the logged-in user, and the codes of its activities, which
 * the platform redeems (ExclusiveAgent.useActivityCode: activity id, then code).
 */
class UserCenterManager {
    private static final String ACTIVITY_CODE_URL = "https://m.operate-api.example/openapiv2/activity-code.html";
    private static final UserCenterManager instance = new UserCenterManager();
    /**
     * open only ever sets this to true; setShown is the way to clear it.
     */
    private boolean shown;

    static UserCenterManager getInstance() {
        return instance;
    }

    boolean isForumEnabled() {
        return SdkSession.getInstance().getLoginResult().community.forumEnabled;
    }

    boolean isShown() {
        return shown;
    }

    void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * Opens the user center page; {@code account} tells the page which login opened it.
     */
    void open(Activity activity, String account) {
        // The URL is read from the login result on each call, so a later login opens the page of
        // that login.
        new UserCenterDialog(activity, SdkSession.getInstance().getLoginResult().userCenter.url,
                account, false).show();
        shown = true;
    }

    void useActivityCode(String activityId, String code, final OpeResultListener listener) {
        HttpClient.create().url(ACTIVITY_CODE_URL)
                .param("device", SdkSession.getInstance().getDeviceInfo())
                .param("state", SdkSession.getInstance().getUser().state)
                .param("activity_id", activityId)
                .param("code", code)
                .execute(cn.m4399.operate.ApiResponse.class, new Callback<ApiResponse>() {
                    @Override
                    public void onResult(AlResult<ApiResponse> r) {
                        // A request that succeeded with another code, such as 500, still reports
                        // FAILED, and r.message() is passed along in both cases.
                        listener.onResult(r.success() && r.code() == 200 ? OperateCode.SUCCESS : OperateCode.FAILED, r.message());
                    }
                });
    }
}
