/*
 * Builds a modal dialog from either an AgaConfig or an order check result, and fills its title,
 * content, optional remaining-time row and detail row. A `%before_start%` placeholder in the text
 * is replaced with a countdown string that formatTime builds from a seconds value and a template.
 * startCountdown puts tasks on one shared TimeMachine held in timer and timerTask. When a task
 * reaches its threshold, it releases that timer and calls checkAccount, which dismisses the dialog
 * unless login is blocked. dismiss waits 800 ms before it releases the timer and closes. HTML
 * links in the buttons and labels open through AgreementLinkHandler with the owner activity.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.AgaConfig;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.account.LoginResultChecks;
import cn.m4399.operate.component.AgreementLinkHandler;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.TimeMachine;
import cn.m4399.operate.support.ActivityUtils;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

/**
 * 防沉迷对话框。
 */
public class AgaDialog extends ActionDialog implements Callback<String> {
    /**
     * Public and mutable, and read only when setupContent runs, so a change must happen before the
     * content is set up.
     */
    public String title;
    private final String content, detail;
    /**
     * Both values are in seconds, as formatTime's day/hour/minute arithmetic shows. countdownEnd
     * is the remaining-seconds mark where the remaining-time title switches from beforeEndText to
     * afterEndText.
     */
    public long timeLeft, countdownEnd;
    /**
     * timeTemplate formats `%before_start%` replacements, and afterTemplate formats the
     * remaining-time row once the countdown drops below countdownEnd.
     */
    public String timeTemplate, afterTemplate, beforeEndText, afterEndText, remainingText;
    private final float dimAmount;
    private final CharSequence positiveText, negativeText;
    /**
     * Optional; onTouchEvent forwards only ACTION_DOWN events to it.
     */
    private TouchListener touchListener;
    private final View.OnClickListener detailClickListener;
    /**
     * Created lazily by startCountdown and shared by every countdown task this dialog starts.
     * releaseTimer sets it back to null.
     */
    private TimeMachine timer;
    /**
     * Holds only the most recently added task, because each startCountdown call overwrites it.
     */
    private TimeMachine.Task timerTask;

    /**
     * Re-checks the current session user with the anti-cheat manager once a countdown expires. If
     * login is blocked, only the message is shown and the dialog stays open. Otherwise the manager
     * is reset, login is completed when the account is usable, and the dialog is dismissed.
     */
    private void checkAccount() {
        SdkSession.getInstance()
                .getAntiCheatManager()
                .checkUser(SdkSession.getInstance().getUser(), true, false,
                        new Callback<LoginResult>() {
                            @Override
                            public void onResult(AlResult<LoginResult> loginResult) {
                                if (LoginResultChecks.isLoginBlocked(loginResult)) {
                                    ActivityUtils.showMessage(loginResult.message());
                                } else {
                                    SdkSession.getInstance().getAntiCheatManager().reset();
                                    if (LoginResultChecks.isAccountUsable(loginResult)) {
                                        LoginResultChecks.completeLogin();
                                    }
                                    dismiss();
                                }
                            }
                        });
    }

    /**
     * Does nothing unless both the timer and a task are set. Because it nulls both afterwards, the
     * tick handler and dismiss can each call it and the timer is stopped only once.
     */
    private void releaseTimer() {
        if (timer != null && timerTask != null) {
            timer.stop();
            timer.remove(timerTask);
            timer = null;
            timerTask = null;
        }
    }

    /**
     * The close is deferred by 800 ms on a Handler bound to the calling thread's looper. The timer
     * is released inside the runnable, so ticks can still update the text during the delay.
     */
    @Override
    public void dismiss() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                releaseTimer();
                AgaDialog.super.dismiss();
            }
        }, 800);
    }

    /**
     * After the parent sets up the buttons, any button with text has its URL spans turned into
     * in-app link handlers, so a link inside a button label is clickable.
     */
    @Override
    protected void linkifyButtons() {
        super.linkifyButtons();
        // 支持按钮可点击，超链接可点击
        if (!TextUtils.isEmpty(negativeText)) {
            makeLinksClickable((TextView) findViewById(ResUtils.viewId("m4399_id_tv_negative")));
        }
        if (!TextUtils.isEmpty(positiveText)) {
            makeLinksClickable((TextView) findViewById(ResUtils.viewId("m4399_id_tv_positive")));
        }
    }

    /**
     * Fills every text area, starts the countdowns it needs, applies the dim amount and notifies
     * the float ball manager. A countdown starts only when timeLeft is positive and the text holds
     * the placeholder.
     */
    @Override
    protected void setupContent() {
        MaxHeightScrollView scrollView = (MaxHeightScrollView) findViewById(ResUtils.viewId("m4399_ope_id_mhs"));
        // With no buttons at all, the scroll area may use the taller dialog-height resource.
        // Otherwise it is capped at the auth-dialog height.
        boolean onlyContent = TextUtils.isEmpty(negativeText) && TextUtils.isEmpty(positiveText);
        scrollView.setMaxHeight(
                ResUtils.dimenId(onlyContent ? "m4399_ope_aga_dialog_height"
                        : "m4399_ope_aga_auth_dialog_height"));
        AlignTextView alignTextView = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_title"));
        // The placeholder is filled with the starting value first, so correct text shows before
        // the first timer tick.
        alignTextView.setContent(
                !TextUtils.isEmpty(title) && title.contains("%before_start%") ? title.replaceAll(
                        "%before_start%", formatTime(timeLeft, timeTemplate)) : title,
                ResUtils.namedColor("m4399_ope_color_666666"), 4, 15);
        if (timeLeft > 0) {
            // 判断是否需要倒计时
            if (!TextUtils.isEmpty(title) && title.contains("%before_start%")) {
                // A null title argument makes the tick handler take the AlignTextView branch and
                // re-render the whole template each second.
                startCountdown(null, alignTextView, timeLeft, title, "%before_start%");
            }
        }
        alignTextView = (AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_content"));
        alignTextView.setContent(
                !TextUtils.isEmpty(content) && content.contains("%before_start%") ? content
                        .replaceAll("%before_start%", formatTime(timeLeft, timeTemplate)) : content,
                ResUtils.namedColor("m4399_ope_color_888888"), 3, 12);
        if (timeLeft > 0) {
            if (!TextUtils.isEmpty(content) && content.contains("%before_start%")) {
                startCountdown(null, alignTextView, timeLeft, content, "%before_start%");
            }
        }
        // Label clicks on both title and content come back to onResult, which opens the clicked
        // URL.
        alignTextView.setOnALabelClick(this); // 设置超链接接口
        ((AlignTextView) findViewById(ResUtils.viewId("m4399_ope_id_atv_title"))).setOnALabelClick(this);
        // The remaining-time section is used only when both timeLeft and countdownEnd are
        // positive. Otherwise it keeps whatever visibility the layout gives it.
        if (timeLeft > 0 && countdownEnd > 0) {
            TextView tvEndingTitle = (TextView) findViewById(ResUtils.viewId("m4399_ope_id_tv_remaining_title"));
            TextView tvEndingContent = (TextView) findViewById(ResUtils.viewId("m4399_ope_id_tv_remaining_time"));
            // Example: with timeLeft 600 and countdownEnd 300, beforeEndText is shown and the
            // title view is passed to the countdown, so it can switch to afterEndText when 299
            // seconds remain. With timeLeft 200, afterEndText is shown from the start and the
            // title is not passed.
            boolean forBeforeEnd = timeLeft >= countdownEnd;
            String endingTitleText = forBeforeEnd ? beforeEndText : afterEndText;
            tvEndingTitle.setVisibility(TextUtils.isEmpty(endingTitleText) ? View.GONE
                    : View.VISIBLE);
            tvEndingTitle.setText(Html.fromHtml(endingTitleText));
            boolean showEnding = !TextUtils.isEmpty(remainingText);
            tvEndingContent.setVisibility(showEnding ? View.VISIBLE : View.GONE);
            if (showEnding) {
                tvEndingContent.setText(Html.fromHtml(remainingText.contains("%before_start%") ? remainingText
                        .replaceAll("%before_start%", formatTime(timeLeft, timeTemplate))
                        : remainingText));
                // Passing the title view only in the before-end case makes the tick handler switch
                // the title and the template later. Without it, the row just re-renders
                // remainingText with timeTemplate.
                startCountdown(forBeforeEnd ? tvEndingTitle : null, tvEndingContent, timeLeft,
                        remainingText, "%before_start%");
            }
            // The container collapses when neither row is visible, so an empty section takes no
            // space.
            boolean hide =
                    tvEndingTitle.getVisibility() != View.VISIBLE
                            && tvEndingContent.getVisibility() != View.VISIBLE;
            findViewById(ResUtils.viewId("m4399_ope_id_ll_remaining")).setVisibility(
                    hide ? View.GONE : View.VISIBLE);
        }
        // The detail row is made visible and clickable only when detail is non-empty. Otherwise it
        // keeps the layout's default visibility.
        TextView tvDetail = (TextView) findViewById(ResUtils.viewId("m4399_ope_id_tv_detail"));
        if (!TextUtils.isEmpty(detail)) {
            tvDetail.setText(detail);
            View llDetail = findViewById(ResUtils.viewId("m4399_ope_id_ll_detail"));
            llDetail.setVisibility(View.VISIBLE);
            llDetail.setOnClickListener(detailClickListener);
        }
        setDimAmount(dimAmount);
        SdkSession.getInstance().getFloatBallManager().notifyShown();
    }

    /**
     * Only ACTION_DOWN events that reach the dialog itself are reported to the listener. The event
     * is still passed to the default handling afterwards, so the listener cannot consume it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (null != touchListener) {
                touchListener.onTouch(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置可触控接口的监听，只有设置该监听，在触控事件发生时才会被调用；
     */
    public AgaDialog setTouchListener(TouchListener listener) {
        touchListener = listener;
        return this;
    }

    /**
     * Receives URLs from label clicks on the AlignTextViews and opens them with the owner activity
     * set in the constructors.
     */
    @Override
    public void onResult(AlResult<String> url) {
        // 链接点击事件
        AgreementLinkHandler.open(getOwnerActivity(), this, url.data());
    }

    /**
     * Changes the window's background dim by rewriting the current layout attributes, and must run
     * after the window exists.
     */
    private void setDimAmount(float dimAmount) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dimAmount;
        window.setAttributes(params);
    }

    /**
     * Works on a copy of the text and changes the view only if the text holds at least one
     * URLSpan. LinkMovementMethod is needed for ClickableSpans to receive taps. The transparent
     * highlight hides the press color, and clearing the click listener leaves taps on the links to
     * the spans.
     */
    private void makeLinksClickable(TextView textView) {
        CharSequence currentTexts = textView.getText();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(currentTexts);
        URLSpan[] urls = spanBuilder.getSpans(0, currentTexts.length(), URLSpan.class);

        if (urls.length > 0) {
            for (URLSpan span : urls) {
                replaceLinkSpan(spanBuilder, span);
            }
            textView.setText(spanBuilder);
            textView.setHighlightColor(ResUtils.color(android.R.color.transparent));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setOnClickListener(null);
        }
    }

    /**
     * Puts a ClickableSpan over the exact range of the URLSpan with the same flags, then removes
     * the original. The click opens the URL through AgreementLinkHandler instead of the default
     * browser intent, and the link is drawn without an underline.
     */
    private void replaceLinkSpan(SpannableStringBuilder spanBuilder, final URLSpan span) {
        int flags = spanBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AgreementLinkHandler.open(getOwnerActivity(), this, span.getURL());
            }

            @Override
            public void updateDrawState(android.text.TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spanBuilder.setSpan(clickable, spanBuilder.getSpanStart(span), spanBuilder.getSpanEnd(span), flags);
        spanBuilder.removeSpan(span);
    }

    /**
     * Builds the dialog from a config. The width is normal when there is no content and wide when
     * there is. The buttons use the caller's listeners, a tap outside does not close the dialog,
     * and the owner activity is stored for link handling. A missing detail becomes an empty
     * string, so setupContent hides nothing extra.
     */
    AgaDialog(final Activity ctx, AgaConfig config,
              final View.OnClickListener detailListener,
              DialogInterface.OnClickListener negativeListener,
              DialogInterface.OnClickListener positiveListener) {
        super(
                ctx,
                new AbsDialog.Builder()
                        .layout(ResUtils.layoutId("m4399_ope_aga_dialog"))
                        .width(ResUtils.dimenId(TextUtils.isEmpty(config.content) ? "m4399_dialog_width_normal"
                                : "m4399_ope_dialog_width_big"))
                        .negative(config.negativeText(), negativeListener)
                        .positive(config.positiveText(), positiveListener));

        setCanceledOnTouchOutside(false);
        setOwnerActivity(ctx);

        negativeText = config.negativeText();
        positiveText = config.positiveText();
        title = config.title;
        content = config.content;
        detail = null == config.detail ? "" : config.detail.text;
        detailClickListener = detailListener;
        timeLeft = config.timeLeft;
        countdownEnd = config.countdownEnd;
        timeTemplate = config.timeTemplate;
        afterTemplate = config.afterTemplate;
        beforeEndText = config.beforeEndText;
        afterEndText = config.afterEndText;
        remainingText = config.remainingText;
        dimAmount = config.dimAmount;
    }

    /**
     * Builds the dialog from an order check result with a fixed normal width. The negative button
     * always cancels the dialog, and both button labels are parsed as HTML. The title comes from
     * the antiAddiction argument. When the order has any detail, a fixed string resource is shown
     * in place of that detail.
     */
    public AgaDialog(final Activity ctx,
                     cn.m4399.operate.recharge.order.post.OrderCheckResult order, String antiAddiction,
                     final View.OnClickListener detailListener, DialogInterface.OnClickListener positiveListener) {
        super(
                ctx,
                new AbsDialog.Builder()
                        .layout(ResUtils.layoutId("m4399_ope_aga_dialog"))
                        .width(ResUtils.dimenId("m4399_dialog_width_normal"))
                        .negative(Html.fromHtml(order.negativeText), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).positive(Html.fromHtml(order.positiveText), positiveListener));
        setCanceledOnTouchOutside(false);
        setOwnerActivity(ctx);

        negativeText = Html.fromHtml(order.negativeText);
        positiveText = Html.fromHtml(order.positiveText);

        title = antiAddiction;
        content = order.content;
        detail =
                TextUtils.isEmpty(order.detail) ? ""
                        : ResUtils.string(ResUtils.stringId("m4399_ope_remain_time_check_detail"));
        detailClickListener = detailListener;
        timeLeft = order.timeLeft;
        countdownEnd = order.countdownEnd;
        timeTemplate = order.timeTemplate;
        afterTemplate = order.afterTemplate;
        beforeEndText = order.beforeEndText;
        afterEndText = order.afterEndText;
        remainingText = order.remainingText;
        dimAmount = order.dimAmount;
    }

    /**
     * Splits seconds into days, hour-of-day, minutes and seconds, and substitutes each placeholder
     * found in the template without zero padding. Example: 90061 gives day 1, hour 1, min 1, sec
     * 1, so "%hour%:%min%" becomes "1:1". Hours past a day are dropped when %day% is absent. An
     * empty template returns "". A template with no placeholders is returned unchanged. The first
     * matched placeholder works on the template, and later ones work on the partly filled result.
     */
    private String formatTime(long countdownSec, String timeTemplate) {
        long day = countdownSec / (60 * 60 * 24);
        long hour = (countdownSec % (60 * 60 * 24)) / (60 * 60);
        long minute = (countdownSec % (60 * 60)) / 60;
        long sec = countdownSec % 60;

        if (TextUtils.isEmpty(timeTemplate)) {
            return "";
        } else {
            if (timeTemplate.contains("%day%") || timeTemplate.contains("%hour%")
                    || timeTemplate.contains("%min%") || timeTemplate.contains("%sec%")) {
                String showTime = "";
                if (timeTemplate.contains("%day%")) {
                    showTime = timeTemplate.replace("%day%", day + "");
                }
                if (timeTemplate.contains("%hour%")) {
                    if (showTime.isEmpty()) {
                        showTime = timeTemplate.replace("%hour%", hour + "");
                    } else {
                        showTime = showTime.replace("%hour%", hour + "");
                    }
                }
                if (timeTemplate.contains("%min%")) {
                    if (showTime.isEmpty()) {
                        showTime = timeTemplate.replace("%min%", minute + "");
                    } else {
                        showTime = showTime.replace("%min%", minute + "");
                    }
                }
                if (timeTemplate.contains("%sec%")) {
                    if (showTime.isEmpty()) {
                        showTime = timeTemplate.replace("%sec%", sec + "");
                    } else {
                        showTime = showTime.replace("%sec%", sec + "");
                    }
                }
                return showTime;
            } else {
                return timeTemplate;
            }
        }
    }

    /**
     * Uses the shared timer, creating it on the first call, and adds a task whose threshold is
     * timeLeft, then starts the timer. Each tick computes threshold minus running seconds, clamped
     * to zero for display. When the threshold is reached, the timer is released and the account
     * checked before the final display update.
     */
    private void startCountdown(final TextView tvEndingTitle, final View tvEndingContent,
                                long timeLeft, final String countdownContent,
                                final String replaceString) {
        if (null == timer) {
            timer = new TimeMachine(1);
        }
        timerTask = new TimeMachine.Task(timeLeft) {
            @Override
            public void onTick(boolean isRemoved, long caredEventTriggeredTimes,
                               long runningSeconds, long threshold) {
                Logger.logFormat("====== AbsoluteConditionTask %s: Do task when threshold(%s sec) reached, now sleepSec: %s sec",
                        hashCode(), this.threshold, runningSeconds);

                // 到了该时间执行后续操作
                if (runningSeconds >= this.threshold) {
                    // 1. 释放时间机器
                    releaseTimer();
                    // 2. 检查账号
                    checkAccount();
                }
                // 倒计时显示
                long countdownSec = this.threshold - runningSeconds;
                // An AlignTextView is re-rendered from the full template with fixed color and size
                // arguments, and only when the template still contains the placeholder.
                if (tvEndingContent instanceof AlignTextView) {
                    if (countdownContent.contains(replaceString)) {
                        ((AlignTextView) tvEndingContent).updateContent(
                                countdownContent.replaceAll(
                                        replaceString,
                                        formatTime(countdownSec < 0 ? 0 : countdownSec,
                                                timeTemplate)), ResUtils.namedColor("m4399_ope_color_666666"), 4, 14);
                    }
                } else if (tvEndingContent instanceof TextView) {
                    // Example with countdownEnd 300: at exactly 299 seconds left the title becomes
                    // afterEndText as plain text, and from then on the content shows
                    // afterTemplate. Before that, the content keeps its initial text.
                    if (null != tvEndingTitle) {
                        if (countdownSec == countdownEnd - 1) {
                            tvEndingTitle.setText(afterEndText);
                        }
                        if (countdownSec < countdownEnd) {
                            ((TextView) tvEndingContent).setText(Html
                                    .fromHtml(formatTime(countdownSec < 0 ? 0 : countdownSec,
                                            afterTemplate)));
                        }
                    } else if (countdownContent.contains(replaceString)) {
                        ((TextView) tvEndingContent).setText(Html.fromHtml(countdownContent
                                .replaceAll(replaceString,
                                        formatTime(countdownSec < 0 ? 0 : countdownSec,
                                                timeTemplate))));
                    }
                }
            }
        };
        timer.add(timerTask);
        timer.start();
    }
}
