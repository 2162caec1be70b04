/*
 * Polls the pay server about one order on a background thread from the shared executor, and
 * delivers the last answer to the callback on the main thread. start runs inquire once, then
 * repeats it while the answer is the processing code, up to times-1 more times with a one-second
 * pause before each. Each inquire is a blocking request whose reply is turned into an AlResult.
 */
package cn.m4399.operate.recharge.inquire;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppConfig;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.RawResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the pay server how an order stands, up to a number of times a second apart while it is
 * still processing. The callback hears, on the main thread, code 0 (paid, a success), 2 (still
 * processing), another status the server gave, or a network error.
 */
public class OrderInquirer {
    static final String URL = "https://pay.operate-pay.example/sdk_pay_notify.php";
    static final int PROCESSING = 2;
    private static final long INTERVAL_MS = 1000;

    private final int times;
    private final String orderId;
    private final Callback<Void> callback;

    public OrderInquirer(int times, String orderId, Callback<Void> callback) {
        // At least one inquiry is always made, even when the channel gives 0 or a negative count.
        this.times = Math.max(1, times);
        this.orderId = orderId;
        this.callback = callback;
    }

    public void start() {
        AppConfig.executor().submit(new Runnable() {
            @Override
            public void run() {
                AlResult<Void> result = inquire();
                // The loop stops on any code other than 2. For example, times 3 with replies 2, 2,
                // 2 makes three requests over about two seconds and reports code 2.
                for (int i = 1; i < times && result.code() == PROCESSING; i++) {
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // An interrupt ends polling, and the latest result is still reported.
                        break;
                    }
                    result = inquire();
                }
                final AlResult<Void> last = result;
                // The callback drives UI, so it is posted to the main looper rather than run on
                // the worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(last);
                    }
                });
            }
        });
    }

    private AlResult<Void> inquire() {
        RawResponse raw = HttpClient.create().url(URL)
                .param("ac", "display")
                .param("porder", orderId)
                .param("state", SdkSession.getInstance().getUser().state)
                .requestSync();
        // A negative status means the request got no answer; the body is passed on as the message.
        if (raw.status < 0) {
            return new AlResult<>(AlResult.CODE_NETWORK_ERROR, false, raw.body);
        }
        try {
            JSONObject json = new JSONObject(raw.body);
            JSONObject result = json.optJSONObject("result");
            // A reply whose code is not 200, or that lacks a result object, fails with the
            // server's code (or the HTTP status when code is absent) and the server's message.
            if (json.optInt("code") != 200 || null == result) {
                return new AlResult<>(json.optInt("code", raw.status), false, json.optString("message"));
            }
            // A missing status reads as still processing, so polling goes on; only status 0 counts
            // as success.
            int status = result.optInt("status", PROCESSING);
            return new AlResult<>(status, status == 0, result.optString("message"));
        } catch (JSONException e) {
            // A body that is not JSON fails with the HTTP status, and the raw body becomes the
            // message.
            return new AlResult<>(raw.status, false, raw.body);
        }
    }
}
