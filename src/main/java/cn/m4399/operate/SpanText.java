package cn.m4399.operate;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

/**
 * A text whose %n$s places are filled by link spans, the first span colouring the whole text.
 */
public class SpanText {
    private final String format;
    private final Span[] spans;

    public SpanText(String format, Span[] spans) {
        this.format = format;
        this.spans = spans;
    }

    public abstract static class Span {
        abstract String text();

        abstract Object style();
    }

    public static class ColorSpan extends Span {
        final int color;

        public ColorSpan(int color) {
            this.color = color;
        }

        @Override
        String text() {
            return "";
        }

        @Override
        Object style() {
            return new ForegroundColorSpan(color);
        }
    }

    public static class LinkSpan extends Span {
        final String name;
        final int color;
        final String url;

        public LinkSpan(String name, int color, String url) {
            this.name = name;
            this.color = color;
            this.url = url;
        }

        @Override
        String text() {
            return name;
        }

        @Override
        Object style() {
            return new URLSpan(url);
        }
    }

    public CharSequence build() {
        Object[] args = new Object[spans.length];
        for (int i = 0; i < spans.length; i++) {
            args[i] = spans[i] == null ? "" : spans[i].text();
        }
        String text = String.format(format, args);
        SpannableString s = new SpannableString(text);
        for (int i = 0; i < spans.length; i++) {
            if (spans[i] == null) {
                continue;
            }
            int start = i == 0 ? 0 : text.indexOf(spans[i].text());
            int end = i == 0 ? text.length() : start + spans[i].text().length();
            if (start >= 0) {
                s.setSpan(spans[i].style(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }
}
