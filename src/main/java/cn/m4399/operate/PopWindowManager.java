/*
 * Manages the floating button and the user center dialog for the logged-in user, driven by
 * UserModel updates from the Observable given to the constructor. The first uid builds the button,
 * which starts a chain of fetches: badge state and the coupon prompt, whose callback runs the
 * complaint check, which in turn runs the notice check. An empty uid tears the button down, and a
 * changed uid reloads the user center for the new account. The user center dialog is preloaded
 * invisibly and reused on a tap once loaded, while the suspended flag blocks updateFab.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import cn.m4399.operate.extension.index.UserCenterDialog;
import cn.m4399.operate.extension.index.UserCenterHtmlDialog;
import cn.m4399.operate.provider.ComplaintProvider;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.CouponResponse;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class PopWindowManager implements PopWindow.Listener, Observer {

    /**
     * Null while no user is logged in, when the user center is disabled, or when building failed.
     * showFab and dismissFab dereference it directly, so they must only run after creation.
     */
    private PopWindowView popWindow;
    private UserModelHelper userModelHelper;
    /**
     * The uid the button was built for; null separates a first login from an account switch in
     * update.
     */
    private String uid;
    /**
     * One-shot flags allowing at most one coupon prompt and one complaint prompt per login; both
     * reset when a uid arrives after a logout.
     */
    private boolean couponShown = false;
    private boolean promptShown = false;
    /**
     * Time in ms of the last user center dismissal; 0 until then, which suppresses the duration
     * report.
     */
    private long dismissTime;

    // User center dialog
    private UserCenterDialog userCenterDialog;
    /**
     * While true, updateFab ignores requests; openUserCenter sets it and a button tap clears it.
     */
    private boolean suspended = false;

    /**
     * No button exists until the first update carrying a uid.
     */
    public PopWindowManager(Observable o) {
        o.addObserver(this);
    }

    private SdkSession getProvider() {
        return SdkSession.getInstance();
    }

    /**
     * Returns (0, 0) when there is no button.
     */
    public Pair<Integer, Integer> getPosition() {
        if (popWindow != null) {
            return popWindow.getLocation();
        }
        return new Pair<>(0, 0);
    }

    public void showFab() {
        popWindow.setVisible(true);
    }

    public boolean isFabShowing() {
        return popWindow == null ? false : popWindow.isShowing();
    }

    /**
     * Opens only while the button is showing, which also guarantees the non-null popWindow that
     * showUserCenter needs.
     */
    public void openUserCenter() {
        if (!isFabShowing()) {
            return;
        }

        this.suspended = true;
        showUserCenter();
    }

    public void dismissFab() {
        popWindow.dismiss();
    }

    public void resumeFab() {
        // Keeps the button hidden while the user center is open, as showUserCenter hid it on
        // opening.
        if (popWindow != null && !isUserCenterShowing()) {
            popWindow.show();
        }
    }

    public void hideFabCard() {
        if (popWindow != null) {
            popWindow.setCardVisible(false);
        }
    }

    public void onActivityResumed() {
        // Only the first running task is read; its top activity class name is compared with the
        // session activity's class name.
        ActivityManager am = (ActivityManager) getProvider().getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);

        String topActivity = tasks.get(0).topActivity.getClassName();
        String sessionActivity = getProvider().getActivity().getClass().getName();

        if (!topActivity.equals(sessionActivity)) {
            return;
        }

        if (popWindow != null) {
            popWindow.setCardVisible(true);
        }

        // refreshFab does nothing when the button is already showing.
        refreshFab();
    }

    public void refreshFab() {
        if (isFabShowing()) {
            return;
        }
        if (popWindow != null) {
            // A hidden button is reset, re-attached and its state updated with both flags false.
            popWindow.reset();
            popWindow.attach();
            popWindow.updateState(false, false);
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        if (o instanceof UserModel) {
            UserModel u = (UserModel)o;
            // An empty uid means logout: the dialog reference and uid are dropped and the button
            // destroyed, so the next uid counts as a fresh login.
            if (TextUtils.isEmpty(u.uid)) {
                userCenterDialog = null;
                uid = null;
                destroyFab();
            } else if (uid == null) {
                // This is the first uid after start or logout: build the button and let both
                // prompts show again for this user.
                uid = u.uid;
                createFab();
                couponShown = false;
                promptShown = false;
            } else if (!TextUtils.equals(u.uid, uid)) {
                // This is an account switch: the button is kept but hidden if the user center is
                // open, and the existing dialog reloads. A repeated, unchanged uid changes nothing
                // here.
                uid = u.uid;
                if (null != userCenterDialog && userCenterDialog.isShowing()) {
                    popWindow.setVisible(false);
                }
                if (null != userCenterDialog) {
                    userCenterDialog.reload(false);
                }
            }

            // Every UserModel update ends with the card hidden when a button exists.
            if (null != popWindow) popWindow.setCardVisible(false);
        }
    }

    private void createFab() {
        // With the user center disabled in the login result, no button is built and no prompt
        // fetch starts.
        if (!getProvider().getLoginResult().userCenter.enabled) {
            return;
        }
        if (null != popWindow) {
            popWindow.destroy();
        }
        try {
            // Position is the ordinal of the configured value; the logo style is passed as
            // configured.
            PopWindow.Builder builder = PopWindow.builder(getProvider().getActivity())
                    .setPosition(OperateCenter.getInstance().getConfig()
                            .getPopWinPosition().ordinal())
                    .setLogoStyle(OperateCenter.getInstance().getConfig().getPopLogoStyle());
            popWindow = new PopWindowView(builder);
            popWindow.attach();
            popWindow.setListener(this);
            showCloseHint();
            startPrompts();

            userModelHelper = new UserModelHelper();
            userModelHelper.init(getProvider().getActivity());

            // preload user center
            flashUserCenter();
        } catch (Exception e) {
            // Any exception while building is reported as "operate.popwindow.create" and printed.
            // popWindow may then be assigned while userModelHelper is not.
            new EventTracker().event("operate.popwindow.create")
                    .error(e)
                    .report();
            e.printStackTrace();
        }
    }

    /**
     * Flash user center.
     */
    private void flashUserCenter() {
        // Each of the two steps waits 100 ms, so the preloaded dialog becomes usable about 200 ms
        // after the button is built.
        final int delay = 100;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Make dialog be ready to be shown.
                final UserCenterDialog preloaded = new UserCenterDialog(getProvider().getActivity(),
                        getProvider().getLoginResult().userCenter.url, "", true);
                userCenterDialog = preloaded;
                // Make user center dialog be ready to be shown.
                preloaded.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                preloaded.show();
                // Make user center dialog be available; the hidden one is dismissed even when a tap
                // or a logout has replaced or dropped the field meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preloaded.dismiss();
                        preloaded.getWindow().getDecorView().setVisibility(View.VISIBLE);
                    }
                }, delay);
            }
        }, delay);
    }

    private void destroyFab() {
        // Returns early when no button exists, so a repeated logout does nothing.
        if (null == popWindow) return;

        popWindow.destroy();
        popWindow.setListener(null);
        // With the field nulled, isFabShowing reports false and the prompt callbacks skip their UI
        // work.
        popWindow = null;

        // userModelHelper is created after popWindow in createFab, so a build that failed in
        // between leaves it null.
        if (null != userModelHelper) {
            userModelHelper.release();
        }
    }

    private void loadCouponPrompt() {
        getProvider().getCouponManager().fetchCoupon(new Callback<CouponResponse>() {
            @Override
            public void onResult(AlResult<CouponResponse> result) {
                // A missing "code" counts as 0, so only an explicit 200 with couponShown still
                // false leads to a prompt.
                if (null != result.data() && null != result.data().getJson()
                        && result.data().getJson().optInt("code", 0) == 200
                        && !couponShown) {
                    // The flag is set before the null check, so the prompt is used up even when no
                    // button exists to show it.
                    couponShown = true;
                    int seconds = getProvider().getCouponManager().getRemainingSeconds();
                    if (null == popWindow) return;
                    // Remaining time is shown in whole minutes, rounded down with a minimum of 1:
                    // 150 s gives 2 and 45 s gives 1. Exactly 0 s switches to the other message.
                    int minutes = seconds / 60;
                    minutes = minutes == 0 ? 1 : minutes;
                    String content = seconds == 0 ? ResUtils.getString(ResUtils.getResId("m4399_ope_fab_delay_coupon_receive")) :
                            ResUtils.getFormattedString(ResUtils.getResId("m4399_ope_fab_delay_prompt"), minutes);
                    popWindow.showPrompt(new PopWindow.Prompt()
                            .setContent(content)
                            .setActionVisible(true)
                            .build(), new PopWindow.PromptCallback() {
                        @Override
                        public void onClick() {
                            // A tap opens a new, non-preloading dialog at the coupon URL from the
                            // login result.
                            new UserCenterDialog(getProvider().getActivity(),
                                    getProvider().getLoginResult().coupon.url, "", false)
                                    .show();
                        }
                    });
                }
                // Runs whatever the coupon result was, continuing the chain into the complaint and
                // notice checks.
                checkFabStatus();
            }
        });
    }

    private void startPrompts() {
        // The badge and coupon fetches start side by side; the badge turns on only if a button
        // still exists when the fetch succeeds.
        new FabStatusFetcher().fetch(new Callback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                if (popWindow == null || !result.success()) {
                    return;
                }
                popWindow.setBadgeVisible(true);
            }
        });
        loadCouponPrompt();
    }

    private void checkNotice() {
        new NoticeFetcher().fetch(new Callback<InfoData>() {
            @Override
            public void onResult(AlResult<InfoData> result) {
                if (!result.success()) {
                    return;
                }
                InfoData data = result.data();
                // A notice shows only when FabStateStore does not find its "time" expired and a
                // button exists; the action appears only when a url is present.
                boolean expired = (new FabStateStore()).isNoticeExpired(data.getJson().optString("time"));
                if (popWindow != null && !expired) {
                    popWindow.showPrompt(new PopWindow.Prompt()
                            .setTitle(data.getJson().optString("title"))
                            .setContent(data.getJson().optString("content"))
                            .setActionVisible(!TextUtils.isEmpty(data.getJson().optString("url")))
                            .setCloseable(true)
                            .build(), new PopWindow.PromptCallback() {
                        @Override
                        public void onClick() {
                            // A tap reports stat 4 and opens the url with ACTION_VIEW through the
                            // session activity, skipped when that activity is null.
                            StatsReporter.report(4);
                            Intent i = new Intent();
                            i.setAction(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(data.getJson().optString("url")));
                            Activity activity = PopWindowManager.this.getProvider().getActivity();
                            if (null != activity) {
                                activity.startActivity(i);
                            }
                        }
                    });
                }
            }
        });
    }

    private void checkFabStatus() {
        new ComplaintProvider().fetchComplaintInfo(new Callback<InfoData>() {
            @Override
            public void onResult(AlResult<InfoData> result) {
                // The notice check runs first, even if the complaint fetch failed or the button is
                // gone.
                checkNotice();
                if (popWindow == null || !result.success()) {
                    return;
                }
                // After showComplaintList marks an id read, isPromptRead keeps that id from
                // prompting again.
                final String id = result.data().getJson().optString("id");
                if (!promptShown && !(new FabStateStore()).isPromptRead(id)) {
                    popWindow.showPrompt(new PopWindow.Prompt()
                            .setContent(ResUtils.getString(ResUtils.getResId("m4399_ope_fab_msg_prompt")))
                            .setActionVisible(true)
                            .setCloseable(true)
                            .build(), new PopWindow.PromptCallback() {
                        @Override
                        public void onClick() {
                            StatsReporter.report(3);
                            showComplaintList(id);
                        }
                    });
                    popWindow.setBadgeVisible(true);
                    promptShown = true;
                } else if ((new FabStateStore()).hasPendingCoupon()) {
                    // Without a new complaint prompt, the badge still lights when FabStateStore
                    // reports a pending coupon.
                    popWindow.setBadgeVisible(true);
                }
            }
        });
    }

    private void showCloseHint() {
        FabStateStore store = new FabStateStore();
        // The close hint has a title and content but no action callback.
        if (store.isCloseHintNeeded()) {
            popWindow.showPrompt(new PopWindow.Prompt()
                    .setTitle(ResUtils.getString(ResUtils.getResId("m4399_ope_fab_close_prompt")))
                    .setContent(ResUtils.getString(ResUtils.getResId("m4399_ope_fab_close_prompt_content")))
                    .build());
        }
    }

    private void showComplaintList(final String id) {
        new ComplaintProvider().fetchGameUrl("complaintList",
                new Callback<InfoData>() {
                    @Override
                    public void onResult(AlResult<InfoData> result) {
                        if (result.success()) {
                            new UserCenterHtmlDialog(
                                    PopWindowManager.this.getProvider().getActivity(),
                                    ResUtils.getString(ResUtils.getResId("m4399_ope_uc_information_center")),
                                    result.data().getJson().optString("url")).show();
                            FabStateStore store = new FabStateStore();
                            // Marking the id read stops checkFabStatus from prompting for this
                            // complaint again.
                            store.clearFabState();
                            store.markPromptRead(id);
                            // The button is gone if the user logged out during the fetch.
                            if (null != popWindow) {
                                popWindow.setBadgeVisible(false);
                            }
                        } else {
                            // On failure only the network toast appears, and the id stays unread.
                            ActivityUtils.showToast(
                                    ResUtils.getResId("m4399_ope_coupon_network_abnormal"));
                        }
                    }
                });
    }

    @Override
    public void onFabClicked() {
        // A tap clears suspended, so updateFab works again after an openUserCenter call.
        this.suspended = false;
        new FabStateStore().clearFabState();
        showUserCenter();
    }

    private boolean isUserCenterShowing() {
        return null != userCenterDialog && userCenterDialog.isShowing();
    }

    private long getDuration() {
        return System.currentTimeMillis() - dismissTime;
    }

    private void showUserCenter() {
        StatsReporter.report(5);

        // The preloaded dialog is reused only if it finished loading; otherwise a fresh one is
        // made for the user center URL.
        if (null == userCenterDialog || !userCenterDialog.isLoaded()) {
            userCenterDialog = new UserCenterDialog(getProvider().getActivity(), getProvider().getLoginResult().userCenter.url, "", false);
        }

        if (isUserCenterShowing()) {
            // An open dialog is first dismissed, which records dismissTime if an earlier call set
            // the listener.
            userCenterDialog.dismiss();
        }

        // Set on every opening, so each close records the time used by the next duration report.
        userCenterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissTime = System.currentTimeMillis();
            }
        });
        userCenterDialog.setPreloading(false);
        userCenterDialog.show();

        // popWindow must exist here; opening clears the badge and hides and collapses the button.
        popWindow.setBadgeVisible(false);
        popWindow.setVisible(false);
        popWindow.collapse();

        // From the second opening on, the time since the last close is reported with code 97. A
        // close at 10 000 ms and a reopen at 25 000 ms sends duration "15000".
        if (dismissTime != 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("duration", String.valueOf(getDuration()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatsReporter.report(97, json.toString());
        }
    }

    public void updateFab(boolean manual) {
        // Nothing happens without a button or while suspended. A manual call refreshes the view;
        // otherwise the complaint and notice fetches run again.
        if (null != popWindow && !this.suspended) {
            if (manual) {
                popWindow.refresh();
            } else {
                checkFabStatus();
            }
        }
    }
}
