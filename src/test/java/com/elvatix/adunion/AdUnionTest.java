/*
 * Robolectric tests of the ad-union SDK used directly. They cover init, banner, full-screen video,
 * reward video, splash and native ads, and the failures for an unknown position, an unavailable
 * platform and no fill. Each test starts a new AdUnionServer, points SDKConfiguration.ip at it and
 * registers a fresh app with six positions. The listener classes add one short word per callback
 * to events, and tests compare the whole list in order. waitFor and idle only run what is already
 * due on the main looper, and close clicks the one view described as StandInNetwork.CLOSE.
 */
package com.elvatix.adunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvatix.adunion.core.SDKConfiguration;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.listener.OnAuBannerAdListener;
import com.elvatix.adunion.listener.OnAuFullScreenVideoAdListener;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuNativeAdListener;
import com.elvatix.adunion.listener.OnAuRewardVideoAdListener;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.elvatix.adunion.mads.nativead.NativeAdFactory;
import com.elvatix.adunion.mads.personalize.SDKPersonalizeManager;
import com.elvatix.adunion.mads.splash.SplashAdFactory;
import com.elvatix.adunion.model.NativeAdSize;
import com.elvatix.adunion.server.AdUnionServer;
import com.mbridge.msdk.StandInNetwork;
import com.mbridge.msdk.out.MBridgeSDKFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AdUnionTest {

    private AdUnionServer server;
    private Activity activity;
    /**
     * Callback words in arrival order; assertions compare whole lists, so one extra or missing
     * callback fails a test.
     */
    private final List<String> events = new ArrayList<>();
    private String appId;

    @Before
    public void setUp() throws Exception {
        server = AdUnionServer.start();
        // The SDK's server address is a static field, set each test to the new server.
        SDKConfiguration.ip = server.address();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // every test its own app, so no channel instance is shared between tests
        appId = "app-" + System.nanoTime();
        // The app gets one platform, code 3, which every position except gdt-banner uses.
        // gdt-banner names a different platform code, and the failure test expects that platform
        // to be reported as not available.
        server.addPlatform(appId, "3", "mb-app", "mb-key");
        server.addPosition(appId, "banner", "3", "plc-banner");
        server.addPosition(appId, "inst", "3", "plc-inst");
        server.addPosition(appId, "video", "3", "plc-video");
        server.addPosition(appId, "gdt-banner", "1", "plc-gdt");
        server.addPosition(appId, "splash", "3", "plc-splash");
        server.addPosition(appId, "native", "3", "plc-native");
    }

    @After
    public void tearDown() {
        StandInNetwork.setNoFill(false);
        server.stop();
    }

    @Test
    public void initSucceedsAndKeepsThePersonalizeChoice() throws Exception {
        // Set before init; afterwards the channel SDK's do-not-track flag must be on.
        SDKPersonalizeManager.setPersonalizeEnabled(false);
        assertEquals("succeed", init(appId));
        assertTrue(MBridgeSDKFactory.getMBridgeSDK().isDoNotTrack());
    }

    @Test
    public void initFailsForUnknownApp() throws Exception {
        // The server's refusal message is passed on through onFailed.
        assertEquals("failed unknown app id: nobody", init("nobody"));
    }

    @Test
    public void bannerLoadsShowsClosesAndLoadsAgain() throws Exception {
        init(appId);
        // A one-element array lets the anonymous listener hand the loaded view back to the test.
        final View[] banner = new View[1];
        new AdUnionBanner(activity, "banner", new BannerListener() {
            @Override
            public void onBannerLoaded(View view) {
                banner[0] = view;
                // super still records loaded in events.
                super.onBannerLoaded(view);
            }
        }).loadAd();
        waitFor("loaded");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner[0]);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.events().contains("show:banner:1");
            }
        });
        // Closing reports closed and detaches the view from its parent.
        close(banner[0]);
        assertEquals(Arrays.asList("loaded", "closed"), events);
        assertEquals(null, banner[0].getParent());
        // A second banner at the same position loads within one idle, with no waiting.
        new AdUnionBanner(activity, "banner", new BannerListener()).loadAd();
        idle();
        assertEquals(Arrays.asList("loaded", "closed", "loaded"), events);
    }

    @Test
    public void fullScreenVideoLoadsShowsAndCloses() throws Exception {
        init(appId);
        AdUnionFullScreenVideo video = new AdUnionFullScreenVideo(activity, "inst", 2, new FullScreenListener());
        waitFor("loaded");
        // isReady is true after the load and false once the video has been shown, so each load
        // serves one show.
        assertTrue(video.isReady());
        video.show();
        waitFor("complete true");
        assertFalse(video.isReady());
        // The close control is found under the activity's content view.
        close(activity.findViewById(android.R.id.content));
        assertEquals(Arrays.asList("loaded", "show", "complete true", "closed"), events);
        video.release();
    }

    @Test
    public void rewardVideoLoadsShowsClosesAndPreloadsNext() throws Exception {
        init(appId);
        AdUnionRewardVideo video = new AdUnionRewardVideo(activity, "video", new RewardListener());
        waitFor("loaded");
        video.show();
        waitFor("complete");
        close(activity.findViewById(android.R.id.content));
        waitFor("closed");
        // After closed, the idle lets the next load finish. The trailing loaded shows that the
        // reward video preloads its next ad by itself, and isReady is true again.
        idle();
        assertEquals(Arrays.asList("loaded", "show", "complete", "closed", "loaded"), events);
        assertTrue(video.isReady());
        video.release();
    }

    @Test
    public void splashAndNativeAdsLoadThroughTheirFactories() throws Exception {
        init(appId);
        // The splash is loaded into a container that is never attached; clicking close inside it
        // dismisses the splash.
        FrameLayout container = new FrameLayout(activity);
        AdPosition splash = AdUnionSDK.getAdPosition("splash");
        SplashAdFactory.getInstance().createApi(splash).loadSplashAd(activity, container, splash, new OnAuSplashAdListener() {
            public void onSplashLoadFailed(String message) {
                events.add("failed " + message);
            }

            public void onSplashExposure() {
                events.add("splash shown");
            }

            public void onSplashClicked() {
                events.add("splash clicked");
            }

            public void onSplashDismissed() {
                events.add("splash dismissed");
            }
        });
        waitFor("splash shown");
        close(container);
        final View[] nativeView = new View[1];
        AdPosition position = AdUnionSDK.getAdPosition("native");
        // Requested as -1 by 300; the loaded view's first child must then be 640 wide and 300
        // high.
        NativeAdFactory.getInstance().createApi(position).loadNativeAd(activity, position, new NativeAdSize(-1, 300), new OnAuNativeAdListener() {
            public void onNativeAdLoaded(View view) {
                nativeView[0] = view;
                events.add("native loaded");
            }

            public void onNativeAdError(String message) {
                events.add("failed " + message);
            }

            public void onNativeAdExposure() {
                events.add("native shown");
            }

            public void onNativeAdClicked() {
                events.add("native clicked");
            }

            public void onNativeAdClosed() {
                events.add("native closed");
            }
        });
        waitFor("native shown");
        ViewGroup.LayoutParams size = ((ViewGroup) nativeView[0]).getChildAt(0).getLayoutParams();
        assertEquals(640, size.width);
        assertEquals(300, size.height);
        close(nativeView[0]);
        // The exact list also shows that no click or failure callback came from either ad.
        assertEquals(Arrays.asList("splash shown", "splash dismissed", "native loaded", "native shown", "native closed"), events);
    }

    @Test
    public void unknownPositionOrPlatformFails() throws Exception {
        init(appId);
        // Every failure below is in events with no wait, so each is reported before its call
        // returns, in call order. The two video constructors start loading without any loadAd
        // call.
        new AdUnionBanner(activity, "nowhere", new BannerListener()).loadAd();
        new AdUnionFullScreenVideo(activity, "nowhere", 1, new FullScreenListener());
        new AdUnionRewardVideo(activity, "nowhere", new RewardListener());
        new AdUnionBanner(activity, "gdt-banner", new BannerListener()).loadAd();
        assertEquals(Arrays.asList(
                "failed Banner ad load failed: unknown ad position: nowhere",
                "failed FullScreenVideo ad load failed: unknown ad position: nowhere",
                "failed Reward Video ad load failed: unknown ad position: nowhere",
                "failed Banner ad load failed: platform not available: GDT"), events);
    }

    @Test
    public void noFillFailsLoads() throws Exception {
        init(appId);
        // With no fill, all three loads fail within one idle and neither video becomes ready; the
        // interstitial's message has its own wording.
        StandInNetwork.setNoFill(true);
        new AdUnionBanner(activity, "banner", new BannerListener()).loadAd();
        AdUnionFullScreenVideo inst = new AdUnionFullScreenVideo(activity, "inst", 1, new FullScreenListener());
        AdUnionRewardVideo video = new AdUnionRewardVideo(activity, "video", new RewardListener());
        idle();
        assertEquals(Arrays.asList("failed Banner ad load failed: no fill",
                "failed Interstitial ad load failed: onResourceLoadFail: no fill",
                "failed Reward Video ad load failed: no fill"), events);
        assertFalse(inst.isReady());
        assertFalse(video.isReady());
    }

    /**
     * Waits for either init callback, then idles once more so that anything posted right after it
     * runs before the test goes on.
     */
    private String init(String id) throws Exception {
        final String[] result = new String[1];
        AdUnionSDK.init(activity, id, true, new OnAuInitListener() {
            @Override
            public void onSucceed() {
                result[0] = "succeed";
            }

            @Override
            public void onFailed(String message) {
                result[0] = "failed " + message;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        idle();
        return result[0];
    }

    private void close(View root) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, StandInNetwork.CLOSE, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one close control must be present under root.
        assertEquals(1, found.size());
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

    /**
     * Up to 500 rounds of idle plus a 10 ms sleep, so at least 5 s of sleep before the final check
     * fails with timed out.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    private static void idle() {
        // Runs the tasks due now on the main looper; its clock is not moved, so delayed tasks stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records only event words, not the view, so a test that needs the banner view subclasses it.
     */
    private class BannerListener implements OnAuBannerAdListener {
        public void onBannerLoaded(View view) {
            events.add("loaded");
        }

        public void onBannerFailed(String message) {
            events.add("failed " + message);
        }

        public void onBannerClosed() {
            events.add("closed");
        }

        public void onBannerClicked() {
            events.add("clicked");
        }
    }

    private class FullScreenListener implements OnAuFullScreenVideoAdListener {
        public void onVideoAdLoaded() {
            events.add("loaded");
        }

        public void onVideoAdFailed(String message) {
            events.add("failed " + message);
        }

        public void onAdVideoBarClick() {
            events.add("clicked");
        }

        public void onVideoAdClosed() {
            events.add("closed");
        }

        public void onVideoAdShow() {
            events.add("show");
        }

        /**
         * The flag is part of the word, so the list shows whether playback ended complete.
         */
        public void onVideoAdComplete(boolean complete) {
            events.add("complete " + complete);
        }
    }

    private class RewardListener implements OnAuRewardVideoAdListener {
        public void onVideoAdLoaded() {
            events.add("loaded");
        }

        public void onVideoAdShow() {
            events.add("show");
        }

        public void onVideoAdFailed(String message) {
            events.add("failed " + message);
        }

        public void onVideoAdClicked() {
            events.add("clicked");
        }

        public void onVideoAdClosed() {
            events.add("closed");
        }

        public void onVideoAdComplete() {
            events.add("complete");
        }
    }
}
