package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A short anti-addiction notice shown as a bubble over the game for {@link #duration} seconds; a
 * bubble of the same tag replaces the one shown.
 */
public class AntiBubbleInfo {
    public String tag = "";
    public String content = "";
    public LinkInfo link = new LinkInfo();
    public int duration;

    /**
     * A missing tag or content reads as an empty string and a missing duration as 0. link is
     * replaced even when the key is absent.
     */
    public static AntiBubbleInfo from(JSONObject json) {
        AntiBubbleInfo b = new AntiBubbleInfo();
        b.tag = json.optString("tag");
        b.content = json.optString("content");
        b.link = LinkInfo.from(json.optJSONObject("link"));
        b.duration = json.optInt("duration");
        return b;
    }
}
