/*
 * Maps a numeric payment status code to display resources: a resolved subject text plus the ids of
 * an icon drawable, a color and a history-status string. The constructor and setCode use the same
 * lookup. Code 41 selects its own row, and any code outside 0..4 falls back to row 3, while the
 * original code is still stored. The detail and tip setters return this so calls can be chained
 * after setCode. getInquiryUrl falls back to a page URL built from the current order id held by
 * RechargeManager, and isSuccess treats codes 0 and 2 as success.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ResUtils;

import java.util.Locale;

public class PayStatus {
    /**
     * Row used only for code 41: it has its own subject string but reuses the success icon, color
     * and history text.
     */
    private static final int[] ABNORMAL_STATUS_RES = new int[]{
            ResUtils.stringId("m4399_pay_status_bz_mode_subject"),
            ResUtils.drawableId("m4399_pay_status_success_ic"),
            ResUtils.colorId("m4399_pay_status_success_color"),
            ResUtils.stringId("m4399_pay_history_status_success")
    };
    // Rows are indexed by status code.
    private static final int[][] STATUS_RES_TABLE = new int[][]{
            {
                    ResUtils.stringId("m4399_pay_status_success_subject"),
                    ResUtils.drawableId("m4399_pay_status_success_ic"),
                    ResUtils.colorId("m4399_pay_status_success_color"),
                    ResUtils.stringId("m4399_pay_history_status_success")
            },
            {
                    ResUtils.stringId("m4399_pay_status_cancelled_subject"),
                    ResUtils.drawableId("m4399_pay_status_failure_ic"),
                    ResUtils.colorId("m4399_pay_status_failed_color"),
                    ResUtils.stringId("m4399_pay_history_status_unfinished")
            },
            {
                    ResUtils.stringId("m4399_pay_status_processing_subject"),
                    ResUtils.drawableId("m4399_pay_status_processing_ic"),
                    ResUtils.colorId("m4399_pay_status_processing_color"),
                    ResUtils.stringId("m4399_pay_history_status_unfinished")
            },
            {
                    ResUtils.stringId("m4399_pay_status_failed_subject"),
                    ResUtils.drawableId("m4399_pay_status_failure_ic"),
                    ResUtils.colorId("m4399_pay_status_failed_color"),
                    ResUtils.stringId("m4399_pay_history_status_failed")
            },
            {
                    ResUtils.stringId("m4399_pay_status_timeout_subject"),
                    ResUtils.drawableId("m4399_pay_status_failure_ic"),
                    ResUtils.colorId("m4399_pay_status_failed_color"),
                    ResUtils.stringId("m4399_pay_history_status_unfinished")
            }
    };

    /**
     * Only subject, details and tip hold text; icon, color and historyStatus hold resource ids
     * that views resolve later.
     */
    public String subject;
    public String details;
    public String tip;
    public int icon;
    public int color;
    public int code;
    public int historyStatus;
    /**
     * Set only through setInquiryUrl; an empty value makes getInquiryUrl build a URL instead.
     */
    private String inquiryUrl;

    /**
     * The constructor keeps the raw status in code before clamping, so an unknown code still reads
     * back unchanged.
     */
    public PayStatus(int status) {
        code = status;

        int[] resTable;
        if (status == 41) {
            resTable = ABNORMAL_STATUS_RES;
        } else {
            // Example: status 7 is at least the table length 5, and -1 is negative, so both
            // display row 3 (failed), while code stays 7 or -1.
            if (status <= -1 || status >= STATUS_RES_TABLE.length) {
                status = 3;
            }
            resTable = STATUS_RES_TABLE[status];
        }

        // Only the subject is resolved to text here; the other three entries stay ids.
        subject = ResUtils.getString(resTable[0]);
        icon = resTable[1];
        color = resTable[2];
        historyStatus = resTable[3];
    }

    /**
     * Repeats the constructor's lookup on an existing instance and overwrites subject, icon, color
     * and historyStatus. It leaves details and tip untouched, so callers set those again if they
     * should change.
     */
    public PayStatus setCode(int code) {
        this.code = code;

        int[] resTable;
        if (code == 41) {
            resTable = ABNORMAL_STATUS_RES;
        } else {
            if (code <= -1 || code >= STATUS_RES_TABLE.length) {
                code = 3;
            }
            resTable = STATUS_RES_TABLE[code];
        }

        subject = ResUtils.getString(resTable[0]);
        icon = resTable[1];
        color = resTable[2];
        historyStatus = resTable[3];

        return this;
    }

    /**
     * This overload resolves a string resource id to text; the String overload stores the text as
     * given.
     */
    public PayStatus setDetails(int details) {
        this.details = ResUtils.getString(details);
        return this;
    }

    public PayStatus setDetails(String details) {
        this.details = details;
        return this;
    }

    public PayStatus setTip(int warnTip) {
        this.tip = ResUtils.getString(warnTip);
        return this;
    }

    public PayStatus setTip(String warnTip) {
        this.tip = warnTip;
        return this;
    }

    public void setInquiryUrl(String url) {
        inquiryUrl = url;
    }

    /**
     * Returns the stored URL when it is non-empty. Otherwise it formats the notify page address
     * with ac=display and porder set to the current order id, which requires RechargeManager to
     * hold an order.
     */
    public String getInquiryUrl() {
        if (!TextUtils.isEmpty(inquiryUrl)) {
            return inquiryUrl;
        } else {
            String pid = RechargeManager.getInstance().getOrder().getOrderId();
            return String.format(Locale.US, "%s?ac=display&porder=%s",
                    "https://pay.vendor.example/sdk_pay_notify.php", pid);
        }
    }

    /**
     * Code 2 selects the processing row, yet it counts as success here just like code 0.
     */
    public boolean isSuccess() {
        return code == 0 || code == 2;
    }

    @Override
    public String toString() {
        return "PayStatus{" +
                "code=" + code +
                ", subject='" + subject + '\'' +
                ", details='" + details + '\'' +
                ", tip='" + tip + '\'' +
                ", icon=" + icon +
                ", color=" + color +
                ", inquiryUrl='" + inquiryUrl + '\'' +
                '}';
    }
}
