/*
 * Exercises CloudArchive's static init and its per-user instances against a PlatformServer that is
 * started once for the class, whose address reaches the SDK through a system property. Each test
 * re-inits OperateCenter, then logs a user in by putting a UserModel into SdkSession. Every
 * listener callback is recorded as a string in the shared calls list, and await pumps the main
 * looper until the expected count arrives. Once an init succeeds, CloudArchive stays inited for
 * later tests, so initCloud inits only when needed. The name-ascending method order lets test a
 * run while nothing is inited yet.
 */
package cn.m4399.operate.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.m4399.operate.Archive;
import cn.m4399.operate.CloudArchive;
import cn.m4399.operate.InitGlobalCallback;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud archive through CloudArchive's public calls, against the platform's stand-in. The archive
 * api is shared by the process and inits once, so the test before init runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudArchiveTest {
    /**
     * Game key that is registered on the server, set in each test's config, and used to fetch the
     * public key for init.
     */
    private static final String GAME = "g-cloud";
    private static PlatformServer server;
    /**
     * Static and shared by every listener, and cleared in setUp; assertions read entries by index,
     * so the order in which callbacks arrive matters.
     */
    private static final List<String> calls = new ArrayList<>();
    /**
     * Filled in old/new pairs by onUserChanged and never cleared by setUp, so test d clears it
     * just before its own user switch.
     */
    private static final List<CloudArchive> changes = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        // Set before any init, so the SDK's requests in every test go to this server's address.
        System.setProperty("cn.m4399.operate.server", server.address());
        server.addGame(GAME);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        calls.clear();
        // setup() takes the activity through its lifecycle so it can host the SDK's init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(activity).setGameKey(GAME).build());
        OperateCenter.getInstance().init(activity, new InitGlobalCallback() {
            @Override
            public void onInitFinished(boolean logged, User user) {
                calls.add("center");
            }
        });
        // Waits for the single "center" callback, then clears the list so each test's own entries
        // start at index 0.
        await(1);
        calls.clear();
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, which is about five
     * seconds, and stops early once n entries exist; the exact-size assertion catches both missing
     * and extra callbacks and prints the list when it fails.
     */
    private static void await(int n) throws InterruptedException {
        for (int i = 0; i < 500 && calls.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(calls.toString(), n, calls.size());
    }

    private static String text(String name) {
        // Resolves a string resource by name, so expectations follow the SDK's own message texts.
        return ResUtils.string(ResUtils.stringId(name));
    }

    /**
     * Registers the account on the server and installs it as the session's user; the sleep and
     * idle let the session's change notifications, including onUserChanged, run before returning,
     * which test d relies on when it checks changes without awaiting.
     */
    private static void login(String state, String uid) throws InterruptedException {
        server.addAccount(state, uid, "player " + uid);
        UserModel user = new UserModel();
        user.uid = uid;
        user.state = state;
        SdkSession.getInstance().setUser(user);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A single static listener is shared by all tests: init results go to calls, and user changes
     * go to changes as two entries.
     */
    private static final CloudArchive.InitListener initListener = new CloudArchive.InitListener() {
        @Override
        public void onSuccess() {
            calls.add("init ok");
        }

        @Override
        public void onFailure(int code, String msg) {
            calls.add("init " + code + " " + msg);
        }

        @Override
        public void onUserChanged(CloudArchive oldInstance, CloudArchive newInstance) {
            changes.add(oldInstance);
            changes.add(newInstance);
        }
    };

    private static void initCloud() throws InterruptedException {
        // Inits only when nothing is inited yet, so tests after a reuse the init done there; the
        // "init ok" entry is removed so the caller's indices stay at 0.
        if (!CloudArchive.isInited()) {
            CloudArchive.init(server.archives.publicKey(GAME), initListener);
            await(1);
            assertEquals("init ok", calls.remove(0));
        }
    }

    /**
     * saved, got and listed each return a fresh listener; each formats success its own way, and
     * all of them format failure as "code message".
     */
    private static CloudArchive.SaveListener saved() {
        return new CloudArchive.SaveListener() {
            @Override
            public void onSuccess() {
                calls.add("saved");
            }

            @Override
            public void onFailure(int code, String msg) {
                calls.add(code + " " + msg);
            }
        };
    }

    private static CloudArchive.GetListener got() {
        return new CloudArchive.GetListener() {
            @Override
            public void onSuccess(Archive archive) {
                // For example, Archive(1, "Level 3", "{\"hp\":10}") is recorded as 1 Level 3
                // {"hp":10}.
                calls.add(archive.index + " " + archive.title + " " + archive.data);
            }

            @Override
            public void onFailure(int code, String msg) {
                calls.add(code + " " + msg);
            }
        };
    }

    private static CloudArchive.ListListener listed() {
        return new CloudArchive.ListListener() {
            @Override
            public void onSuccess(List<Archive> archives) {
                // Archives at index 1 "Start" and index 2 "Boss" give "list 1:Start 2:Boss", and
                // an empty list gives just "list".
                StringBuilder sb = new StringBuilder("list");
                for (Archive a : archives) {
                    sb.append(' ').append(a.index).append(':').append(a.title);
                }
                calls.add(sb.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                calls.add(code + " " + msg);
            }
        };
    }

    @Test
    public void a_beforeInitCallsFailAndBadKeysAreRefused() throws Exception {
        assertFalse(CloudArchive.isInited());
        // getCloudArchive already returns an instance before init; the refusal arrives through the
        // listener with code 5.
        CloudArchive.getCloudArchive().list(listed());
        await(1);
        assertEquals("5 " + text("m4399_cloud_archive_not_inited"), calls.get(0));

        // Each failed init adds to calls without a clear, so the results land at indices 1 and 2.
        CloudArchive.init("", initListener);
        await(2);
        assertEquals("init 5 " + text("m4399_cloud_archive_public_key_cannot_be_empty"), calls.get(1));
        CloudArchive.init("not-a-key", initListener);
        await(3);
        // Only the code prefix is checked for the malformed key, not the message.
        assertTrue(calls.get(2), calls.get(2).startsWith("init 5 "));
        assertFalse(CloudArchive.isInited());

        // A failed init can be retried; a second successful one is refused.
        calls.clear();
        initCloud();
        CloudArchive.init(server.archives.publicKey(GAME), initListener);
        await(1);
        assertEquals("init 5 " + text("m4399_cloud_archive_already_init"), calls.get(0));
        assertTrue(CloudArchive.isInited());
    }

    @Test
    public void b_saveThenGetReturnsTheArchive() throws Exception {
        // A user is logged in before the archive is used; test a had none.
        login("st-save", "u-save");
        initCloud();
        CloudArchive archive = CloudArchive.getCloudArchive();
        archive.save(new Archive(1, "Level 3", "{\"hp\":10}"), saved());
        await(1);
        assertEquals("saved", calls.get(0));
        archive.get(1, got());
        await(2);
        assertEquals("1 Level 3 {\"hp\":10}", calls.get(1));
    }

    @Test
    public void c_listGivesTheUsersArchivesOnly() throws Exception {
        login("st-list", "u-list");
        initCloud();
        CloudArchive archive = CloudArchive.getCloudArchive();
        // Saved out of order, 2 then 1, while the listing is expected in ascending index order.
        archive.save(new Archive(2, "Boss", "b"), saved());
        archive.save(new Archive(1, "Start", "s"), saved());
        // Both saves are acknowledged before listing, so the list sees both.
        await(2);
        archive.list(listed());
        await(3);
        assertEquals("list 1:Start 2:Boss", calls.get(2));

        login("st-other", "u-other");
        // The instance is fetched again after the switch; the new user sees none of u-list's
        // archives.
        CloudArchive.getCloudArchive().list(listed());
        await(4);
        assertEquals("list", calls.get(3));
    }

    @Test
    public void d_userChangeHandsOnANewInstanceAndTheOldKeepsItsUser() throws Exception {
        login("st-old", "u-old");
        initCloud();
        CloudArchive old = CloudArchive.getCloudArchive();
        // Earlier tests' logins may already have appended pairs here.
        changes.clear();
        login("st-new", "u-new");
        assertEquals(2, changes.size());
        assertSame(old, changes.get(0));
        CloudArchive current = CloudArchive.getCloudArchive();
        assertSame(current, changes.get(1));
        assertNotSame(old, current);

        // The old instance still works for u-old: after its save, current lists nothing and old
        // lists "1:Old"; contains is used because the order of the two list callbacks is not
        // asserted.
        old.save(new Archive(1, "Old", "o"), saved());
        await(1);
        current.list(listed());
        old.list(listed());
        await(3);
        assertTrue(calls.contains("list"));
        assertTrue(calls.contains("list 1:Old"));

        // Logging out hands on no instance.
        SdkSession.getInstance().logout();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // The last entry is the new instance handed on by the logout, and it is null.
        assertNull(changes.get(changes.size() - 1));
    }

    @Test
    public void e_refusedCallsAndServerFailuresReachTheListener() throws Exception {
        login("st-err", "u-err");
        initCloud();
        CloudArchive archive = CloudArchive.getCloudArchive();
        // A null archive is refused with code 5 before any request is made.
        archive.save(null, saved());
        await(1);
        assertEquals("5 " + text("m4399_cloud_archive_archive_cannot_be_null"), calls.get(0));
        // The server has no archive 9: its failure comes with code 3.
        archive.get(9, got());
        await(2);
        assertEquals("3 no archive 9", calls.get(1));

        // Another game's replies are signed with its own key: the inited key refuses them.
        server.addGame("g-other");
        // Only the config's game key changes; the instance in hand and the inited public key stay
        // those of GAME.
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(
                Robolectric.buildActivity(Activity.class).get()).setGameKey("g-other").build());
        archive.list(listed());
        await(3);
        // Only the code is fixed here; the message is not checked.
        assertTrue(calls.get(2), calls.get(2).startsWith("5 "));
        calls.clear();

        SdkSession.getInstance().logout();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        // After logout, a freshly fetched instance refuses save with the not-logged-in message.
        CloudArchive.getCloudArchive().save(new Archive(1, "t", "d"), saved());
        await(1);
        assertEquals("5 " + text("m4399_cloud_archive_not_logged_in"), calls.get(0));
    }
}
