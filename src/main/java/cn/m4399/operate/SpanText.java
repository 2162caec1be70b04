package cn.m4399.operate;

/**
 * A text whose %n$s places are filled by spans: the first span styles the whole text, each later
 * one is the link of its place.
 */
public class SpanText {
    final String format;
    /**
     * spans[0] pairs with %1$s and styles the text; spans[i] fills %(i+1)$s. For example, three
     * spans give two links, at %2$s and %3$s.
     */
    final Span[] spans;

    public SpanText(String format, Span[] spans) {
        this.format = format;
        this.spans = spans;
    }

    public abstract static class Span {
        final int color;

        Span(int color) {
            this.color = color;
        }
    }

    public static class ColorSpan extends Span {
        public ColorSpan(int color) {
            super(color);
        }
    }

    public static class LinkSpan extends Span {
        final String name;
        final String url;

        public LinkSpan(String name, int color, String url) {
            super(color);
            this.name = name;
            this.url = url;
        }
    }
}
