/*
 * Tests the share sheet that OperateCenter.share opens in OperateActivity, with channel lists that
 * come from a local PlatformServer. Each test calls FabShareSession.start with the server, the
 * game activity, a game key and a uid before sharing. share then polls for the started intent and
 * builds the activity from it, and the tests tap the sheet's two grids by position. Activities
 * added to the package manager partway through a test decide which share targets count as
 * installed.
 */
package cn.m4399.operate.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.FabShareSession;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Shared by both tests. Per-game channel lists set on fabShare stay until a test overwrites
     * them.
     */
    private static PlatformServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlatformServer.start();
        System.setProperty("cn.m4399.operate.server", server.address());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** FileProvider keeps its roots (this test's files dir) for the process: later tests get theirs. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        // The field is private and static, so it is opened with setAccessible and read with a null
        // receiver. Clearing the map in place leaves the field itself untouched.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The share sheet that OperateCenter.share opens over the game. */
    private static OperateActivity share(final Activity game) throws Exception {
        // The sheet is not shown at once: the SDK starts an activity that share has to find.
        OperateCenter.getInstance().share(game);
        final Intent[] started = new Intent[1];
        FabShareSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first intent found is kept. Later polls do not call getNextStartedActivity
                // again, because each call takes one more intent from the queue.
                if (started[0] == null) {
                    started[0] = shadowOf(game).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        return Robolectric.buildActivity(OperateActivity.class, started[0]).setup().get();
    }

    @Test
    public void shareShowsTheServersChannelsAndSharesThroughTheGameBox() throws Exception {
        server.addGame("g-share");
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FabShareSession.start(server, game, "g-share", "u-share");

        OperateActivity host = share(game);
        TextView title = host.findViewById(ResUtils.id("m4399_ope_id_tv_share_title"));
        // The title carries the game key.
        assertEquals("Share g-share with friends", title.getText().toString());
        GridView internal = host.findViewById(ResUtils.id("m4399_ope_id_gv_share_internal"));
        GridView external = host.findViewById(ResUtils.id("m4399_ope_id_gv_share_external"));
        // The detail channels, in the model's order.
        assertEquals(3, internal.getAdapter().getCount());
        assertEquals(5, external.getAdapter().getCount());
        assertEquals("qq", ((ShareModel.ItemEntity) external.getAdapter().getItem(1)).func);

        // Without the game box the user is asked to get it.
        Dialog before = ShadowDialog.getLatestDialog();
        // The grid is clicked with a null view, by position and id. With no share target
        // installed, a dialog other than the earlier one appears.
        external.performItemClick(null, 1, 1);
        assertNotSame(before, ShadowDialog.getLatestDialog());

        // With a game box that shares, but no QQ: the server's hint.
        ShadowPackageManager pm = shadowOf(host.getPackageManager());
        // Registers an activity that answers the share action, which makes the game box count as
        // installed.
        ComponentName box = new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Share");
        pm.addActivityIfNotPresent(box);
        pm.addIntentFilterForActivity(box, new IntentFilter("com.m4399.gamecenter.action.SHARE"));
        external.performItemClick(null, 1, 1);
        assertEquals("QQ is not installed", ShadowToast.getTextOfLatestToast());

        // With WeChat the game card goes to the game box, for the logged-in user.
        pm.addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.Main"));
        // Position 3 of the external grid is the channel whose intent is checked below.
        external.performItemClick(null, 3, 3);
        Intent share = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("wxhy", share.getStringExtra("to_channel"));
        assertEquals("game", share.getStringExtra("content_type"));
        assertEquals("u-share", share.getStringExtra("uid"));
        // The client id is the game key prefixed with "client-".
        assertEquals("client-g-share", share.getStringExtra("client_id"));
        assertTrue(share.getStringExtra("shareData").contains("g-share"));

        // "make" fetches the share picture; the picture channels then share it as an image file.
        external.performItemClick(null, 0, 0);
        final GridView grid = external;
        FabShareSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the picture is fetched, the external grid holds three picture channels.
                return grid.getAdapter().getCount() == 3;
            }
        });
        // Position 2 of the new grid shares the picture as an image.
        external.performItemClick(null, 2, 2);
        Intent image = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("wxhy", image.getStringExtra("to_channel"));
        assertEquals("image", image.getStringExtra("content_type"));
        assertTrue(image.getStringExtra("image_uri"),
                image.getStringExtra("image_uri").startsWith("content://cn.m4399.operate.operate.FileProvider/"));

        // "save" puts the picture in the gallery once storage may be written.
        shadowOf(host.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Position 0 of the picture grid is "save".
        external.performItemClick(null, 0, 0);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGameWithPictureChannelsOnlyGetsThePictureAndOneWithNoneAnEmptySheet() throws Exception {
        server.addGame("g-pics");
        // This game gets only the "pic" channel.
        server.fabShare.shareChannels.put("g-pics", java.util.Arrays.asList("pic"));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FabShareSession.start(server, game, "g-pics", "u-pics");

        // The picture channels, and the picture fetched at once.
        final OperateActivity host = share(game);
        assertEquals(1, ((GridView) host.findViewById(ResUtils.id("m4399_ope_id_gv_share_internal"))).getAdapter().getCount());
        // The picture channels alone: one internal and three external.
        assertEquals(3, ((GridView) host.findViewById(ResUtils.id("m4399_ope_id_gv_share_external"))).getAdapter().getCount());
        // A 300 ms idle first runs any delayed main-looper work, then the poll waits for the
        // placeholder.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        FabShareSession.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The placeholder is gone once the picture is fetched.
                return host.findViewById(ResUtils.id("m4399_ope_id_ll_placeholder")).getVisibility() == View.GONE;
            }
        });

        // No channel: the sheet has none, nor their dividers.
        server.fabShare.shareChannels.put("g-pics", java.util.Collections.<String>emptyList());
        OperateActivity empty = share(game);
        assertEquals(0, ((GridView) empty.findViewById(ResUtils.id("m4399_ope_id_gv_share_internal"))).getAdapter().getCount());
        assertEquals(0, ((GridView) empty.findViewById(ResUtils.id("m4399_ope_id_gv_share_external"))).getAdapter().getCount());
        // Both dividers are hidden when their grids are empty.
        assertEquals(View.GONE, empty.findViewById(ResUtils.id("m4399_ope_id_share_internal_line")).getVisibility());
        assertEquals(View.GONE, empty.findViewById(ResUtils.id("m4399_ope_id_share_external_line")).getVisibility());
    }
}
