/*
 * Sends the requests for complaint notices: one fetches the current notice for the logged-in user,
 * the other tells the server to close a notice by id. Both send the session device info and the
 * user's state.
 */
package cn.m4399.operate.account.notice;

import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.Callback;
import cn.m4399.operate.support.network.HttpClient;
import cn.m4399.operate.support.network.JsonResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class NoticeApi {
  private static final String URL_CLOSE_NOTICE =
      "https://m.sdk-api.example/openapiv2/complaint-closeNotice.html";
  private static final String URL_NOTICE =
      "https://m.sdk-api.example/openapiv2/complaint-notice.html";

  /**
   * Runs on a new thread with a synchronous request and ignores the response, so the caller never
   * learns the outcome.
   */
  static void closeNotice(final int nid) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        Map<String, String> query = new HashMap<>();
        query.put("device", SdkSession.getInstance().getDeviceInfo());
        query.put("state", SdkSession.getInstance().getUser().state);
        query.put("nid", String.valueOf(nid));

        HttpClient.create().url(URL_CLOSE_NOTICE).params(query).requestSync();
      }
    }).start();
  }

  static void fetchNotice(Callback<NoticeInfo> callback) {
    Map<String, String> query = new HashMap<>();
    query.put("device", SdkSession.getInstance().getDeviceInfo());
    query.put("state", SdkSession.getInstance().getUser().state);

    // Asynchronous; the callback receives a NoticeInfo parsed by the JsonResponse methods below.
    HttpClient.create().url(URL_NOTICE).params(query).request(NoticeInfo.class, callback);
  }

  static class NoticeInfo implements JsonResponse {
    int id;
    String title;
    String content;

    @Override
    public boolean isSuccess(int code, JSONObject result) {
      // Success needs body code 200 and a result field that is present and not null.
      return result.optInt("code") == 200 && !result.isNull("result");
    }

    @Override
    public void parse(JSONObject result) {
      id = result.optInt("id");
      title = result.optString("title");
      content = result.optString("content");
    }
  }
}
