/*
 * Holds one payment channel built from a JSON object: display fields, the allowed amount range,
 * quick-pick amounts and whether it is in maintenance, decided from a status code and optional
 * start and end times. A PayMode must be attached with mode before the layout, confirm text and
 * pay view accessors, which delegate to it. resolveOption and resolveMoneyOption map a requested
 * amount to an allowed one, snapping down or up when rounded, and hasAvailableOption requires both
 * to succeed.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import cn.m4399.operate.recharge.channel.PayMode;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayChannel {
    /**
     * Used when the JSON has no sdk_finish_time.
     */
    private static final int DEFAULT_FINISH_TIME = 6;
    private static final int STAT_OPEN = 0;
    private static final int STAT_CLOSED = 1;

    public final String id;
    public final String shortName;
    public final String iconUrl;
    /**
     * Read from sdk_allow_money when the channel's app is installed, otherwise from
     * sdk_hand_money.
     */
    private final List<Integer> handyMoney;
    private final IntRange allowMoney;
    public final int rank;
    public final int inquiryDuration;
    public final String intro;
    public final String introduction;
    public final boolean inMtState;
    public final String inMtMessage;
    private final String sdkTelephone;
    private final String sdkUnknownError;
    private PayMode mode;

    PayChannel(String id, JSONObject data) {
        this.id = id;
        this.shortName = data.optString("sdk_name", "");
        this.iconUrl = data.optString("ico_url", "");
        this.allowMoney = IntRange.parse(data.optString("sdk_allow_money", "0"));
        // Relies on id already being assigned, since parseMoneyList calls isInstalled, which reads
        // it.
        this.handyMoney = parseMoneyList(id,
                data.optString("sdk_allow_money", "0"),
                data.optString("sdk_hand_money", "0"));
        this.rank = data.optInt("sdk_rank");
        this.introduction = data.optString("introduction");
        // True means the channel is in maintenance, with inMtMessage holding the shutdown text.
        this.inMtState = !isOpenByStatus(data);
        this.inMtMessage = data.optString("shutdown", "");
        this.inquiryDuration = data.optInt("sdk_finish_time", DEFAULT_FINISH_TIME);
        this.intro = data.optString("intro", "");
        this.sdkTelephone = data.optString("sdk_telphone");
        // Both ASCII and full-width colons become full-width commas.
        this.sdkUnknownError = data.optString(
                "sdk_unknow_err").replaceAll("[:\uff1a]", "\uff0c");
    }

    private static boolean isOpenByStatus(JSONObject item) {
        int stat = item.optInt("stat");
        long utcNow = System.currentTimeMillis();
        long utcStart = parseTimestamp(item.optString("starttime"));
        long utcEnd = parseTimestamp(item.optString("endtime"));
        // Stat 1 is closed, stat 0 is open within the optional time window, and any other stat
        // counts as closed.
        if (STAT_CLOSED == stat) {
            return false;
        } else if (STAT_OPEN == stat) {
            // Both times set means open strictly between them; only a start means open after it;
            // with no start time the end time is not checked and the channel is open.
            if (utcStart > 0 && utcEnd > 0) {
                return utcNow > utcStart && utcNow < utcEnd;
            } else if (utcStart > 0 && utcEnd == 0) {
                return utcNow > utcStart;
            }
            return true;
        }

        return false;
    }

    /**
     * Gives the channel the way it pays (its page, description and pay action).
     */
    public PayChannel mode(PayMode mode) {
        // Must be called before layoutId, confirmText or payView, which dereference mode.
        this.mode = mode;
        return this;
    }

    public int layoutId() {
        return mode.layoutId();
    }

    public PayMode describer() {
        return mode;
    }

    public String confirmText() {
        return mode.confirmText();
    }

    public PayMode payAction() {
        return mode;
    }

    public PayView payView() {
        return mode.payView();
    }

    public String telephone() {
        return sdkTelephone;
    }

    public boolean isInstalled() {
        return ChannelApps.isInstalled(id);
    }

    @Override
    public String toString() {
        return "PayChannel{"
                + "id='"
                + id
                + '\''
                + ", shortName='"
                + shortName
                + '\''
                + ", iconUrl='"
                + iconUrl
                + '\''
                + ", handyMoney="
                + handyMoney
                + ", allowMoney="
                + allowMoney
                + ", intro='"
                + intro
                + '\''
                + ", rank="
                + rank
                + ", inquiryDuration="
                + inquiryDuration
                + ", inMtState="
                + inMtState
                + ", inMtMessage='"
                + inMtMessage
                + '\''
                + ", sdkTelephone='"
                + sdkTelephone
                + '\''
                + ", sdkUnknownError='"
                + sdkUnknownError
                + '\''
                + '}';
    }

    public boolean isMoneyAllowed(int value) {
        return allowMoney.isMatch(value);
    }

    public boolean hasAvailableOption(int value, boolean rounded, boolean lesserPreferred) {
        // Both the downward and the upward resolution must be above -1; when not rounded both
        // reduce to the same exact isMatch check.
        return resolveOption(value, rounded, lesserPreferred) > -1 && resolveMoneyOption(value, rounded) > -1;
    }

    private static long parseTimestamp(String text) {
        // Empty or unparsable times give 0, which isOpenByStatus treats as not set.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Timestamp.valueOf expects yyyy-[m]m-[d]d hh:mm:ss[.f...] and reads it in the
            // device's default time zone.
            return Timestamp.valueOf(text).getTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return 0;
    }

    private List<Integer> parseMoneyList(String payChannelName, String allowMoneyText, String handyMoneyText) {
        final List<Integer> options = new ArrayList<>();
        String moneyText = isInstalled() ? allowMoneyText : handyMoneyText;
        // Each comma-separated piece must be a plain integer or NumberFormatException escapes the
        // constructor; e.g. "10,50,100" gives [10, 50, 100] and the default "0" gives [0].
        for (String value : moneyText.split(",")) {
            options.add(Integer.parseInt(value));
        }

        return options;
    }

    /**
     * Return the handy amounts for quick select.
     *
     * @return The handy amounts.
     */
    public List<Integer> getHandyMoney() {
        return handyMoney;
    }

    public boolean isAmountAllowed(int amount) {
        return allowMoney.contains(amount);
    }

    /**
     * Return the quantity option for the amount, or -1 if there is none.
     *
     * @param amount Amount to compute.
     * @param rounded Take the previous allowed value instead of an exact match
     * @param lesserPreferred Not used
     * @return The quantity option, or -1.
     */
    public final int resolveOption(int amount, boolean rounded, boolean lesserPreferred) {
        // Rounded takes allowMoney's previous value; otherwise the amount comes back only on an
        // exact match, e.g. 50 gives 50 if it matches, else -1.
        if (rounded) {
            return allowMoney.previousValue(amount);
        } else {
            if (allowMoney.isMatch(amount)) {
                return amount;
            }
            return -1;
        }
    }

    /**
     * Return the money option for the amount, or -1 if there is none.
     *
     * @param amount  Amount to compute.
     * @param rounded Take the next allowed value instead of an exact match
     * @return The money option, or -1.
     */
    public final int resolveMoneyOption(int amount, boolean rounded) {
        if (rounded) {
            // Same as resolveOption but rounds up through nextValue.
            return allowMoney.nextValue(amount);
        } else {
            if (allowMoney.isMatch(amount)) {
                return amount;
            }
            return -1;
        }
    }
}
