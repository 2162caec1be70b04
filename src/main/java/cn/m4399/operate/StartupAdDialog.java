package cn.m4399.operate;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * The startup ad: the first ad's cached image (a GIF in its file, a PNG in memory); a tap opens the
 * ad's page. It shows no page of its own, so the blank URL and style it is given are not used.
 */
class StartupAdDialog extends AbsDialog {
    private final Activity activity;

    StartupAdDialog(Activity activity, String url, int style, Builder builder) {
        super(activity, builder);
        this.activity = activity;
    }

    @Override
    protected void initViews() {
        // adList must hold at least one ad; only the first is shown.
        final StartupAdManager.AdResponse.AdItem ad = StartupAdManager.adList.get(0);
        ImageView image = findViewById(ResUtils.id("m4399_ope_id_iv_startup_ad"));
        byte[] png = StartupAdManager.imageCache.getPng(ad.localPath);
        // Cached PNG bytes come first; without them the file at localPath is decoded.
        image.setImageBitmap(png != null ? BitmapFactory.decodeByteArray(png, 0, png.length)
                : BitmapFactory.decodeFile(ad.localPath));
        image.setContentDescription(ad.title);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad's page, titled with the ad's title, opens before this dialog closes.
                new HtmlFullScreenDialog(activity, ad.url, new AbsDialog.Builder().title(ad.title)).show();
                dismiss();
            }
        });
        setOnClick(ResUtils.id("m4399_ope_id_base_dialog_iv_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
