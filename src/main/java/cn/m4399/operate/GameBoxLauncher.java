/*
 * Builds an Android Intent for a page of the game-center app and then either starts it or falls
 * back to a web page or a tip dialog. Each with* call replaces pendingIntent, so only the last one
 * counts, and many of them also set tipMessage and title for the fallback. Most builders copy ids
 * and tokens out of SdkSession at the moment they are called, not at launch. showOn makes the
 * choice on the UI thread. A missing intent, or one that NetworkUtils.canResolve rejects, leads to
 * htmlUrl when one is set and to the tip otherwise, and onDisplayed reports which branch ran.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.extension.index.HtmlOrientation;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.ArrayUtils;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.NetworkUtils;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Constructs the game box launcher to start the corresponding page of the game box.
 */
public class GameBoxLauncher {
    /**
     * Router action. The routerUrl extra chooses the page, as in the gift, coupon, VIP, creator
     * and tab intents below.
     */
    public static final String ACTION_ROUTER = "com.m4399.gamecenter.action.ROUTER";
    public static final String ACTION_OAUTH = "com.m4399.gamecenter.action.OAUTH";
    private static final String ACTION_FORUMS_DETAILS = "com.m4399.gamecenter.action.FORUMS_DETAILS";
    private static final String ACTION_ZONE_TOPIC = "com.m4399.gamecenter.action.ZONE_TOPIC";
    private static final String ACTION_ZONE_PUBLISH = "com.m4399.gamecenter.action.ZONE_PUBLISH";
    private static final String ACTION_GAME_DETAILS = "com.m4399.gamecenter.action.GAME_DETAILS";
    public static final String ACTION_SHARE = "com.m4399.gamecenter.action.SHARE";
    public static final String ACTION_SWITCH_USER = "com.m4399.gamecenter.action.SWITCH_USER";

    /**
     * Selects HtmlOrientation instead of the full-screen dialog for the web fallback of non-tool
     * pages.
     */
    private boolean useHtmlOrientation;
    /**
     * Fallback text shown when no intent is used and htmlUrl is empty. It is read from resources
     * when the launcher is created, and many with* calls replace it.
     */
    private String tipMessage = ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_down_msg_ask"));
    /**
     * Intent launched by showOn. Each with* call overwrites it, and openGameBox may set it to
     * null.
     */
    private Intent pendingIntent;
    private CharSequence title;
    private String htmlUrl;
    /**
     * Set only by withToolWebview and never cleared. A later with* call on the same launcher
     * therefore still opens htmlUrl with the tool orientation key.
     */
    private boolean isToolWebview;

    public GameBoxLauncher withGameDetails() {
        // The game id is passed as a String here, while most other builders put it as an int
        // extra.
        pendingIntent = buildGameDetailsIntent(String.valueOf(session().getLoginResult().game.gameId));
        return this;
    }

    public GameBoxLauncher setHtmlUrl(String url) {
        this.htmlUrl = url;
        return this;
    }

    /**
     * title is used only by the web fallback in showOn.
     */
    public GameBoxLauncher withStrategy() {
        title = ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_strategy"));
        tipMessage = formatGameMessage(ResUtils.stringId("m4399_ope_game_box_user_raiders_msg"));
        pendingIntent = buildTabIntent(TAB_STRATEGY);

        return this;
    }

    public GameBoxLauncher withVip() {
        pendingIntent = buildVipIntent();
        return this;
    }

    public GameBoxLauncher withWebsite() {
        tipMessage = formatGameMessage(ResUtils.stringId("m4399_ope_game_box_website_msg"));
        pendingIntent = buildTabIntent(TAB_WEBSITE);

        return this;
    }

    public GameBoxLauncher withGiftBag() {
        tipMessage = formatGameMessage(ResUtils.stringId("m4399_ope_game_box_gift_bag_msg"));
        pendingIntent = buildTabIntent(TAB_GIFT);

        return this;
    }

    /**
     * The post id and the forum id go in as int extras, and forumName is added only when
     * ArrayUtils finds it not empty.
     */
    public GameBoxLauncher withForumPost(int postId, int gamehubId, String forumName) {
        tipMessage = formatGameMessage(ResUtils.stringId("m4399_ope_game_box_game_forum_msg"));
        pendingIntent = buildPostDetailIntent(postId, gamehubId, forumName);
        return this;
    }

    public GameBoxLauncher setUseHtmlOrientation(boolean useHtmlOrientation) {
        this.useHtmlOrientation = useHtmlOrientation;
        return this;
    }

    /**
     * Keeps the current tipMessage, so the fallback shows whatever an earlier call or the default
     * set.
     */
    public GameBoxLauncher withGiftId(int giftId) {
        pendingIntent = buildGiftIntent(giftId);
        return this;
    }

    public GameBoxLauncher withZoneTopic() {
        tipMessage = formatGameMessage(ResUtils.stringId("m4399_ope_game_box_game_forum_msg"));
        pendingIntent = buildZoneTopicIntent();
        return this;
    }

    /**
     * tabType goes straight into the tab extra. The named TAB_ constants are 0, 1, 3 and 4, and
     * the website message is used for any tab.
     */
    public GameBoxLauncher withGameTab(int tabType) {
        tipMessage = formatGameMessage(ResUtils.stringId("m4399_ope_game_box_website_msg"));
        pendingIntent = buildTabIntent(tabType);

        return this;
    }

    public GameBoxLauncher withGameForum() {
        title = ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_game_forum"));
        tipMessage = formatGameMessage(ResUtils.stringId("m4399_ope_game_box_game_forum_msg"));
        pendingIntent = buildForumsDetailsIntent();

        return this;
    }

    /**
     * imagePath is sent as share_img_path together with the user's uid and access token.
     */
    public GameBoxLauncher withZonePublish(String imagePath) {
        pendingIntent = buildZonePublishIntent(imagePath);
        return this;
    }

    /**
     * Uses a fixed resource text rather than formatGameMessage, so the game name is not inserted.
     */
    public GameBoxLauncher withPostPublish() {
        pendingIntent = buildPostPublishIntent();
        tipMessage = ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_qa"));
        return this;
    }

    public GameBoxLauncher withCreatorCenter() {
        pendingIntent = buildCreatorIntent();
        return this;
    }

    public GameBoxLauncher withCreatorTab() {
        pendingIntent = buildTabIntent(TAB_CREATOR);
        return this;
    }

    /**
     * For an action containing GAME_DETAILS, the toast appears at once, before showOn, and the
     * intent is still built with that action. A null action throws at contains.
     */
    public GameBoxLauncher withGiftAction(String action) {
        if (action.contains("GAME_DETAILS")) {
            ActivityUtils.showToast(ResUtils.stringId("m4399_ope_game_box_no_gift"));
        }
        title = ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_gift"));
        tipMessage = formatGameMessage(ResUtils.stringId("m4399_ope_game_box_gift_bag_msg"));
        pendingIntent = buildActionIntent(action);

        return this;
    }

    public GameBoxLauncher withCoupon(String couponId) {
        pendingIntent = buildCouponIntent(couponId);
        tipMessage = ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_coupon_tip"));
        return this;
    }

    public GameBoxLauncher withActivityDetail(int id, String resume) {
        pendingIntent = buildActivityDetailIntent(id, resume);
        return this;
    }

    /**
     * The intent has only ACTION_VIEW and the parsed url, with no package, so any app that handles
     * that URI can be chosen.
     */
    public GameBoxLauncher withDeepLink(String url) {
        pendingIntent = buildViewIntent(url);
        return this;
    }

    /**
     * adId -1 and a null title leave their extras out, as buildToolWebviewIntent shows.
     */
    public GameBoxLauncher withToolWebview(int adId, String title, String url) {
        isToolWebview = true;
        pendingIntent = buildToolWebviewIntent(adId, title, url);
        return this;
    }

    public GameBoxLauncher setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * Everything runs inside runOnUiThread, so showOn can be called from any thread. The decision
     * uses the field values as they are when the runnable executes.
     */
    public void showOn(final Activity act) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null intent comes from openGameBox when the game center cannot be launched, or
                // from calling showOn without any with* call. Both cases, and an intent that
                // canResolve rejects, go to the fallback.
                if (null == pendingIntent || !NetworkUtils.canResolve(pendingIntent)) {
                    if (!TextUtils.isEmpty(htmlUrl)) {
                        // Tool pages ignore useHtmlOrientation and always use their own
                        // orientation key.
                        if (isToolWebview) {
                            HtmlOrientation.openWithOrientation(act, title, htmlUrl, "toolHtmlDialogOrientation");
                        } else {
                            if (useHtmlOrientation) {
                                HtmlOrientation.openWithOrientation(act, title, htmlUrl,
                                        "htmlDialogOrientation");
                            } else {
                                new HtmlFullScreenDialog(act, htmlUrl, new AbsDialog.Builder().title(title)).show();
                            }
                        }

                        // true marks that a web page was shown in place of the app.
                        onDisplayed(true);
                    } else {
                        // Without a url, the only output is the tip, and onDisplayed is not
                        // called.
                        MessageDialogs.showTip(act, tipMessage, false);
                    }
                } else {
                    startGameBox(act);
                    onDisplayed(false);
                }
            }
        });
    }

    /**
     * Hook for subclasses. It is called with true after a web fallback and with false after
     * startGameBox, whether or not the launch succeeded.
     */
    protected void onDisplayed(boolean isPreview) {
        // nothing to do.
    }

    /**
     * Requires pendingIntent to be non-null, since the debug log reads its action before anything
     * else. The user gets the start-error toast when NetworkUtils.isActive rejects the activity or
     * when startActivity throws. Only a thrown exception is also reported through EventTracker,
     * together with the intent and the activity's class name.
     */
    public void startGameBox(Activity act) {
        Logger.debug("Use GameBox Intent, action=[%s], extra=[%s]", pendingIntent.getAction(),
                pendingIntent.getExtras() == null ? null : pendingIntent.getExtras().keySet());

        try {
            if (NetworkUtils.isActive(act)) {
                act.startActivity(pendingIntent);
                AppConfig.UiConfigBuilder config = AppConfig.getUiConfig();
                // Applies the configured enter and exit animations to the transition just started.
                act.overridePendingTransition(config.enterAnim, config.exitAnim);
            } else {
                ActivityUtils.showToast(ResUtils.stringId("m4399_ope_game_box_start_error"));
                Logger.warn("page error, retry later");
            }
        } catch (Exception e) {
            ActivityUtils.showToast(ResUtils.stringId("m4399_ope_game_box_start_error"));
            e.printStackTrace();
            new EventTracker().tag("operate.gamebox.launch_app")
                    .intent(pendingIntent)
                    .error(e).source(act.getClass().getSimpleName()).report();
        }
    }

    /**
     * Passes the given package name and the game-center package name to
     * NetworkUtils.matchesPackage and returns its result unchanged.
     */
    public static boolean isAppInstalled(String corePackage) {
        return NetworkUtils.matchesPackage(corePackage, "com.m4399.gamecenter");
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity. showOn then shows this empty-description tip, unless htmlUrl is set.
     */
    public void openGameBox(Activity activity) {
        tipMessage = ResUtils.getString(ResUtils.stringId("m4399_ope_game_box_empty_description"));
        pendingIntent = activity.getPackageManager().getLaunchIntentForPackage("com.m4399.gamecenter");
        GameBoxLauncher.this.showOn(activity);
    }

    // ******************** Intents **********************************************/
    private Intent buildToolWebviewIntent(int adId, String title, String url) {
        Intent i = new Intent(ACTION_ROUTER);
        i.setPackage("com.m4399.gamecenter");
        i.putExtra("routerUrl", "game/tool/webview");

        if (adId != -1) {
            i.putExtra("intent.extra.game.tool.id", adId);
        }
        if (title != null) {
            i.putExtra("intent.extra.webview.title", title);
        }
        i.putExtra("intent.extra.webview.url", url);
        return i;
    }

    /**
     * No package is set, so resolution goes by the router action alone. The same holds for the
     * post detail, game details, zone topic, tab, activity detail and view intents.
     */
    private Intent buildGiftIntent(int giftId) {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.putExtra("routerUrl", "gift/detail");
        intent.putExtra("intent.extra.gift.id", giftId);
        return intent;
    }

    /**
     * Credentials come from the current user and the login result. A null user or login result in
     * SdkSession throws NullPointerException here, as it does in the other credential builders.
     */
    private Intent buildZonePublishIntent(String imagePath) {
        Intent i = new Intent(ACTION_ZONE_PUBLISH);
        i.setPackage("com.m4399.gamecenter");
        i.putExtra("uid", session().getUser().uid);
        i.putExtra("game_id", session().getLoginResult().game.gameId);
        i.putExtra("client_id", session().getLoginResult().client.clientId);
        i.putExtra("access_token", session().getUser().accessToken);
        i.putExtra("device_id", SdkSession.getInstance().getDeviceIdentifier());
        i.putExtra("share_img_path", imagePath);
        return i;
    }

    private Intent buildPostDetailIntent(int postId, int gamehubId, String forumName) {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.putExtra("routerUrl", "gamehub/post_detail");
        intent.putExtra("intent.extra.gamehub.post.id", postId);
        intent.putExtra("intent.extra.gamehub.forums.id", gamehubId);

        // Wrapping the single name in an array reuses the all-not-empty check for one value.
        if (ArrayUtils.allNotEmpty(new CharSequence[]{forumName})) {
            intent.putExtra("intent.extra.gamehub.forum.from", forumName);
        }
        return intent;

    }

    /**
     * Carries the same credential set as buildActionIntent and adds coupon_id, sent through the
     * router.
     */
    private Intent buildCouponIntent(String couponId) {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "coupon/center");
        intent.putExtra("client_id", session().getLoginResult().client.clientId);
        intent.putExtra("game_id", session().getLoginResult().game.gameId);
        intent.putExtra("uid", session().getUser().uid);
        intent.putExtra("access_token", session().getUser().accessToken);
        intent.putExtra("device_id", SdkSession.getInstance().getDeviceIdentifier());
        intent.putExtra("coupon_id", couponId);
        return intent;
    }

    /**
     * The VIP and creator intents mark intent.from as game_sdk and carry the token, uid and client
     * id, but no game id.
     */
    private Intent buildVipIntent() {
        Intent i = new Intent(ACTION_ROUTER);
        i.setPackage("com.m4399.gamecenter");
        i.putExtra("routerUrl", "box/vip");
        i.putExtra("intent.from", "game_sdk");
        i.putExtra("access_token", session().getUser().accessToken);
        i.putExtra("uid", session().getUser().uid);
        i.putExtra("client_id", session().getLoginResult().client.clientId);

        return i;
    }

    private Intent buildCreatorIntent() {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "creator/center");
        intent.putExtra("intent.from", "game_sdk");
        intent.putExtra("access_token", session().getUser().accessToken);
        intent.putExtra("uid", session().getUser().uid);
        intent.putExtra("client_id", session().getLoginResult().client.clientId);
        return intent;
    }

    private Intent buildPostPublishIntent() {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("routerUrl", "gamehub/post_publish");

        // If reading circleId throws, only the gamehub id extra is skipped and the intent is still
        // built. The next line reads the login result again without a guard.
        try {
            intent.putExtra("intent.extra.gamehub.id", session().getLoginResult().game.circleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("intent.extra.game.forums.id", session().getLoginResult().game.forumsId);
        intent.putExtra("intent.extra.is.selected.qa", true);
        intent.putExtra("intent.extra.gamehub.publish.from", 3);

        return intent;
    }

    /**
     * Holds only the gid String passed in by withGameDetails and the device identifier.
     */
    private Intent buildGameDetailsIntent(String gid) {
        Intent i = new Intent(ACTION_GAME_DETAILS);
        i.putExtra("game_id", gid);
        i.putExtra("device_id", SdkSession.getInstance().getDeviceIdentifier());
        return i;
    }

    private Intent buildZoneTopicIntent() {
        Intent i = new Intent(ACTION_ZONE_TOPIC);
        i.putExtra("game_id", session().getLoginResult().game.gameId);
        return i;
    }

    /**
     * The action is used as given. Because a package is set, the intent resolves only if the game
     * center declares an activity for that action.
     */
    private Intent buildActionIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("client_id", session().getLoginResult().client.clientId);
        intent.putExtra("game_id", session().getLoginResult().game.gameId);
        intent.putExtra("uid", session().getUser().uid);
        intent.putExtra("access_token", session().getUser().accessToken);
        intent.putExtra("device_id", SdkSession.getInstance().getDeviceIdentifier());
        return intent;
    }

    /**
     * Shorthand for the singleton. Each builder reads the session as it is at build time.
     */
    private SdkSession session() {
        return SdkSession.getInstance();
    }

    /**
     * Carries both the circle id and the forums id, plus the full credential set.
     */
    private Intent buildForumsDetailsIntent() {
        Intent intent = new Intent(ACTION_FORUMS_DETAILS);
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("circle_id", session().getLoginResult().game.circleId);
        intent.putExtra("forums_id", session().getLoginResult().game.forumsId);
        intent.putExtra("uid", session().getUser().uid);
        intent.putExtra("access_token", session().getUser().accessToken);
        intent.putExtra("game_id", session().getLoginResult().game.gameId);
        intent.putExtra("device_id", SdkSession.getInstance().getDeviceIdentifier());
        intent.putExtra("client_id", session().getLoginResult().client.clientId);

        return intent;
    }

    // ******************** Intents **********************************************

    private static final int TAB_WEBSITE = 0;
    private static final int TAB_STRATEGY = 1;
    private static final int TAB_CREATOR = 3;
    private static final int TAB_GIFT = 4;

    /**
     * Fills in the current game's id, so every tab intent needs a login result in the session.
     */
    private Intent buildTabIntent(int type) {
        return buildGameTabIntent(type, session().getLoginResult().game.gameId);
    }

    private Intent buildGameTabIntent(int type, int gameId) {
        Intent intent = new Intent(ACTION_ROUTER);
        intent.putExtra("routerUrl", "gamedetail/activity");
        intent.putExtra("game_id", gameId);
        intent.putExtra("com.m4399.gamecenter.tab.current.item", type);
        return intent;
    }

    private Intent buildActivityDetailIntent(int id, String resume) {
        String uri = String.format(Locale.CHINA, "m4399://activityDetail?id=%d&url=%s", id,
                URLEncoder.encode(resume));
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Wraps the game name in 《》 and a green font tag and passes it as the only format argument.
     * For the game name X, the argument is <font color='#54ba3d'>《X》</font>.
     */
    private String formatGameMessage(int resId) {
        return ResUtils.formatString(resId,
                new Object[]{"<font color='#54ba3d'>《" + session().getLoginResult().client.gameName + "》</font>"});
    }

    /**
     * Uri.parse does not validate, so a malformed url still yields an intent, which fails only at
     * resolution or launch.
     */
    private Intent buildViewIntent(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        return intent;
    }

}
