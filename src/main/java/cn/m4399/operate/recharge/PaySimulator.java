/*
 * Checks with the pay-index endpoint whether an order may go ahead, sending session, user and
 * order fields and a signature built from them. The result maps to one callback: a result code
 * other than 200 fails, except 58, which passes with the server message. A 200 whose body flags
 * yun_game as 1 passes with code 42 and a forwarding message, and any other 200 gives OK. Under a
 * cloud OperateConfig the request is skipped and the callback gets success.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.HashUtils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Order;
import cn.m4399.operate.PayIndexResponse;
import cn.m4399.operate.StringEncoder;
import cn.m4399.operate.provider.LoginResult;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PaySimulator
{
    private static final String PAY_INDEX_URL = "https://m.operate-api.example/openapiv2/pay-index.html";

    void requestPaySimulation(final Order order, final Callback<Void> callback)
    {
        // Reports success with code 0 without sending any request.
        if (OperateCenter.getInstance().getConfig().isForCloud()) {
            callback.onResult(new AlResult<Void>(0, true, "Ignore pay simulation for OperateConfig.setForCloud(true)"));
            return;
        }

        HttpClient.create().url(PAY_INDEX_URL)
                  .params(buildPayParams(order))
                  .execute(PayIndexResponse.class, new Callback<PayIndexResponse>() {
                      @Override
                      public void onResult(AlResult<PayIndexResponse> r)
                      {
                          int responseCode = r.code();
                          if (200 != responseCode) {
                              // Code 58 is treated as success and carries the server's message.
                              if (58 == responseCode) {
                                  callback.onResult(new AlResult<Void>(responseCode, true, r.message()));
                              } else
                                  callback.onResult(new AlResult<Void>(r.code(), false, r.message()));
                              return;
                          }

                          JSONObject rootJson = r.data().getJson();
                          if (isCloudGame(rootJson)) {
                              // Code 42 with success tells the caller the game is a cloud game and
                              // carries the forwarding text.
                              callback.onResult(new AlResult<Void>(42, true,
                                                            ResUtils.getString("m4399_pay_cloud_message_forward")));
                              return;
                          }

                          // common game
                          callback.onResult(AlResult.OK);
                      }
                  });
    }

    boolean isCloudGame(JSONObject rootJson)
    {
        // A null body, or a yun_game missing or other than 1, counts as a common game.
        return (rootJson != null) && 1 == rootJson.optInt("yun_game", 0);
    }

    private Map<String, String> buildPayParams(Order order)
    {
        SdkSession session = SdkSession.getInstance();
        UserModel user = session.getUser();
        LoginResult loginResult = session.getLoginResult();

        Map<String, String> params = new HashMap<>();
        params.put("device", session.getDeviceInfo());
        params.put("state", user.state);
        params.put("mark", order.mark());
        // The same pay type "77" is part of the signed text in generateSign, so the two values
        // must match.
        params.put("pay_type", "77");
        params.put("token", user.accessToken);
        if (order.hasCommodity()) {
            params.put("subject", order.commodity());
        }
        params.put("pay_money", String.valueOf(order.money()));
        params.put("jelock", order.supportExcess() ? "1" : "0");
        params.put("sdk_sign", generateSign(user, order, RechargeContext.getInstance().getConfig().gameUnion));
        params.put("rtnType", "info");
        params.put("server", user.server);
        params.put("body", loginResult.details.body);
        return params;
    }

    /**
     * Joins game union, pay type, money, mark, uid, URL-encoded name and token, then
     * Base64-encodes the text and hashes it with HashUtils. If encoding throws, the raw name is
     * signed instead. For a user named "a b" the signed text contains "a+b".
     */
    private String generateSign(UserModel user, Order order, String gameUnion)
    {
        String userName = user.name;
        try {
            userName = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        StringBuilder sbSign = new StringBuilder();
        sbSign.append(gameUnion)
              .append("77")
              .append(order.money())
              .append(order.mark())
              .append(user.uid)
              .append(userName)
              .append(user.accessToken);
        // start is 8, so the signature is characters 8 to 23 of the hash, 16 in all; the hash
        // string must be at least 24 characters long.
        int bound = 16, start = bound / 2;

        return HashUtils.hash(StringEncoder.base64Encode(sbSign)).substring(start, start + bound);
    }
}
