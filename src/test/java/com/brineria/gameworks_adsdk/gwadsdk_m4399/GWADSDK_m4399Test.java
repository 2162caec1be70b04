/*
 * Robolectric tests of the ad plug-in end to end, against an AdUnionServer started for each test
 * with its own app id and three ad positions. setUp stores the plug-in's settings through the
 * static BaseGameworksAdTemplate.setConfig under the plug-in's mark. It also gives one Listener to
 * the plug-in for show, reward, preload and banner callbacks, each of which adds one string to a
 * shared list. Tests call initComponents, preloadAd, showAd and the banner methods, then wait on
 * that list or on the plug-in's log lines while moving the main looper's clock. They click the
 * network view's close control to end each ad.
 */
package com.brineria.gameworks_adsdk.gwadsdk_m4399;

import static com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate.APPID;
import static com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate.BANNER_PRIORITY;
import static com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate.BANNER_SCENE_ID;
import static com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate.INST_PRIORITY;
import static com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate.INST_SCENE_ID;
import static com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate.VIDEO_PRIORITY;
import static com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate.VIDEO_SCENE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.elvatix.adunion.core.SDKConfiguration;
import com.elvatix.adunion.server.AdUnionServer;
import com.mbridge.msdk.StandInNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GWADSDK_m4399Test {

    /**
     * The plug-in passes this value with its callbacks for its own ads, so expected events are
     * built from it.
     */
    private static final String MARK = GWADSDK_m4399.ADSRV_MARK;
    /**
     * The three priority keys, cleared or set together by several tests.
     */
    private static final String[] PRIORITIES = {INST_PRIORITY, VIDEO_PRIORITY, BANNER_PRIORITY};
    private AdUnionServer server;
    private Activity activity;
    private final GWADSDK_m4399 plugin = new GWADSDK_m4399();
    /**
     * Synchronized because callbacks may arrive on the plug-in's threads while the test thread
     * reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final Listener listener = new Listener();
    private String appId;

    @Before
    public void setUp() throws Exception {
        server = AdUnionServer.start();
        SDKConfiguration.ip = server.address();
        // Cleared so that a null app id after a refused init comes from this test and not from an
        // earlier one.
        SDKConfiguration.setAppId(null);
        appId = "gw-" + System.nanoTime();
        server.addPlatform(appId, "3", "mb-app", "mb-key");
        // Each scene id gets a position on the one platform; the same names are stored below as
        // the plug-in's scene ids.
        for (String position : new String[]{"inst", "video", "banner"}) {
            server.addPosition(appId, position, "3", "plc-" + position);
        }
        // The settings are static and outlive a test, so the priorities are unset first.
        for (String key : PRIORITIES) {
            configure(key, null);
        }
        configure(APPID, appId);
        configure(INST_SCENE_ID, "inst");
        configure(VIDEO_SCENE_ID, "video");
        configure(BANNER_SCENE_ID, "banner");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin.setAdListener(listener);
        plugin.setAdRewardListener(listener);
        // One Listener object takes all four kinds of callback.
        plugin.setBannerListener(listener);
    }

    @After
    public void tearDown() {
        // The no-fill switch is static, so it is turned off again for the next test.
        StandInNetwork.setNoFill(false);
        server.stop();
    }

    @Test
    public void initNeedsAPriorityAboveOneAndAnAppId() throws Exception {
        for (String key : PRIORITIES) {
            // A priority of 1 for every ad type keeps init from doing anything: no app id reaches
            // the SDK and no banner is available.
            configure(key, "1");
        }
        plugin.initComponents(activity);
        assertNull(SDKConfiguration.getAppId());
        assertFalse(plugin.isBannerAdAvaliable());
        // With one priority raised to 2 but the app id removed, init is still refused.
        configure(INST_PRIORITY, "2");
        configure(APPID, null);
        plugin.initComponents(activity);
        assertNull(SDKConfiguration.getAppId());
        for (String key : PRIORITIES) {
            configure(key, null);  // unset, each ad type has priority 10
        }
        configure(APPID, appId);
        plugin.initComponents(activity);
        assertEquals(appId, SDKConfiguration.getAppId());
        assertTrue(plugin.isBannerAdAvaliable());
        // Showing right after init, before any preload, fails for both types. The failures are in
        // the list with no wait, so they are reported before showAd returns.
        waitForLog("SDK initialize onSucceed");
        plugin.showAd(activity, "inst");
        plugin.showAd(activity, "video");
        assertEquals(Arrays.asList("showFailed fail inst not ready", "showFailed fail video not ready"), events);
    }

    @Test
    public void failedInitLeavesAdsOff() throws Exception {
        configure(APPID, "nobody");
        plugin.initComponents(activity);
        // An unknown app id makes SDK init fail; after that neither show call produces any
        // callback, not even a failure.
        waitForLog("SDK initialize onFailed,error msg = unknown app id: nobody");
        plugin.showAd(activity, "inst");
        plugin.showBanner(activity);
        idle();
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void interstitialPreloadsShowsAndLoadsAgain() throws Exception {
        init();
        // With no fill, the interstitial preload fails and says so through onPreloadFailed.
        StandInNetwork.setNoFill(true);
        plugin.preloadAd(activity, listener);
        waitFor("preloadFailed m4399 Interstitial ad load failed: onResourceLoadFail: no fill");
        StandInNetwork.setNoFill(false);
        plugin.preloadAd(activity, listener);
        waitFor("instLoaded " + MARK);
        assertTrue(plugin.isInstAdAvaliable());
        // Cleared so that only this show's events are compared.
        events.clear();
        plugin.showAd(activity, "inst");
        idle();
        close(activity.findViewById(android.R.id.content));
        assertEquals(Arrays.asList("showSuccess " + MARK, "close " + MARK), events);
        // After the close, a new interstitial loads without another preloadAd call.
        waitFor("instLoaded " + MARK);
    }

    @Test
    public void failedLoadsAreTriedAgain() throws Exception {
        init();
        StandInNetwork.setNoFill(true);
        plugin.preloadAd(activity, listener);
        waitForLog("m4399 video ad onVideoAdFailed Reward Video ad load failed: no fill");
        StandInNetwork.setNoFill(false);
        // No preloadAd follows the failures. Both ads become available only because the plug-in
        // loads again by itself, and the clock advance in waitFor lets that happen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return plugin.isInstAdAvaliable() && plugin.isVideoAdAvaliable();
            }
        });
    }

    @Test
    public void rewardVideoRewardsOnlyAWatchedVideo() throws Exception {
        init();
        plugin.preloadAd(activity, listener);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return plugin.isVideoAdAvaliable();
            }
        });
        events.clear();
        plugin.showAd(activity, "video");
        idle();
        // Idling before the close lets the video play out, so complete and reward come before
        // close.
        close(activity.findViewById(android.R.id.content));
        assertEquals(Arrays.asList("showSuccess " + MARK, "complete " + MARK, "reward " + MARK, "close " + MARK), events);
        events.clear();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return plugin.isVideoAdAvaliable();
            }
        });
        // Here the close follows the show with no idle between them, so the video has not
        // finished. The result is a show failure saying not complete, then a close, and no reward.
        plugin.showAd(activity, "video");
        close(activity.findViewById(android.R.id.content));
        assertEquals(Arrays.asList("showFailed " + MARK + " not complete", "close " + MARK), events);
    }

    @Test
    public void bannerShownHiddenClosedAndShownAgain() throws Exception {
        init();
        // Set before showBanner so that the layout uses it.
        plugin.setBannerLayoutGravity(Gravity.TOP);
        plugin.showBanner(activity);
        waitFor("bannerLoaded " + MARK);
        FrameLayout root = activity.findViewById(android.R.id.content);
        View banner = bannerIn(root);
        // Gravity and size are on the view two levels above the ad view.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) banner.getParent().getParent()).getLayoutParams();
        // TOP is combined with horizontal centring.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // Height is the screen width scaled by 100/640 in integer maths: a 1080-pixel-wide screen
        // gives 1080 * 100 / 640 = 168.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 100 / 640, params.height);
        plugin.hideBanner(activity);
        idle();
        // Hiding removes the banner, so no close control is left under the content view.
        assertEquals(0, closeControls(root).size());
        events.clear();
        plugin.showBanner(activity);
        waitFor("bannerLoaded " + MARK);
        assertTrue(bannerIn(root).isShown());
        // A click on close reports bannerClose and also removes the banner.
        close(root);
        assertEquals(Arrays.asList("bannerLoaded " + MARK, "bannerClose " + MARK), events);
        assertEquals(0, closeControls(root).size());
        events.clear();
        // A closed banner can still be shown again.
        plugin.showBanner(activity);
        waitFor("bannerLoaded " + MARK);
        assertTrue(bannerIn(root).isShown());
    }

    /** The one banner on screen: the ad view holding the close control. */
    private View bannerIn(FrameLayout root) {
        // Fails the test if no close control or more than one is found.
        List<View> found = closeControls(root);
        assertEquals(1, found.size());
        View banner = (View) found.get(0).getParent();
        assertTrue(banner.isShown());
        return banner;
    }

    private static void configure(String key, String value) {
        // Every key is stored under the plug-in's mark; a null value unsets the key.
        BaseGameworksAdTemplate.setConfig(GWADSDK_m4399.ADSRV_MARK, key, value);
    }

    private void init() throws Exception {
        plugin.initComponents(activity);
        // Returns only after the plug-in logs that SDK init succeeded.
        waitForLog("SDK initialize onSucceed");
    }

    private static ArrayList<View> closeControls(View root) {
        ArrayList<View> found = new ArrayList<>();
        // Close controls are matched by content description equal to StandInNetwork.CLOSE, not by
        // visible text.
        root.findViewsWithText(found, StandInNetwork.CLOSE, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }

    private static void close(View root) {
        ArrayList<View> found = closeControls(root);
        assertEquals(1, found.size());
        // Idles after the click, so close callbacks posted to the main thread run before the
        // caller checks events.
        found.get(0).performClick();
        idle();
    }

    private void waitFor(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    private static void waitForLog(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only log lines under the GWADSDK tag with exactly this message count.
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GWADSDK")) {
                    if (item.msg.equals(message)) return true;
                }
                return false;
            }
        });
    }

    /** Advances the main looper's clock while HTTP answers and the plug-in's threads come in. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds, each sleeping 30 ms and moving the looper clock 100 ms: about 15 s of
        // sleep and 50 s of looper time before the final check fails with timed out.
        for (int i = 0; i < 500 && !done.call(); i++) {
            advance(100);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    private static void advance(long millis) throws InterruptedException {
        // Sleeps first so that background threads can post to the main looper before its clock
        // moves.
        Thread.sleep(20);
        // idleFor runs every task due within the window, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each callback adds its name, the adsrv value and any message, joined by single spaces, so
     * tests compare exact strings.
     */
    private class Listener implements IGameworksADShowListener, IGameworksADRewardListener,
            IGameworksADPreloadListener, IGameworksADBannerListener {
        public void onShowSuccess(String adsrv) {
            events.add("showSuccess " + adsrv);
        }

        public void onShowFailed(String adsrv, String msg) {
            events.add("showFailed " + adsrv + " " + msg);
        }

        public void onADClick(String adsrv) {
            events.add("click " + adsrv);
        }

        public void onADComplete(String adsrv) {
            events.add("complete " + adsrv);
        }

        public void onADClose(String adsrv) {
            events.add("close " + adsrv);
        }

        public void onADRewardSuccess(String adsrv) {
            events.add("reward " + adsrv);
        }

        public void onPreloadSuccess(String adsrv) {
            events.add("preloadSuccess " + adsrv);
        }

        public void onPreloadFailed(String adsrv, String msg) {
            events.add("preloadFailed " + adsrv + " " + msg);
        }

        public void onInstADLoaded(String adsrv) {
            events.add("instLoaded " + adsrv);
        }

        public void onBannerLoaded(String adsrv) {
            events.add("bannerLoaded " + adsrv);
        }

        public void onBannerError(String msg) {
            events.add("bannerError " + msg);
        }

        public void onBannerClose(String adsrv) {
            events.add("bannerClose " + adsrv);
        }
    }
}
