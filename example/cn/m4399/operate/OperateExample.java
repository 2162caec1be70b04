/*
 * Drives the SDK end to end under Robolectric against a local PlatformServer: it registers a game
 * and an account, publishes the server's address as a system property, then runs init, login,
 * recharge and a cloud-archive save in that order. Each step starts an asynchronous SDK call whose
 * callback prints the answer and sets the shared done flag. await() pumps the main looper until
 * that flag is true and then clears it, so a step begins only after the previous callback or a
 * timeout. For login and recharge, the intents the SDK started are built into activities by hand
 * and their views are driven as a player would.
 */
package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.recharge.RechargeActivity;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Plays the game's part: starts the platform's stand-in, sets a config and inits the SDK, logs in
 * through the login page, recharges (the pay page is left, so the order stays unpaid) and saves to
 * the cloud archive, printing what the SDK answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateExample {
    /**
     * Written by every callback that ends a step and cleared by await(); static so the anonymous
     * listeners can reach it.
     */
    private static boolean done;

    /**
     * Polls the condition at most 500 times, idling the main looper and sleeping 10 ms between
     * polls, so it waits about 5 s at most. Idling lets posted callbacks run, and the sleep gives
     * work outside the looper time to progress. A timeout returns silently, and the caller goes on
     * with whatever state exists.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Clearing done after the wait keeps the next step's wait from returning at once on the
     * previous step's flag.
     */
    private static void await() throws Exception {
        await(() -> done);
        done = false;
    }

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.addGame("example-game");
        server.addAccount("st-ex", "u-ex", "player");
        // Set before the first SDK call below, under the property name that carries the server's
        // address.
        System.setProperty("cn.m4399.operate.server", server.address());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("SDK version " + OperateCenter.getVersion());
        OperateCenter center = OperateCenter.getInstance();
        // The game key is the one registered on the server a few lines above.
        center.setConfig(new OperateConfig.Builder(activity).setGameKey("example-game").build());
        center.init(activity, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                System.out.println("onInitFinished: logged in " + logged + ", " + user);
                done = true;
            }
        });
        await();

        // Login: the SDK opens its login page; the page's part is the player signing in there.
        center.login(activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean action, int state, User user) {
                System.out.println("onLoginFinished: " + action + " " + state + " " + user);
                done = true;
            }
        });
        // login opens its page through startActivity, and Robolectric only records the intent, so
        // the wait ends once an intent is queued.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent loginPage = shadowOf(activity).getNextStartedActivity();
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class, loginPage).setup().get();
        WebView web = page.findViewById(ResUtils.id("m4399_ope_id_webview"))
                .findViewById(ResUtils.id("m4399_native_webview"));
        // Hands the page's web view client the callback URL carrying a code from the server's
        // signIn for "player", as the page would see after a successful sign-in. The wait that
        // follows ends when onLoginFinished sets done.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://m.openapi.example/openapi/oauth-callback.html?code=" + server.login.signIn("player"));
        await();

        // Recharge: the player confirms the channel, then leaves the pay page without paying.
        center.recharge(activity, 6, "example-order", "Gold", new OperateCenter.OnRechargeFinishedListener() {
            @Override
            public void onRechargeFinished(boolean success, int state, String message) {
                System.out.println("onRechargeFinished: " + success + " " + state + " " + message);
                done = true;
            }
        });
        // Recharge either starts the pay activity or answers through its listener without one, so
        // the wait ends on either.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null || done);
        // Only when no callback arrived is there a pay page to walk through.
        if (!done) {
            final RechargeActivity pay = Robolectric.buildActivity(RechargeActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            // The confirm button takes no tap within 2 s of the device's start.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Keeps the dialog shown before the tap, so the wait below can tell when confirm has
            // opened a new one.
            final Dialog before = ShadowDialog.getLatestDialog();
            pay.findViewById(ResUtils.id("m4399_pay_tv_confirm")).performClick();
            await(() -> ShadowDialog.getLatestDialog() != before);
            // Backing out of the dialog that confirm opened is the player leaving without paying.
            ShadowDialog.getLatestDialog().onBackPressed();
            // Waits until the pay activity has moved to its status fragment, so the back press
            // below leaves that page and should end the recharge.
            await(() -> pay.currentFragment() instanceof PayStatusFragment);
            pay.onBackPressed();
        }
        await();

        // Cloud archive: inited with the game's key, it hands on the user's archive, which is saved.
        CloudArchive.init(server.archives.publicKey("example-game"), new CloudArchive.InitListener() {
            @Override
            public void onSuccess() {
                System.out.println("cloud archive inited");
            }

            @Override
            public void onFailure(int code, String msg) {
                System.out.println("cloud archive init failed: " + code + " " + msg);
                done = true;
            }

            @Override
            public void onUserChanged(CloudArchive oldInstance, CloudArchive newInstance) {
                newInstance.save(new Archive(1, "Level 1", "{\"hp\":10}"), new CloudArchive.SaveListener() {
                    @Override
                    public void onSuccess() {
                        System.out.println("cloud save: ok");
                        done = true;
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        System.out.println("cloud save failed: " + code + " " + msg);
                        done = true;
                    }
                });
            }
        });
        await();
        // Stopped only after the last wait.
        server.stop();
    }
}
