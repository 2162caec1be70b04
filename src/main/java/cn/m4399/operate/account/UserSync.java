/*
 * Syncs a game user record with the server and offers that sync in a dialog. syncUser sends the
 * user's state and device info tied to the uid, and passes the parsed UserModel to the callback.
 * SyncUserDialog shows the title, content, account and nickname from syncUiModel. Its left button
 * is handled by SyncUserClickListener, while the close icon asks for confirmation; confirming
 * reports success with the user already held in oauthModel.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

class UserSync {
  private static final String SYNC_USER_URL =
      "https://m.sdk-api.example/openapiv2/oauth-syncGameUser.html";

  /**
   * The request runs through HttpClient.request, and the caller's callback receives the parsed
   * UserModel or the failure.
   */
  static void syncUser(final UserModel sourceUser, Callback<UserModel> callback) {
    Map<String, String> query = new HashMap<>();
    query.put("state", sourceUser.state);
    query.put("device", SdkSession.getInstance().getInfoWithUid(sourceUser.uid));

    HttpClient.create()
        .url(SYNC_USER_URL)
        .params(query)
        .request(UserModel.class, callback);
  }

  void showSyncDialog(
      Activity activity, OauthModel oauthModel, Callback<UserModel> resultCallback) {
    new SyncUserDialog(activity, oauthModel, resultCallback).show();
  }

  static class SyncUserDialog extends ActionDialog {
    private final OauthModel oauthModel;
    private final Callback<UserModel> resultCallback;

    SyncUserDialog(
        Activity activity, OauthModel oauthModel, Callback<UserModel> resultCallback) {
      super(
          activity,
          new AbsDialog.Options()
              .layout(ResUtils.layout("m4399_ope_sync_user_dialog"))
              .leftButton(Html.fromHtml(oauthModel.syncUiModel.okButtonText),
                  new SyncUserClickListener(oauthModel, resultCallback)));
      // Touching outside does not close the dialog, so the user leaves through the left button or
      // through close and confirm.
      setCanceledOnTouchOutside(false);

      this.oauthModel = oauthModel;
      this.resultCallback = resultCallback;

      // The owner activity is set so showCancelConfirm can build its confirm dialog from
      // getOwnerActivity.
      setOwnerActivity(activity);
    }

    private void showCancelConfirm() {
      new ConfirmDialog(
          getOwnerActivity(),
          new AbsDialog.Options()
              .leftButton(ResUtils.string("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Cancel closes only the confirm dialog and leaves the sync dialog open.
                  dialog.dismiss();
                }
              })
              .rightButton(ResUtils.string("m4399_ope_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // The confirm dialog closes first, then the sync dialog, and only then does the
                  // callback get OK with oauthModel.userModel.
                  dialog.dismiss();

                  dismiss();

                  resultCallback.onResult(
                      new AlResult<>(AlResult.OK, oauthModel.userModel));
                }
              })
              .message(ResUtils.string("m4399_ope_account_sync_user_tip")))
          .show();
    }

    @Override
    protected void initView() {
      OauthModel.SyncUiModel model = oauthModel.syncUiModel;

      ((AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_title")))
          .setContent(model.title, ResUtils.color("m4399_ope_color_333333"), 6, 16);
      ((AlignTextView) findViewById(ResUtils.id("m4399_ope_id_atv_content")))
          .setContent(model.content, ResUtils.color("m4399_ope_color_666666"), 3, 14);

      // The account and nickname go through Html.fromHtml, so any markup in them is rendered
      // rather than shown as text.
      setText(ResUtils.id("m4399_ope_id_tv_account"), Html.fromHtml(model.account));
      setText(ResUtils.id("m4399_ope_id_tv_nick"), Html.fromHtml(model.nickname));

      setOnClick(
          ResUtils.id("m4399_ope_id_iv_close"),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showCancelConfirm();
            }
          });
    }
  }
}
