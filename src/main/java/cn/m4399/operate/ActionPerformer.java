package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.component.FeedbackFragment;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.app.AbsDialog;

import org.json.JSONObject;

/**
 * Performs an action that a page of the platform asks for: open a web page ("web"), a page of
 * the game box, falling back to its web address ("gamebox"), or the feedback page ("feedback").
 */
public class ActionPerformer {
    /**
     * parse() uses optString, so a missing key reads as an empty string and fullScreen as false.
     */
    public static class Action {
        String type;
        String url;
        String title;
        String fallback;
        boolean fullScreen;

        public void parse(JSONObject json) {
            type = json.optString("type");
            url = json.optString("url");
            title = json.optString("title");
            fallback = json.optString("fallback");
            fullScreen = json.optBoolean("fullScreen");
        }
    }

    public static void perform(final Activity activity, final Action action) {
        // Dialogs and fragments need the UI thread, so perform() may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A type other than these three does nothing.
                switch (action.type) {
                    case "web":
                        new HtmlFullScreenDialog(activity, action.url,
                                new AbsDialog.Builder().title(action.title)).show();
                        break;
                    case "gamebox":
                        // The url is the deep link; fallback is the web address used in its place.
                        new GameBoxLauncher().withDeepLink(action.url).setHtmlUrl(action.fallback)
                                .setTitle(action.title).showOn(activity);
                        break;
                    case "feedback":
                        FeedbackFragment.open(activity, action.fullScreen);
                        break;
                }
            }
        });
    }
}
