/*
 * Builds an action dialog from its layout, a fixed width and two buttons, then shows the
 * screenshot decoded from the file at the given path. Cancel adds one to a close counter in the
 * preferences before closing; share closes the dialog and starts sharing with the same activity.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

/**
 * Offers to share the game after the user took a screenshot of it, showing the screenshot.
 */
class ScreenshotShareDialog extends ActionDialog {
    private final String path;

    ScreenshotShareDialog(final Activity activity, String path) {
        super(activity, new AbsDialog.Builder()
                .layout(ResUtils.layout("m4399_ope_screenshot_share_dialog"))
                .width(ResUtils.dimen("m4399_ope_dialog_width_304"))
                .negative(ResUtils.string("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                    // The counter is read and written back on each click; with nothing stored it
                    // reads 0, so the first close stores 1 and the third stores 3.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The player's closes count towards the banner's "never disturb".
                        Prefs.put("KEY_CLOSE_COUNTER", Prefs.getInt("KEY_CLOSE_COUNTER", 0) + 1);
                        dialog.dismiss();
                    }
                })
                .positive(ResUtils.string("m4399_ope_screenshot_share"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sharing gets the activity the dialog was built with, captured as a final
                        // constructor parameter.
                        OperateFacade.share(activity);
                    }
                }));
        this.path = path;
    }

    @Override
    protected void onCreateContent() {
        // decodeFile returns null when the file is missing or unreadable, and a null bitmap leaves
        // the image view empty.
        ImageView shot = (ImageView) findViewById(ResUtils.id("m4399_ope_id_iv_screenshot"));
        shot.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
