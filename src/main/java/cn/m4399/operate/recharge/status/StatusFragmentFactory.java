/*
 * Builds the status page for the current recharge. The success page is used only when the status
 * code is exactly 0, and the abnormal page for every other code. Both pages first let StatusPage
 * set up the toolbar, then bind their own content. The abnormal page shows the colored status, the
 * order id and commodity, and help and hotline tools. The success page starts an asynchronous
 * coupon load and shows a coupon prompt right away. When the load answers, it inflates a coupon
 * stub chosen by receiveType, then the return-to-game button.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ApiResponse;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.coupon.CouponPrompt;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.recharge.coupon.RechargeCoupon;
import cn.m4399.operate.recharge.help.HelpFragment;
import cn.m4399.operate.recharge.help.HotlineHelper;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsActivity;

class StatusFragmentFactory {
    private static RechargeManager getRecharge() {
        return RechargeManager.getInstance();
    }

    /**
     * The status must already be set on RechargeManager. Example: code 2 passes
     * PayStatus.isSuccess but still gets the abnormal page, because only code 0 is tested here.
     */
    static StatusPage create() {
        return getRecharge().getStatus().code == 0 ?
                new SuccessStatusPage() :
                new AbnormalStatusPage();
    }

    private static class AbnormalStatusPage extends StatusPage {
        public AbnormalStatusPage() {
            // The portrait config picks the portrait layout.
            layoutId = ResUtils.layoutId(OperateCenter.getInstance().getConfig().isPortrait() ?
                    "m4399_pay_status_fragment_abnormal_port" :
                    "m4399_pay_status_fragment_abnormal"
            );
        }

        /**
         * Hides the whole order-id container when the id is null or empty. The commodity name is
         * always set, so the order must carry a commodity.
         */
        private void bindOrder(View aView) {
            final RechargeOrder order = getOrder();
            String pid = order.getOrderId();
            TextView pidView = aView.findViewById(ResUtils.viewId("m4399_pay_status_order_pid"));
            if (!TextUtils.isEmpty(pid)) {
                pidView.setText(pid);
            } else {
                aView.findViewById(ResUtils.viewId("m4399_pay_pid_container")).setVisibility(View.GONE);
            }
            ((TextView) aView.findViewById(ResUtils.viewId("m4399_pay_status_order_commodity"))).setText(
                    order.getCommodity().getName());
        }

        private void setupTools(final AbsActivity parentActivity, View aView) {
            // The help tool opens HelpFragment from the hosting activity.
            aView.findViewById(ResUtils.viewId("m4399_pay_status_tool_help")).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    parentActivity.startFragment(new HelpFragment(), true);
                }
            });

            // The hotline text and its click action both come from HotlineHelper.
            TextView toolHotline = aView.findViewById(ResUtils.viewId("m4399_pay_status_tool_hotline"));
            toolHotline.setText(HotlineHelper.getHotline());
            toolHotline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HotlineHelper.contact(parentActivity);
                }
            });
        }

        /**
         * The subject and details texts share the status color, so a failure code shows both in
         * the failure color.
         */
        private void bindStatus(View aView) {
            PayStatus status = getStatus();
            ((ImageView) aView.findViewById(ResUtils.viewId("m4399_pay_status_iv"))).setImageResource(
                    status.icon);

            TextView subject = aView.findViewById(ResUtils.viewId("m4399_pay_status_subject"));
            subject.setTextColor(ResUtils.getColor(status.color));
            subject.setText(status.subject);

            TextView details = aView.findViewById(ResUtils.viewId("m4399_pay_status_details"));
            details.setTextColor(ResUtils.getColor(status.color));
            // Details may be null when no setDetails call was made; TextView shows null as empty
            // text.
            details.setText(getStatus().details);

            TextView tip = aView.findViewById(ResUtils.viewId("m4399_pay_status_warm_tip"));
            // The warm tip is shown only for code 2 with a non-empty tip. In every other case it
            // is set to GONE, so no stale tip remains from the layout.
            if (getStatus().code == 2 && !TextUtils.isEmpty(status.tip)) {
                tip.setVisibility(View.VISIBLE);
                tip.setText(status.tip);
            } else {
                tip.setVisibility(View.GONE);
            }
        }

        @Override
        void bindViews(AbsActivity activity, View aView) {
            // The toolbar is bound before the status, order and tool views.
            super.bindViews(activity, aView);

            bindStatus(aView);
            bindOrder(aView);
            setupTools(activity, aView);
            // Return to game buttons are held in success page.
        }
    }

    private static class SuccessStatusPage extends StatusPage {
        public SuccessStatusPage() {
            layoutId = ResUtils.layoutId("m4399_pay_status_fragment_success");
        }

        /**
         * A view is shown only when the text is non-empty and the view exists in the inflated
         * layout. Otherwise its visibility is left as the layout defined it.
         */
        private void setTextIfPresent(View aView, int resId, String text) {
            TextView view = aView.findViewById(resId);
            if (!TextUtils.isEmpty(text) && view != null) {
                view.setVisibility(View.VISIBLE);
                view.setText(text);
            }
        }

        /* ***********************************************************************
         * UI of returning to game.
         * ************************************************************************/

        private void showReturnGame(AbsActivity activity, View aView, boolean hasCoupon) {
            // The return-to-game button exists only for cloud sessions; other sessions get no such
            // button.
            if (SdkSession.getInstance().isForCloud()) {
                ViewStub stub = aView.findViewById(ResUtils.viewId("m4399_pay_status_return_game_stub"));
                stub.setLayoutResource(ResUtils.layoutId("m4399_pay_status_return_game"));
                // A ViewStub can be inflated only once, and after that the stub id no longer
                // resolves. This method is reached once per coupon-load callback.
                stub.inflate();
                TextView returnGame = aView.findViewById(ResUtils.viewId("m4399_pay_status_return_game_tv"));
                // When a receive button is present, the return button takes an outline style.
                // Otherwise it becomes a filled green button with 24dp of top padding on its
                // container.
                if (hasCoupon) {
                    returnGame.setTextColor(ResUtils.getColor(ResUtils.colorId("m4399_color_primary")));
                    returnGame.setBackgroundResource(ResUtils.drawableId("m4399_ope_ripple_rectangle_outline"));
                } else {
                    FrameLayout container = aView.findViewById(ResUtils.viewId("m4399_pay_status_return_game_container"));
                    container.setPadding(0, ResUtils.dpToPx(24.0F), 0, 0);
                    returnGame.setTextColor(ResUtils.getColor(android.R.color.white));
                    returnGame.setBackgroundResource(ResUtils.drawableId("m4399_ope_shape_r4_green"));
                }
                returnGame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the button behaves like a back press on the hosting activity.
                        activity.onBackPressed();
                    }
                });
            }
        }

        /* ***********************************************************************
         * UI of getting coupon.
         * ************************************************************************/

        /**
         * Show coupon bonus after payment -- information part.
         *
         * @param aView  The root view of the fragment.
         * @param coupon The coupon, which received from server.
         */
        private void showCouponInfo(View aView, final RechargeCoupon coupon) {
            setTextIfPresent(aView, ResUtils.viewId("m4399_ope_id_tv_tip"), coupon.tip);
            setTextIfPresent(aView, ResUtils.viewId("m4399_ope_id_tv_quota"), coupon.quota);
            setTextIfPresent(aView, ResUtils.viewId("m4399_ope_id_tv_condition"), ResUtils.format(
                    ResUtils.stringId("m4399_ope_message_pay_success_condition"),
                    coupon.condition
            ));
            setTextIfPresent(aView, ResUtils.viewId("m4399_ope_coupon_expired"), ResUtils.format(
                    ResUtils.stringId("m4399_ope_message_pay_success_period"),
                    coupon.expiry
            ));
        }

        /**
         * Show coupon bonus after payment -- information part and receive button.
         *
         * @param aView  The root view of the fragment.
         * @param coupon The coupon, which received from server.
         */
        private void showCouponReceive(View aView, final RechargeCoupon coupon) {
            showCouponInfo(aView, coupon);

            final TextView receiveView = aView.findViewById(
                    ResUtils.viewId("m4399_pay_coupon_receive_tv"));
            // The receive button is visible only for receiveType 1, which is the only type
            // loadCoupon routes here.
            receiveView.setVisibility(
                    coupon.receiveType == 1 ? View.VISIBLE : View.GONE
            );
            receiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled on tap so repeated taps do not send more requests. It
                    // is re-enabled only after a network error so the user can retry. Any other
                    // result leaves it disabled, and in every case the result message is toasted.
                    receiveView.setEnabled(false);
                    coupon.receive(new Callback<ApiResponse>() {
                        @Override
                        public void onFinished(AlResult<ApiResponse> r) {
                            if (r.isNetworkError()) {
                                receiveView.setEnabled(true);
                            }
                            ActivityUtils.showToast(r.message());
                        }
                    });
                }
            });
        }

        /**
         * Load coupon after success page displayed.
         *
         * @param activity The parent activity of the fragment;
         * @param aView    The root view of the fragment;
         */
        private void loadCoupon(final AbsActivity activity, final View aView) {
            final RechargeManager recharge = getRecharge();

            // The coupon query comes from the current order. The callback runs later, after the
            // page is already on screen.
            recharge.getCouponLoader().load(getOrder().getCouponQuery(),
                    new Callback<RechargeCoupon>() {
                        @Override
                        public void onFinished(AlResult<RechargeCoupon> r) {
                            boolean hasCoupon = false;

                            if (r.success()) {
                                RechargeCoupon coupon = r.data();
                                if (coupon != null) {
                                    ViewStub stub = aView.findViewById(
                                            ResUtils.viewId("m4399_pay_status_coupon")
                                    );
                                    // receiveType 2 inflates the info-only layout and leaves
                                    // hasCoupon false. Type 1 inflates the receive layout and sets
                                    // hasCoupon true. Any other type, a null coupon or a failed
                                    // load inflates no coupon stub.
                                    if (coupon.receiveType == 2) {
                                        stub.setLayoutResource(ResUtils.layoutId("m4399_pay_status_coupon_info"));
                                        stub.inflate();
                                        showCouponInfo(aView, coupon);
                                    } else if (coupon.receiveType == 1) {
                                        stub.setLayoutResource(ResUtils.layoutId("m4399_pay_status_coupon_receive"));
                                        stub.inflate();
                                        showCouponReceive(aView, coupon);
                                        hasCoupon = true;
                                    }
                                }
                            }

                            // Runs for every load outcome and after any coupon layout, so the
                            // button style can depend on hasCoupon.
                            showReturnGame(activity, aView, hasCoupon);
                        }
                    }
            );
        }

        @Override
        void bindViews(AbsActivity activity, View aView) {
            super.bindViews(activity, aView);

            loadCoupon(activity, aView);

            // The prompt is shown at once and does not wait for the coupon load.
            new CouponPrompt().show(activity);
        }
    }
}
