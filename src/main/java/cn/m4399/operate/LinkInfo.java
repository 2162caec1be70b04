package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A link of an anti-addiction window: its text and where it leads (a page, or a target that the
 * SDK handles itself).
 */
public class LinkInfo {
    public String text = "";
    public String url = "";
    public String pageUrl = "";
    public String target = "";

    /**
     * A null object gives a link whose fields are all empty strings. Missing keys also read as
     * empty strings, never null.
     */
    public static LinkInfo from(JSONObject json) {
        LinkInfo link = new LinkInfo();
        if (json != null) {
            link.text = json.optString("text");
            link.url = json.optString("url");
            link.pageUrl = json.optString("page_url");
            link.target = json.optString("target");
        }
        return link;
    }
}
