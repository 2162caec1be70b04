package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.m4399.operate.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the game's part: starts the platform's stand-in, sets a config and inits the SDK, printing
 * what the SDK answers.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateExample {
    private static boolean done;

    private static void await() throws InterruptedException {
        for (int i = 0; i < 500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        done = false;
    }

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.addGame("example-game");
        System.setProperty("cn.m4399.operate.server", server.address());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("SDK version " + OperateCenter.getVersion());
        OperateCenter center = OperateCenter.getInstance();
        center.setConfig(new OperateConfig.Builder(activity).setGameKey("example-game").build());
        center.init(activity, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                System.out.println("onInitFinished: logged in " + logged + ", " + user);
                done = true;
            }
        });
        await();
        server.stop();
    }
}
