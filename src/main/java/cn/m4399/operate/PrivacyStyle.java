package cn.m4399.operate;

import cn.m4399.operate.support.ResUtils;

/**
 * The privacy statement of the one-key login page: its text with the linked titles, and their
 * colours.
 */
public class PrivacyStyle {
    private final SpanText text;

    public PrivacyStyle(SpanText text) {
        this.text = text;
    }

    /**
     * 0 when the statement can be shown, else the message of what is wrong with it.
     */
    public int errorRes() {
        // Every other method expects this to be 0 first: baseColor reads spans[0], and text() and
        // links() read spans.
        return text == null || text.spans.length == 0 || text.spans[0] == null
                ? ResUtils.string("m4399_login_error_invalid_privacy") : 0;
    }

    /**
     * The statement with the link titles in their places.
     */
    public String text() {
        Object[] names = new Object[text.spans.length];
        // spans[0] styles the whole text and is no link, so %1$s is filled with an empty string.
        names[0] = "";
        for (int i = 1; i < names.length; i++) {
            // A null span or a span that is no LinkSpan leaves its place empty.
            names[i] = text.spans[i] instanceof SpanText.LinkSpan ? ((SpanText.LinkSpan) text.spans[i]).name : "";
        }
        return String.format(text.format, names);
    }

    /** The number of links. */
    public int links() {
        return text.spans.length - 1;
    }

    public String name(int link) {
        // Links are numbered from 0 after the style span, so link 0 is spans[1].
        SpanText.Span span = text.spans[link + 1];
        return span instanceof SpanText.LinkSpan ? ((SpanText.LinkSpan) span).name : "";
    }

    public String url(int link) {
        SpanText.Span span = text.spans[link + 1];
        return span instanceof SpanText.LinkSpan ? ((SpanText.LinkSpan) span).url : "";
    }

    public int baseColor() {
        return text.spans[0].color;
    }

    public int linkColor() {
        // With no links, or a null first link, the links take the base colour.
        return links() > 0 && text.spans[1] != null ? text.spans[1].color : baseColor();
    }
}
