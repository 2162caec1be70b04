/*
 * Drives the GWADSDK_m4399 ad plug-in under Robolectric against a local AdUnionServer. It
 * registers a platform and three positions, points SDKConfiguration.ip at the server and writes
 * the plug-in's config keys. It then inits the plug-in, preloads, shows and closes an interstitial
 * and a reward video, and shows a banner. A single Printer receives every listener callback and
 * records the latest report in last, which the polling loops read. run advances the main looper's
 * clock so that timed work fires, and closeAd finds the close view by its content description and
 * clicks it.
 */
package com.brineria.gameworks_adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.brineria.gameworks_adsdk.gwadsdk_m4399.GWADSDK_m4399;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADBannerListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.elvatix.adunion.core.SDKConfiguration;
import com.elvatix.adunion.server.AdUnionServer;
import com.mbridge.msdk.StandInNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Plays the Gameworks host's part for the m4399 ad plug-in: sets its configuration, inits it,
 * preloads and shows an interstitial and a reward video (closing each as the player would) and
 * shows a banner, printing what the plug-in reports.
 */
@RunWith(RobolectricTestRunner.class)
public class GwadExample {
    /**
     * Holds the latest report line. volatile makes a write from any thread visible to the polling
     * loop.
     */
    private static volatile String last = "";

    @Test
    public void run() throws Exception {
        AdUnionServer server = AdUnionServer.start();
        server.addPlatform("gw-example", "3", "mb-app", "mb-key");
        for (String position : new String[]{"inst", "video", "banner"}) {
            // Position names match the scene ids configured below, each bound to placement "plc-"
            // plus the name, for example "plc-inst".
            server.addPosition("gw-example", position, "3", "plc-" + position);
        }
        SDKConfiguration.ip = server.address();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        String plugin = GWADSDK_m4399.ADSRV_MARK;
        // All config keys are written under the plug-in's mark before the plug-in is created and
        // inited.
        BaseGameworksAdTemplate.setConfig(plugin, BaseGameworksAdTemplate.APPID, "gw-example");
        BaseGameworksAdTemplate.setConfig(plugin, BaseGameworksAdTemplate.INST_SCENE_ID, "inst");
        BaseGameworksAdTemplate.setConfig(plugin, BaseGameworksAdTemplate.VIDEO_SCENE_ID, "video");
        BaseGameworksAdTemplate.setConfig(plugin, BaseGameworksAdTemplate.BANNER_SCENE_ID, "banner");
        final GWADSDK_m4399 ads = new GWADSDK_m4399();
        Printer printer = new Printer();
        ads.setAdListener(printer);
        ads.setAdRewardListener(printer);
        ads.setBannerListener(printer);
        System.out.println("plug-in " + ads.getPluginName() + " " + ads.getVersionCode());

        ads.initComponents(activity);
        // The condition never holds, so this runs all 100 turns. That is about 1 s of 10 ms
        // sleeps, with the looper idled but its clock not advanced.
        run(0, () -> false);  // the game's first second, while the ad union fetches its configuration
        ads.preloadAd(activity, printer);
        // With a step of 100 ms, the looper clock moves up to 10 s while waiting for both the
        // interstitial and the video to be available.
        run(100, () -> ads.isInstAdAvaliable() && ads.isVideoAdAvaliable());
        ads.showAd(activity, "inst");
        closeAd(activity);
        ads.showAd(activity, "video");
        closeAd(activity);
        ads.showBanner(activity);
        // Waits until the latest report is exactly the banner-loaded line. A later report of any
        // other kind would keep the loop going to its 100-turn limit.
        run(100, () -> last.equals("onBannerLoaded m4399"));
        server.stop();
    }

    /** Lets the main looper run (its clock going on by step ms a turn) until done, for 100 turns at most. */
    private static void run(long step, Callable<Boolean> done) throws Exception {
        // Checks the condition before each turn, so a condition already true returns without
        // sleeping or idling.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    /** The player watches the ad to its end and closes it. */
    private static void closeAd(Activity activity) {
        // Idles first, so that views posted by the show call are in the hierarchy before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> close = new ArrayList<>();
        // Matches views whose content description is StandInNetwork.CLOSE, searching only under
        // the activity's content view.
        activity.findViewById(android.R.id.content).findViewsWithText(close, StandInNetwork.CLOSE,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // When no close view is found, nothing is clicked and the ad stays as it is.
        if (!close.isEmpty()) close.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints the report and keeps it as the latest, for the conditions passed to run.
     */
    private static void print(String report) {
        System.out.println(report);
        last = report;
    }

    /**
     * One object is registered as all four listener kinds. Every callback is reduced to a line of
     * its name, adsrv and any message; for example, onShowFailed("a", "b") records "onShowFailed a
     * b".
     */
    private static class Printer implements IGameworksADShowListener, IGameworksADRewardListener,
            IGameworksADPreloadListener, IGameworksADBannerListener {
        public void onShowSuccess(String adsrv) { print("onShowSuccess " + adsrv); }
        public void onShowFailed(String adsrv, String msg) { print("onShowFailed " + adsrv + " " + msg); }
        public void onADClick(String adsrv) { print("onADClick " + adsrv); }
        public void onADComplete(String adsrv) { print("onADComplete " + adsrv); }
        public void onADClose(String adsrv) { print("onADClose " + adsrv); }
        public void onADRewardSuccess(String adsrv) { print("onADRewardSuccess " + adsrv); }
        public void onPreloadSuccess(String adsrv) { print("onPreloadSuccess " + adsrv); }
        public void onPreloadFailed(String adsrv, String msg) { print("onPreloadFailed " + adsrv + " " + msg); }
        public void onInstADLoaded(String adsrv) { print("onInstADLoaded " + adsrv); }
        public void onBannerLoaded(String adsrv) { print("onBannerLoaded " + adsrv); }
        public void onBannerError(String msg) { print("onBannerError " + msg); }
        public void onBannerClose(String adsrv) { print("onBannerClose " + adsrv); }
    }
}
