/*
 * Headless fragment with no view of its own that starts an OAuth launch when it is created and
 * forwards activity results to the same launcher. If the operate config is missing or the host
 * activity is not ready, it rebuilds AppConfig with fixed UI settings, shows a broken-state toast,
 * reports a failure with code 5 to LoginManager, and finishes. Otherwise the launch action is read
 * from the arguments, with a default action string. Any exception in onCreate is caught and
 * printed, leaving the fragment as it is.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

public class GameBoxFragment extends OperateFragment {

    /**
     * Created together with the fragment, so onActivityResult talks to the same launcher that
     * launch used.
     */
    private final OauthLauncher oauthHandler = new OauthLauncher();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        oauthHandler.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final OperateConfig config = OperateCenter.getInstance().getConfig();
        try {
            if (config == null || !hostActivity().isReady()) {
                // Without a context the method returns early. It neither finishes nor notifies
                // LoginManager.
                if (getContext() == null) {
                    Logger.log("GameBoxFragment onCreate getContext is null");
                    return;
                }

                final AppConfig.UiConfigBuilder cfg =
                        new AppConfig.UiConfigBuilder(getContext().getApplicationContext());
                // When config is null, the game key is null and compatNotch falls back to false.
                // Every other value is fixed or read from resources and the session.
                cfg
                        .gameKey(config == null ? null : config.getGameKey())
                        .moduleName(SdkSession.moduleName)
                        .sdkName(ResUtils.getString(ResUtils.stringId("m4399_ope_init_prompt_sdk_name")))
                        .sdkVersion(SdkSession.getSdkVersion())
                        // Constant configuration.
                        .buildType("release")
                        .product("operate")
                        .theme(android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                        .enterAnim(ResUtils.anim("m4399_ope_support_slide_in_right"))
                        .exitAnim(ResUtils.anim("m4399_ope_support_slide_out_left"))
                        .popEnterAnim(ResUtils.anim("m4399_ope_support_slide_in_left"))
                        .popExitAnim(ResUtils.anim("m4399_ope_support_slide_out_right"))
                        .animStyle(ResUtils.style("m4399.Anim.Slide"))
                        .compatNotch(config != null ? config.compatNotch() : false)
                        .enabled(true);
                AppConfig.setup(cfg);

                // Toast error.
                ActivityUtils.showToast(ResUtils.stringId("m4399_error_broken_state"));

                // Failure code 5 is the same code AgreementDialog uses for its quit action.
                LoginManager.getInstance()
                        .onUserValidated(
                                new AlResult<>(
                                        5,
                                        false,
                                        ResUtils.stringId("m4399_error_broken_state")));
                // The return after finish keeps the OAuth launch below from running on a broken
                // state.
                finish();
                return;
            }

            // Start oauth action.
            final Bundle argument = getArguments();
            // Missing arguments only produce a log line. Nothing is launched and LoginManager
            // hears nothing.
            if (argument != null) {
                oauthHandler.launch(this,
                        argument.getString("LoginRelayFragment.KEY_ACTION_OAUTH", "com.m4399.gamecenter.action.OAUTH"));
            } else {
                Logger.log("GameBoxFragment onCreate getArguments is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning null gives the fragment no view, in line with layoutId returning 0 and the empty
     * initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected int layoutId() {
        return 0;
    }

    @Override
    protected void initView() {

    }
}
