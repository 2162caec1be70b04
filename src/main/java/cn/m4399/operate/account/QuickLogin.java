/*
 * Runs one-key quick login from the support check through to a validated account. loginOneKey
 * fetches label entries first, and checkLoginSwitch first asks the server whether third-party
 * login is switched on; both then run the same initialization and device-support check.
 * showLoginPage shows the authorization page, built with the privacy text and two extra buttons.
 * On success it records the login type and trades the refresh token for an OauthModel through the
 * session, and may show a verification dialog and refresh again with captcha data. Each branch
 * written here ends by reporting to LoginManager.onUserValidated, and some failures also disable
 * quick login.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.AccountNotifier;
import cn.m4399.operate.AuthPageConfig;
import cn.m4399.operate.AuthResult;
import cn.m4399.operate.DialogItem;
import cn.m4399.operate.DialogRequestListener;
import cn.m4399.operate.EventTracker;
import cn.m4399.operate.Init;
import cn.m4399.operate.LabelModel;
import cn.m4399.operate.Prefs;
import cn.m4399.operate.QuickLoginStrategy;
import cn.m4399.operate.ResultListener;
import cn.m4399.operate.SpanText;
import cn.m4399.operate.StrategyParam;
import cn.m4399.operate.account.onekey.main.OneKeyLogin;
import cn.m4399.operate.account.onekey.main.QuickLoginLabels;
import cn.m4399.operate.account.verify.RetValue;
import cn.m4399.operate.account.verify.VerifyDialogLauncher;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class QuickLogin {
  public static final String REFRESH_TOKEN_URL =
      "https://m.sdk-api.example/openapiv2/oauth-getinfobyrefresh.html";
  private static final String LABEL_INDEX_URL =
      "https://m.sdk-api.example/openapiv2/label-index.html";

  /**
   * Code from the login page that makes showLoginPage disable quick login before it reports the
   * failure.
   */
  private static final int CODE_CANCELED = 102;
  /**
   * Reported when the switch request got code 200 but the switch is not on.
   */
  private static final int CODE_THIRD_LOGIN_CLOSED = 188;

  // Initializes one-key login, then asks whether this device supports it
  private void checkQuickLogin(final Callback<Void> callback) {
    // checkSupport runs inside the init callback whatever init code comes back; that code is only
    // logged, never checked.
    QuickLoginStrategy.create(
        new StrategyParam().locked(false).countryOn(AppConfig.get()),
        new Init().requester(SdkSession.getInstance().getLoginResult().config.quickLoginKey),
        new ResultListener() {
          @Override
          public void onResult(final long code, final String message) {
            Logger.printf("QuickLogin init: %s, %s", code, message);
            QuickLoginStrategy.checkSupport(
                new ResultListener() {
                  @Override
                  public void onResult(long count, String blacklist) {
                    Logger.print("QuickLogin canSupport?:" + count);
                    // Only a count of 0 counts as support; the count becomes the result code and
                    // the blacklist string the message, so a count of 3 gives a failed result with
                    // code 3.
                    callback.onResult(
                        new AlResult<>((int) count, count == 0, blacklist));
                  }
                });
          }
        });
  }

  /**
   * The label fetch must succeed before the support check runs. The final result is built from the
   * support-check result together with the fetched label entry.
   */
  void loginOneKey(final Callback<QuickLoginLabels.LabelEntry> callback) {
    OneKeyLogin.getInstance().getQuickLogin().fetchLabels(
        new Callback<QuickLoginLabels.LabelEntry>() {
          @Override
          public void onResult(final AlResult<QuickLoginLabels.LabelEntry> result) {
            if (result.success()) {
              checkQuickLogin(new Callback<Void>() {
                @Override
                public void onResult(AlResult<Void> ret) {
                  callback.onResult(new AlResult<>(ret, result.data()));
                }
              });
            } else {
              // A failed label fetch goes back unchanged, and the support check is skipped.
              callback.onResult(result);
            }
          }
        });
  }

  /**
   * Asks the label endpoint for the third-party login switch and runs checkQuickLogin only when
   * the switch is on.
   */
  void checkLoginSwitch(final Callback<Void> callback) {
    Map<String, String> params = new HashMap<>();
    params.put("state", SdkSession.getInstance().getUser().state);
    params.put("device", SdkSession.getInstance().getDeviceInfo());
    params.put("key", "sdk_third_login_swith");
    HttpClient.create()
        .url(LABEL_INDEX_URL)
        .params(params)
        .request(LabelModel.class, new Callback<LabelModel>() {
          @Override
          public void onResult(AlResult<LabelModel> result) {
            // optInt reads a missing func_switch as 0, so an absent field counts as off.
            boolean openable =
                result.success() && result.data().getData().optInt("func_switch") == 1;
            if (openable) {
              checkQuickLogin(callback);
            } else {
              // Code 200 means the server answered but the switch is off, so the server message is
              // passed on with CODE_THIRD_LOGIN_CLOSED; any other failure becomes AlResult.BAD.
              if (result.code() == 200) {
                callback.onResult(
                    new AlResult<Void>(CODE_THIRD_LOGIN_CLOSED, false, result.message()));
              } else {
                callback.onResult(AlResult.BAD);
              }
            }
          }
        });
  }

  void showLoginPage(
      final Activity activity,
      View.OnClickListener extraLeft,
      View.OnClickListener extraRight) {
    QuickLoginStrategy.login(
        activity,
        new AccountNotifier() {
          @Override
          public void onResult(long code, String message, final AuthResult result) {
            if (code == 0) {
              // The login type is stored before the token refresh, so it stays recorded even if
              // the refresh then fails.
              Prefs.put("key_login_type", "quick");
              refreshLogin(activity, result.getRefreshToken(), result.getUid());
            } else {
              if (code == CODE_CANCELED) {
                getLoginHandler().disableQuickLogin();
              }

              // 80200 maps to failure code 1 and every other nonzero code maps to 22; for example,
              // a cancel (102) first disables quick login and is then reported as 22.
              int loginWay = (code == 80200) ? 1 : 22;
              getLoginHandler().onUserValidated(
                  new AlResult<OauthModel>(loginWay, false, message));
            }
          }
        },
        new DialogRequestListener() {
          @Override
          public void onShowDialog(String host, List<DialogItem> items) {
            // Canceling this dialog reports a user-cancelled failure with code 18.
            Dialog dialog = new QuickLoginDialog(activity, host, items);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                getLoginHandler().onUserValidated(new AlResult<OauthModel>(
                    18, false,
                    ResUtils.string("m4399_ope_account_login_user_cancelled")));
              }
            });
            dialog.show();
          }
        },
        buildAuthPageConfig(extraLeft, extraRight));
  }

  // Builds the privacy text: the basic statement followed by one linked title per privacy entry
  private AuthPageConfig buildAuthPageConfig(
      View.OnClickListener extraLeft, View.OnClickListener extraRight) {
    QuickLoginLabels quickLoginLabels =
        OneKeyLogin.getInstance().getQuickLogin();
    JSONArray privacies = quickLoginLabels.getPrivacies();
    int length = privacies.length();

    // The privacy placeholders are numbered from 2, so entry i fills argument i+2 and matches
    // spans[i+1]; two entries append "《%2$s》、《%3$s》".
    StringBuilder mainSpan =
        new StringBuilder(ResUtils.getString(ResUtils.string("m4399_login_account_privacy_basic")));
    // One slot per entry plus slot 0, which holds the color span for the basic text; a null entry
    // leaves its slot null.
    SpanText.Span[] spans = new SpanText.Span[length + 1];

    spans[0] = new SpanText.ColorSpan(ResUtils.color("m4399_ope_color_666666"));

    // The conjunction text is added only when at least one privacy entry exists.
    if (length > 0) {
      mainSpan.append(ResUtils.getString(ResUtils.string("m4399_ope_quick_auth_and")));
    }
    for (int i = 0; i < length; i++) {
      JSONObject entry = privacies.optJSONObject(i);
      if (entry == null) {
        continue;
      }

      // The first title has no separator, and each later title is preceded by "、".
      if (i == 0) {
        mainSpan.append("《%");
        mainSpan.append(i + 2);
        mainSpan.append("$s》");
      } else {
        mainSpan.append("、《%");
        mainSpan.append(i + 2);
        mainSpan.append("$s》");
      }

      spans[i + 1] = new SpanText.LinkSpan(
          entry.optString("name"),
          ResUtils.getColor(ResUtils.color("m4399_ope_color_666666")),
          entry.optString("url"));
    }

    // The agreement checkbox state comes from the labels, and the two extra buttons are tied to
    // the given click listeners.
    return new AuthPageConfig()
        .setAgreementChecked(quickLoginLabels.isAgreementChecked())
        .setPrivacyText(new SpanText(mainSpan.toString(), spans))
        .setExtraButtons(new AuthPageConfig.ExtraButton[] {
            new AuthPageConfig.ExtraButton(ResUtils.id("m4399_ope_extra_login_left"), extraLeft),
            new AuthPageConfig.ExtraButton(ResUtils.id("m4399_ope_extra_login_right"), extraRight)});
  }

  /**
   * Exchanges the refresh token for account data through the session; failures are tracked and
   * reported.
   */
  private void refreshLogin(
      final Activity activity, final String refreshToken, final String uid) {
    SdkSession.getInstance().refreshToken(refreshToken, uid, new Callback<OauthModel>() {
      @Override
      public void onResult(final AlResult<OauthModel> result) {
        if (result.success()) {
          handleLoginResult(activity, result, refreshToken, uid);
        } else {
          reportRefreshFailure(activity, result);
        }
      }
    });
  }

  /**
   * If verification is needed, a verify dialog runs first and its success triggers a refresh with
   * captcha. That refresh comes back here, so verification can happen more than once.
   */
  private void handleLoginResult(
      final Activity activity,
      final AlResult<OauthModel> result,
      final String refreshToken,
      final String uid) {
    OauthModel oauthModel = result.data();
    if (oauthModel.needVerify()) {
      new VerifyDialogLauncher().launch(
          activity, oauthModel.verifyModel, uid, new Callback<RetValue>() {
            @Override
            public void onResult(AlResult<RetValue> vResult) {
              if (vResult.success()) {
                refreshWithVerify(activity, refreshToken, uid, vResult.data());
              } else {
                // A failed or abandoned verification disables quick login and reports the verify
                // result as the login failure.
                getLoginHandler().disableQuickLogin();
                getLoginHandler().onUserValidated(new AlResult<OauthModel>(vResult));
              }
            }
          });
    } else {
      getLoginHandler().onUserValidated(result);
    }
  }

  private void refreshWithVerify(
      final Activity activity,
      final String refreshToken,
      final String uid,
      final RetValue retValue) {
    // The captcha JSON from verification is sent together with the refresh token and the device
    // info for this uid.
    ChainedMap postData = new ChainedMap<>()
        .chain("captcha", retValue.jsonfy())
        .chain("refresh_token", refreshToken)
        .chain("device", SdkSession.getInstance().getInfoWithUid(uid));

    HttpClient.create()
        .url(REFRESH_TOKEN_URL)
        .params(postData)
        .request(
            OauthModel.class,
            new Callback<OauthModel>() {
              @Override
              public void onResult(AlResult<OauthModel> result) {
                if (result.success()) {
                  handleLoginResult(activity, result, refreshToken, uid);
                } else {
                  reportRefreshFailure(activity, result);
                }
              }
            });
  }

  /**
   * Sends a tracking event with the failure code and message, then reports the same failure to
   * LoginManager.
   */
  private void reportRefreshFailure(Activity activity, AlResult<OauthModel> result) {
    new EventTracker()
        .event("login.auth.refresh_token")
        .activity(activity)
        .code(result.code())
        .message(result.message())
        .report();

    getLoginHandler().onUserValidated(result);
  }

  private LoginManager getLoginHandler() {
    return LoginManager.getInstance();
  }
}
