package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.NavigationBar;

/**
 * A page of the user center (such as the message center) over the game, with its title; it
 * closes with the other user center windows.
 */
public class UserCenterHtmlDialog extends BaseHtmlCloseDialog {
    private final String title;

    public UserCenterHtmlDialog(Activity activity, String title, String url) {
        super(activity, false, url, 0);
        this.title = title;
    }

    @Override
    protected void setupViews() {
        // The base views come first, because the navigation bar needs the container they hold.
        super.setupViews();
        new NavigationBar(findViewById(ResUtils.id("m4399_ope_id_ll_container")))
                .setTitle(title)
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow acts as the back key does.
                        onBackPressed();
                    }
                });
    }
}
