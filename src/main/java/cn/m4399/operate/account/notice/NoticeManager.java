/*
 * A singleton that shows the startup notice once, guarded by a flag in Prefs that starts true. The
 * flag is cleared before the notice is fetched, and startup ads are fetched at the same point.
 * After a notice dialog closes, or when the fetch fails with code 10605, CouponManager starts.
 * setNoticeEnabled turns the gate back on.
 */
package cn.m4399.operate.account.notice;

import android.content.DialogInterface;
import android.widget.CheckBox;

import cn.m4399.operate.Prefs;
import cn.m4399.operate.StartupAdManager;
import cn.m4399.operate.coupon.CouponManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;

public class NoticeManager {
  private static final String KEY_NOTICE_ENABLE = "key_notice_enable";

  private static final NoticeManager INSTANCE = new NoticeManager();

  private NoticeManager() {
  }

  public static NoticeManager getInstance() {
    return INSTANCE;
  }

  private boolean isNoticeEnabled() {
    // The default of true lets the first call show the notice when the key has never been written.
    return Prefs.getBoolean(KEY_NOTICE_ENABLE, true);
  }

  public void showNoticeIfNeeded() {
    if (!isNoticeEnabled()) {
      return;
    }

    // The flag is cleared before fetching, so later calls do nothing, even if this fetch fails,
    // until setNoticeEnabled(true) runs.
    setNoticeEnabled(false);

    // Ads are fetched whether or not a notice turns up.
    StartupAdManager.fetchAds();

    NoticeApi.fetchNotice(new Callback<NoticeApi.NoticeInfo>() {
      @Override
      public void onResult(AlResult<NoticeApi.NoticeInfo> result) {
        if (result.success()) {
          final NoticeApi.NoticeInfo info = result.data();
          NoticeDialog dialog = new NoticeDialog(info.title, info.content);
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissed) {
              // "Don't show again" checked: tell the server to stop this notice
              if (((CheckBox) ((NoticeDialog) dismissed).findViewById(ResUtils.id("m4399_ope_id_cb_select_not_tip"))).isChecked()) {
                // Runs on a background thread, so the dismissal itself does not wait for the
                // server.
                NoticeApi.closeNotice(info.id);
              }

              // Coupons start after every dismissal, checkbox or not.
              new CouponManager().start();
            }
          });
          dialog.show();
        } else if (result.code() == 10605) {
          // Code 10605 also starts coupons; any other failure starts neither a dialog nor coupons.
          new CouponManager().start();
        }
      }
    });
  }

  public void setNoticeEnabled(boolean enabled) {
    Prefs.put(KEY_NOTICE_ENABLE, enabled);
  }
}
