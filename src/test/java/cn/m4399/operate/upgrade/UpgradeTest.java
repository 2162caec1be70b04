package cn.m4399.operate.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.InitGlobalCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.User;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.server.UpgradeHandlers;
import cn.m4399.operate.support.ResUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's upgrade (check, download, install) through OperateCenter and SingleGame, against the
 * platform's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private static PlatformServer server;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        System.setProperty("cn.m4399.operate.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Records what an upgrade job tells the game. */
    static class Progress<T> implements UpgradeProgress<T> {
        final List<long[]> steps = new ArrayList<>();
        int code = Integer.MIN_VALUE;
        String message;
        T result;

        @Override
        public void onFinished(int code, String message, T result) {
            this.code = code;
            this.message = message;
            this.result = result;
        }

        @Override
        public void onProgress(long current, long total) {
            steps.add(new long[]{current, total});
        }

        Progress<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && code == Integer.MIN_VALUE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", code != Integer.MIN_VALUE);
            return this;
        }
    }

    /** Inits the SDK for a game with a new version, or one of which {@code off} turns a switch on. */
    private void init(String key, boolean off) throws InterruptedException {
        PlatformServer.Game game = server.addGame(key);
        game.upgradeAvailable = !off;
        game.upgradeCustomizedDisabled = off && key.equals("g-off");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey(key).build());
        final boolean[] done = {false};
        OperateCenter.getInstance().init(activity, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    private UpgradeInfo check() throws InterruptedException {
        Progress<UpgradeInfo> check = new Progress<>();
        OperateCenter.getInstance().doCheck(activity, check);
        return check.await().result;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void newVersionIsCheckedDownloadedWithProgressAndInstalled() throws Exception {
        init("g-upd", false);
        Progress<UpgradeInfo> check = new Progress<>();
        OperateCenter.getInstance().doCheck(activity, check);
        UpgradeInfo info = check.await().result;
        assertEquals(200, check.code);
        assertTrue(info.needUpgrade());
        assertEquals("2.0", info.getVersion());
        assertTrue(server.requests.contains("/openapiv2/conf.html upgrade g-upd"));

        Progress<Void> download = new Progress<>();
        OperateCenter.getInstance().doDownload(info, download);
        download.await();
        byte[] served = UpgradeHandlers.file("g-upd.apk");
        assertEquals(DownloadTask.STATUS_SUCCESSFUL, download.code);
        assertArrayEquals(served, Files.readAllBytes(new File(download.message).toPath()));
        assertTrue(download.steps.size() > 1);
        long[] last = download.steps.get(download.steps.size() - 1);
        assertEquals(served.length, last[0]);
        assertEquals(served.length, last[1]);
        // Downloaded already: the next download ends at once.
        Progress<Void> again = new Progress<>();
        SingleGame.doDownload(info, again);
        assertEquals(DownloadTask.STATUS_SUCCESSFUL, again.code);

        Progress<Void> install = new Progress<>();
        SingleGame.doInstall(info, install);
        assertEquals(DownloadTask.STATUS_SUCCESSFUL, install.code);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installer reads the file through the SDK's FileProvider.
        assertEquals(activity.getPackageName() + ".operate.FileProvider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/download/g-upd.apk"));
    }

    @Test
    public void checkAnswersNoNewVersionAndNetworkFailures() throws Exception {
        init("g-none", true);
        Progress<UpgradeInfo> check = new Progress<>();
        SingleGame.doCheck(activity, check);
        check.await();
        assertEquals(10501, check.code);
        assertFalse(check.result.needUpgrade());

        System.setProperty("cn.m4399.operate.server", "http://127.0.0.1:1");
        try {
            check = new Progress<>();
            SingleGame.doCheck(activity, check);
            check.await();
        } finally {
            System.setProperty("cn.m4399.operate.server", server.address());
        }
        assertEquals(-1, check.code);
        assertNull(check.result);
    }

    @Test
    public void customizedCheckTurnedOffAnswers199WithoutAsking() throws Exception {
        init("g-off", true);
        server.requests.clear();
        Progress<UpgradeInfo> check = new Progress<>();
        OperateCenter.getInstance().doCheck(activity, check);
        assertEquals(199, check.code);
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_upd_check_error_customized_disabled")),
                check.message);
        assertEquals(199, check.result.getCode());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void failedDownloadsAreReportedAndLeaveNothingToInstall() throws Exception {
        init("g-cut", false);
        UpgradeInfo info = check();
        server.upgrades.cut.add("g-cut.apk");
        Progress<Void> first = new Progress<>();
        Progress<Void> second = new Progress<>();
        OperateCenter.getInstance().doDownload(info, first);
        OperateCenter.getInstance().doDownload(info, second);
        assertEquals(DownloadTask.STATUS_RUNNING, second.await().code);
        assertEquals(DownloadTask.STATUS_FAILED, first.await().code);
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_upd_download_failed")), first.message);

        server.upgrades.cut.clear();
        server.upgrades.missing.add("g-cut.apk");
        Progress<Void> again = new Progress<>();
        OperateCenter.getInstance().doDownload(info, again);
        assertEquals(DownloadTask.STATUS_FAILED, again.await().code);

        Progress<Void> install = new Progress<>();
        OperateCenter.getInstance().doInstall(info, install);
        assertEquals(DownloadTask.STATUS_FAILED, install.code);
        assertEquals(ResUtils.getString(ResUtils.string("m4399_ope_upd_install_no_file")), install.message);
        assertNull(nextStarted());
    }
}
