package cn.m4399.operate.extension.index;

/**
 * Helpers for the addresses of the SDK's pages.
 */
public class UrlUtils {
    /**
     * Appends {@code query} ("k=v&...") to the url's query, keeping a fragment at the end.
     */
    public static String appendQuery(String url, String query) {
        // The fragment starts at the first '#' and is put back after the query.
        int hash = url.indexOf('#');
        String base = hash < 0 ? url : url.substring(0, hash);
        String fragment = hash < 0 ? "" : url.substring(hash);
        // For example, "a?x=1#f" with "y=2" gives "a?x=1&y=2#f", and "a" gives "a?y=2".
        String sep = base.indexOf('?') < 0 ? "?" : base.endsWith("?") || base.endsWith("&") ? "" : "&";
        return base + sep + query + fragment;
    }
}
