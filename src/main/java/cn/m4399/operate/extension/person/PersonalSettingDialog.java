/*
 * Builds the personal settings screen. On init it shows a placeholder and fetches the rows from
 * UserSettingApi; once they arrive it fills the navigation bar, six setting rows, the logout
 * button and the SDK version. Each row's server item sets its text and visibility and decides what
 * a tap does: "url" opens a child dialog or page, "toast" shows a message, and any other action
 * opens nothing. Child dialogs get this dialog as parent and the same closeVisible flag. The
 * bind-phone and ID-card flows refetch the settings when they finish and rebuild only their own
 * row.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.UserActionStats;
import cn.m4399.operate.account.AccountApi;
import cn.m4399.operate.extension.index.WindowLayoutHelper;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.NavigationBar;

public class PersonalSettingDialog extends AbsDialog {
    private final boolean closeVisible;
    /**
     * Assigned in show and handed to unregisterCloseReceiver in dismiss; it is still null if
     * dismiss runs before show.
     */
    private BroadcastReceiver receiver;
    /**
     * Null until the first fetch succeeds. Later refetches replace it, but each row's click
     * listener keeps the item it captured when that row was set up.
     */
    private UserSettingApi.UserSettings userSettings;

    /**
     * The window is full width with height 0, as configured through AbsDialog.Options. closeVisible
     * is passed unchanged to every child dialog opened from here and to the window configuration.
     */
    public PersonalSettingDialog(final Activity context, boolean closeVisible) {
        super(context, new AbsDialog.Options()
                .width(ViewGroup.LayoutParams.MATCH_PARENT).height(0)
                .theme(ResUtils.styleId("m4399.Operate.ViceDialog.Theme")).cancelable(true)
                .layout(ResUtils.layoutId("m4399_ope_uc_setting_dialog")));
        // getOwnerActivity() is used for every fetch, child dialog and receiver below, so the
        // owner must be set here in the constructor.
        setOwnerActivity(context);
        this.closeVisible = closeVisible;
    }

    @Override
    protected void initContent() {
        // The placeholder stays visible until the fetch answers. A failed fetch closes the dialog
        // without hiding it.
        final View progress = findViewById(ResUtils.viewId("m4399_ope_id_placeholder_container"));
        progress.setVisibility(View.VISIBLE);
        UserSettingApi.fetchUserSettings(getOwnerActivity(), new Callback<UserSettingApi.UserSettings>() {
            @Override
            public void onResult(AlResult<UserSettingApi.UserSettings> r) {
                if (r.success()) {
                    progress.setVisibility(View.GONE);
                    userSettings = r.data();
                    // initSettingViews reads every field of userSettings, so it must run only after the
                    // settings have been assigned.
                    initSettingViews();
                } else {
                    // After this callback returns, UserSettingApi also passes the failure code to
                    // AccountApi.handleLoginError, so the toast and the dismiss come first.
                    ActivityUtils.showToast(r.message());
                    dismiss();
                }
            }
        });

        WindowLayoutHelper.applyDisplayCutout(this.getWindow());
    }

    /**
     * Nothing to release here; the close receiver is removed in dismiss instead.
     */
    @Override
    protected void releaseContent() {
    }

    @Override
    public void show() {
        super.show();
        // The window is configured only after super.show(), once the dialog is showing. This
        // dialog passes true as the second argument, where ViceDialog passes false.
        WindowLayoutHelper.configureDialogWindow(this, true, closeVisible);
        receiver = WindowLayoutHelper.registerCloseReceiver(getOwnerActivity(), this, "personalCenter");
        // Using the same value as flags and mask turns on both layout flags and leaves every other
        // window flag unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The return button, a failed fetch and outside dismiss calls all pass through here, so
        // the receiver registered in show gets removed.
        WindowLayoutHelper.unregisterCloseReceiver(getOwnerActivity(), receiver);
    }

    private void initSettingViews() {
        NavigationBar navigationBar = new NavigationBar(findViewById(ResUtils.viewId("m4399_navigation_bar")))
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                })
                .setTitle(ResUtils.stringId("m4399_ope_uc_title"));
        // The empty listener makes the bar consume taps, so touches on it do nothing.
        findViewById(ResUtils.viewId("m4399_navigation_bar")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The landscape title style applies only when the SDK config is not portrait.
        if (!OperateCenter.getInstance().getConfig().isPortrait()) {
            navigationBar.applyTitleStyle();
        }
        setupBindPhoneRow();
        setupIdCardRow();
        setupCenterPwdRow();
        setupProtocolRow();
        setupPrivacyRow();
        setupLogoutButton();
        setupCancelAccountRow();

        // The version line fills the SDK version into a formatted string resource.
        TextView version = findViewById(ResUtils.viewId("m4399_ope_id_tv_version"));
        version.setText(ResUtils.getString(ResUtils.stringId("m4399_ope_vip_info_version"),
                SdkSession.getSdkVersion()));
    }

    /**
     * Can run again after the bind flow ends. It rebinds text and visibility from the current
     * userSettings and replaces the click listener, which then captures the new phone item.
     */
    private void setupBindPhoneRow() {
        final ViewGroup bindRow = findViewById(ResUtils.viewId("m4399_ope_id_ll_bind_phone"));
        final UserSettingApi.SettingItem item = userSettings.phoneItem;
        bindItem(bindRow, item);
        bindRow.setVisibility(userSettings.phoneHidden ? View.GONE : View.VISIBLE);
        // The divider under the row takes the row's visibility, so a hidden row leaves no stray
        // line.
        findViewById(ResUtils.viewId("m4399_ope_id_bind_phone_line")).setVisibility(bindRow.getVisibility());
        bindRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActionStats.record(22);
                if ("url".equals(item.action)) {
                    final BindPhoneDialog dlg = new BindPhoneDialog(getOwnerActivity(),
                            PersonalSettingDialog.this, item.url, new Callback<Void>() {
                                @Override
                                public void onResult(AlResult<Void> result) {
                                    // When BindPhoneDialog reports back, the settings are fetched
                                    // again. Only a successful refetch rebuilds the phone row; a
                                    // failed one leaves it as it was.
                                    UserSettingApi.fetchUserSettings(getOwnerActivity(), new Callback<UserSettingApi.UserSettings>() {
                                        @Override
                                        public void onResult(AlResult<UserSettingApi.UserSettings> r) {
                                            if (r.success()) {
                                                userSettings = r.data();
                                                setupBindPhoneRow();
                                            }
                                        }
                                    });
                                }
                            }, closeVisible);
                    dlg.show();
                } else if ("toast".equals(item.action)) {
                    ActivityUtils.showToast(item.toast);
                }
            }
        });
    }

    /**
     * Built the same way as the phone row, but the "url" action opens NewBindIdCardFragment with
     * the item's title and URL. When that finishes, a refetch rebuilds only this row.
     */
    private void setupIdCardRow() {
        final ViewGroup bindRow = findViewById(ResUtils.viewId("m4399_ope_id_ll_id_card"));
        final UserSettingApi.SettingItem item = userSettings.idCardItem;
        bindItem(bindRow, item);
        bindRow.setVisibility(userSettings.idCardHidden ? View.GONE : View.VISIBLE);
        findViewById(ResUtils.viewId("m4399_ope_id_id_card_line")).setVisibility(bindRow.getVisibility());
        bindRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActionStats.record(25);
                if ("url".equals(item.action)) {
                    NewBindIdCardFragment.open(getOwnerActivity(), item.urlTitle,
                            item.url, new Callback<Void>() {
                                @Override
                                public void onResult(AlResult<Void> result) {
                                    UserSettingApi.fetchUserSettings(getOwnerActivity(), new Callback<UserSettingApi.UserSettings>() {
                                        @Override
                                        public void onResult(AlResult<UserSettingApi.UserSettings> r) {
                                            if (r.success()) {
                                                userSettings = r.data();
                                                setupIdCardRow();
                                            }
                                        }
                                    });
                                }
                            });
                } else if ("toast".equals(item.action)) {
                    ActivityUtils.showToast(item.toast);
                }
            }
        });
    }

    /**
     * The "url" action opens ChangePwdDialog with a fresh cancelable Options. No refetch follows,
     * because ChangePwdDialog itself ends a successful change with a logout and the close
     * broadcast.
     */
    private void setupCenterPwdRow() {
        final ViewGroup bindRow = findViewById(ResUtils.viewId("m4399_ope_id_ll_center_pwd"));
        final UserSettingApi.SettingItem item = userSettings.passwordItem;
        bindItem(bindRow, item);
        bindRow.setVisibility(userSettings.passwordHidden ? View.GONE : View.VISIBLE);
        findViewById(ResUtils.viewId("m4399_ope_id_center_pwd_line")).setVisibility(bindRow.getVisibility());
        bindRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActionStats.record(23);
                if ("url".equals(item.action)) {
                    final ChangePwdDialog dlg = new ChangePwdDialog(getOwnerActivity(),
                            PersonalSettingDialog.this, item.url, item.urlTitle, new AbsDialog.Options().cancelable(true), closeVisible);
                    dlg.show();
                } else if ("toast".equals(item.action)) {
                    ActivityUtils.showToast(item.toast);
                }
            }
        });
    }

    /**
     * Logout asks for confirmation first. Only the positive button logs out and
     * broadcasts a close to every registered dialog, this one included.
     */
    private void setupLogoutButton() {
        setViewClickListener(ResUtils.viewId("m4399_ope_id_btn_logout_account"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActionStats.record(24);
                // show confirmation dialog
                final ConfirmDialog confirm = new ConfirmDialog(getOwnerActivity(), new AbsDialog.Options()
                        .positive(ResUtils.stringId("m4399_ope_uc_action_logout"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // logoutAndNotify(true) is called before the broadcast, so
                                        // the user is logged out by the time the receivers close
                                        // their dialogs.
                                        AccountApi.logoutAndNotify(true);
                                        dialog.dismiss();
                                        WindowLayoutHelper.sendCloseBroadcasts(getOwnerActivity());
                                    }
                                })
                        .message(ResUtils.stringId("m4399_ope_uc_logout_warning_msg"))
                        .negative(ResUtils.stringId("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }));

                confirm.show();
            }
        });
    }

    /**
     * privacyItem is parsed from the "protocol2" key. Unlike the other rows, a tap here records no
     * user action.
     */
    private void setupPrivacyRow() {
        final ViewGroup bindRow = findViewById(ResUtils.viewId("m4399_ope_id_ll_privacy"));
        final UserSettingApi.SettingItem item = userSettings.privacyItem;
        bindItem(bindRow, item);
        bindRow.setVisibility(userSettings.privacyHidden ? View.GONE : View.VISIBLE);
        findViewById(ResUtils.viewId("m4399_ope_id_privacy_line")).setVisibility(bindRow.getVisibility());
        bindRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("url".equals(item.action)) {
                    new ViceDialog(getOwnerActivity(),
                            PersonalSettingDialog.this, item.url,
                            new AbsDialog.Options().title(item.urlTitle).cancelable(true),
                            closeVisible).show();
                } else if ("toast".equals(item.action)) {
                    ActivityUtils.showToast(item.toast);
                }
            }
        });
    }

    /**
     * The item's urlTitle goes in through Options.title, which the ViceDialog constructor keeps
     * while it overwrites layout, size and theme.
     */
    private void setupProtocolRow() {
        final ViewGroup bindRow = findViewById(ResUtils.viewId("m4399_ope_id_ll_protocol"));
        final UserSettingApi.SettingItem item = userSettings.protocolItem;
        bindItem(bindRow, item);
        bindRow.setVisibility(userSettings.protocolHidden ? View.GONE : View.VISIBLE);
        findViewById(ResUtils.viewId("m4399_ope_id_protocol_line")).setVisibility(bindRow.getVisibility());
        bindRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActionStats.record(40);
                if ("url".equals(item.action)) {
                    new ViceDialog(getOwnerActivity(),
                            PersonalSettingDialog.this, item.url,
                            new AbsDialog.Options().title(item.urlTitle).cancelable(true),
                            closeVisible).show();
                } else if ("toast".equals(item.action)) {
                    ActivityUtils.showToast(item.toast);
                }
            }
        });
    }

    /**
     * This row has no divider line to sync. Its "url" action opens CancelAccountHtmlDialog rather
     * than a plain ViceDialog.
     */
    private void setupCancelAccountRow() {
        final ViewGroup bindRow = findViewById(ResUtils.viewId("m4399_ope_id_ll_cancel_account"));
        final UserSettingApi.SettingItem item = userSettings.cancelItem;
        bindItem(bindRow, item);
        bindRow.setVisibility(userSettings.cancelHidden ? View.GONE : View.VISIBLE);
        bindRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UserActionStats.record(63);
                if ("url".equals(item.action)) {
                    new CancelAccountHtmlDialog(getOwnerActivity(),
                            PersonalSettingDialog.this, item.url,
                            closeVisible).show();
                } else if ("toast".equals(item.action)) {
                    ActivityUtils.showToast(item.toast);
                }
            }
        });
    }

    /**
     * This fills the label, the optional status text and the arrow of a row. The status is HTML.
     * When it is empty the prompt is hidden, as the layout has it.
     */
    private void bindItem(ViewGroup bindRow, UserSettingApi.SettingItem item) {
        TextView tvSetting = bindRow.findViewById(ResUtils.viewId("m4399_ope_id_user_center_setting"));
        tvSetting.setText(item.label);

        TextView tvPrompt = bindRow.findViewById(ResUtils.viewId("m4399_ope_id_user_setting_prompt"));
        if (!TextUtils.isEmpty(item.statusLabel)) {
            tvPrompt.setVisibility(View.VISIBLE);
            tvPrompt.setText(Html.fromHtml(item.statusLabel));
        } else {
            tvPrompt.setVisibility(View.GONE);
        }

        // Only the action "disable" hides the arrow and disables the row; "url", "toast" and any
        // other value leave the row enabled.
        boolean enabled = !"disable".equals(item.action);
        bindRow.findViewById(ResUtils.viewId("m4399_ope_id_user_arrow")).setVisibility(enabled ? View.VISIBLE : View.GONE);
        bindRow.setEnabled(enabled);
    }
}
