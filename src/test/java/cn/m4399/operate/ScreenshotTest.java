/*
 * Checks the screenshot banner from start to finish under Robolectric, against a local
 * PlatformServer that runs for the whole class. The Media provider answers each media-store query
 * with one row whose path the test sets. imageAdded then signals a change on the external images
 * URI, so the SDK's watcher runs that query. The test follows a screenshot from banner to offer
 * dialog to the started share activity. It then closes the offer three times, which brings up the
 * never-disturb link, and clicking that link stops any further banners.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.server.PlatformServer;
import cn.m4399.operate.support.ResUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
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

    /** The media store's images: one, added now, at the path a test gives. */
    public static class Media extends ContentProvider {
        /**
         * Written by imageAdded and read by query. It holds one path, so each change notification
         * reports only the latest image.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The row is built for whatever columns the caller asks for, in that order: the path
            // goes first and the current time in seconds second. MatrixCursor.addRow throws
            // IllegalArgumentException unless exactly two columns were requested.
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[]{path, System.currentTimeMillis() / 1000});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Returns the latest popup the application has shown, which may be an older one. A null result
     * means no popup was ever shown, and getting the same object back means no new banner
     * appeared.
     */
    private static PopupWindow imageAdded(Activity activity, String path) {
        Media.path = path;
        activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Idling runs the content observers, and any banner they post, before the popup is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void screenshotOffersToShareTheGame() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // Clears the static watcher on PanelLauncher, so the share session does not start with one
        // left over from an earlier test.
        PanelLauncher.screenshotWatcher = null;
        server.addGame("g-shot");
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FabShareSession.start(server, game, "g-shot", "u-shot");

        // Another picture is no screenshot.
        assertEquals(null, imageAdded(game, "/sdcard/DCIM/photo.jpg"));
        PopupWindow banner = imageAdded(game, "/sdcard/Pictures/Screenshots/shot.png");
        assertNotNull(banner);
        banner.getContentView().performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof ScreenshotShareDialog && offer.isShowing());

        // Sharing fetches the share channels and opens the share sheet.
        offer.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns. The first intent found is
        // therefore kept in the one-element array, which the anonymous class can still write, so
        // later polls cannot replace it with null.
        FabShareSession.idleUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (started[0] == null) {
                    started[0] = shadowOf(game).getNextStartedActivity();
                }
                return started[0] != null;
            }
        });
        assertEquals(OperateActivity.class.getName(), started[0].getComponent().getClassName());

        // The player closes the offer three times: the banner then offers "Don't show again", which ends the banners.
        for (int i = 0; i < 3; i++) {
            // Each round reports the same path. The never-disturb link stays hidden on each of
            // these three banners, and the round closes the offer with its negative button.
            banner = imageAdded(game, "/sdcard/Pictures/Screenshots/shot2.png");
            assertEquals(android.view.View.INVISIBLE, banner.getContentView()
                    .findViewById(ResUtils.id("m4399_ope_id_tv_never_disturb")).getVisibility());
            banner.getContentView().performClick();
            // Each offer shows its own screenshot.
            ImageView shot = ShadowDialog.getLatestDialog().findViewById(ResUtils.id("m4399_ope_id_iv_screenshot"));
            // The bitmap's source path shows that the dialog decoded the file named in the media
            // row.
            assertEquals("/sdcard/Pictures/Screenshots/shot2.png",
                    shadowOf(((BitmapDrawable) shot.getDrawable()).getBitmap()).getCreatedFromPath());
            ShadowDialog.getLatestDialog().findViewById(ResUtils.id("m4399_id_tv_negative")).performClick();
        }
        // After three offers were closed, the fourth banner shows the never-disturb link.
        banner = imageAdded(game, "/sdcard/Pictures/Screenshots/shot2.png");
        assertEquals(android.view.View.VISIBLE, banner.getContentView()
                .findViewById(ResUtils.id("m4399_ope_id_tv_never_disturb")).getVisibility());
        banner.getContentView().findViewById(ResUtils.id("m4399_ope_id_tv_never_disturb")).performClick();
        // assertSame holds only if shot3.png created no popup at all.
        assertSame(banner, imageAdded(game, "/sdcard/Pictures/Screenshots/shot3.png"));
    }
}
