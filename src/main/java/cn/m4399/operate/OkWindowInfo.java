package cn.m4399.operate;

import cn.m4399.operate.support.network.JsonResponse;

import org.json.JSONObject;

/**
 * The window asking a minor to confirm the real name given ("result" of label-index.html with
 * key sdk_smrz_window_ok): a title, a content and two buttons.
 */
public class OkWindowInfo implements JsonResponse {
    private String title = "";
    private String content = "";
    private final Button positive = new Button();
    private final Button negative = new Button();

    @Override
    public boolean isSuccess(int code, JSONObject json) {
        // Needs both a body code of 200 and a "result" object.
        return json.optInt("code") == 200 && json.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject json) {
        // Keys that are missing read as empty strings, so the getters never return null.
        title = json.optString("title");
        content = json.optString("content");
        positive.text = json.optString("positive");
        negative.text = json.optString("negative");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Button getPositiveButton() {
        return positive;
    }

    public Button getNegativeButton() {
        return negative;
    }

    /**
     * Only text is carried; what a click does is up to the caller.
     */
    public static class Button {
        private String text = "";

        public String getText() {
            return text;
        }
    }
}
