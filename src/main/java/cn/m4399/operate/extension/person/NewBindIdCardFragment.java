package cn.m4399.operate.extension.person;

import android.app.Activity;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The platform's page binding an identity card to the account; the callback of {@link #open}
 * runs when the page closes.
 */
public class NewBindIdCardFragment extends HtmlFragment {
    /**
     * Only one at a time: a second open before the page closes replaces the first, which then
     * never runs.
     */
    private static Callback<Void> pending;

    public static void open(Activity activity, String title, String url, Callback<Void> callback) {
        pending = callback;
        HtmlFragment.starter().fragment(NewBindIdCardFragment.class).title(title).url(url)
                .start(activity, OperateActivity.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Callback<Void> callback = pending;
        // Cleared before the call, so the callback runs once; the result is always OK, whatever
        // the page did.
        pending = null;
        if (callback != null) {
            callback.onResult(AlResult.OK);
        }
    }
}
