/*
 * Caches the session user's available payment balance, fetched over HTTP, for five minutes.
 * queryBalance answers straight from the cache while it is fresh. Otherwise it installs an empty
 * cache, requests the amount for the session user and game union, and keeps the parsed cache only
 * when the request succeeds. clear drops the cache, so the next query goes to the network, and
 * getAmount returns whatever the current cache holds, -1 when nothing was parsed.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.JsonResultParser;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

class BalanceManager
{
    private BalanceCache cache = new BalanceCache();
    private static final String URL = "https://pay.operate-pay.example/sdk_pay_notify.php";

    double getAmount()
    {
        return cache.balance;
    }

    void clear()
    {
        cache = new BalanceCache();
    }

    void queryBalance(final Callback<Double> callback)
    {
        if (cache.isFresh()) {
            callback.onResult(new AlResult<>(AlResult.OK, cache.balance));
            return;
        }

        // Replacing the cache before the request makes getAmount return -1 while the request is in
        // flight.
        cache = new BalanceCache();
        buildBalanceRequest().execute(BalanceCache.class, new Callback<BalanceCache>() {
            @Override
            public void onResult(AlResult<BalanceCache> r)
            {
                if (r.success()) {
                    cache = r.data();
                }

                // On failure the empty cache installed above stays in place, so the callback gets
                // -1 along with the error code and message of the failed result.
                callback.onResult(new AlResult<>(r, cache.balance));
            }
        });
    }

    private HttpClient buildBalanceRequest()
    {
        UserModel user = SdkSession.getInstance().getUser();
        return HttpClient.create().url(URL)
                         .param("ac", "amount")
                         .param("uid", user.uid)
                         .param("token", user.accessToken)
                         .param("game_union", RechargeContext.getInstance().getConfig().gameUnion);
    }

    static class BalanceCache implements JsonResponse
    {
        private static final double NO_BALANCE = -1;
        private static final double ZERO_BALANCE = 0;
        // 5 minutes
        private static final long CACHE_DURATION_MS = 300000;
        double balance = NO_BALANCE;
        long expireTime;

        public boolean isFresh()
        {
            // A missing amount object sets balance to 0 but leaves expireTime at 0, so a zero
            // balance is not fresh and the next query refetches; a missing amount field gives -1,
            // which also fails this check.
            return balance != NO_BALANCE && System.currentTimeMillis() < expireTime;
        }

        @Override
        public boolean isSuccess(int stCode, JSONObject root)
        {
            // Success needs HTTP 200, and a JsonResultParser expecting "success" under "stat" must
            // match the body.
            return 200 == stCode && new JsonResultParser().expect("success", new String[]{"stat"}).matches(root);
        }

        @Override
        public void parse(JSONObject root)
        {
            JSONObject amount = root.optJSONObject("amount");
            if (null != amount) {
                balance = amount.optDouble("u_avallable_amount", NO_BALANCE);
                expireTime = System.currentTimeMillis() + CACHE_DURATION_MS;
            } else {
                balance = ZERO_BALANCE;
            }
        }
    }
}
