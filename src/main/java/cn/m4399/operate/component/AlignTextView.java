/*
 * Renders an HTML string justified on both edges and replaces each of its links with a span that
 * hands the link's href to a listener instead of opening it. setContent (and its aliases bind and
 * updateContent) styles the view and sets the rewritten text. The spans read the listener only
 * when tapped, so setOnALabelClick may come before or after the content.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Callback;

/**
 * Shows HTML text justified on both edges. A tap on one of its &lt;a&gt; labels hands the label's
 * href to the a-label listener instead of opening it.
 */
public class AlignTextView extends TextView {
    /**
     * Null makes link taps do nothing.
     */
    private Callback<String> aLabelListener;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the HTML content, or hides the view when there is none.
     *
     * @param colorId     colour resource of the text
     * @param lineSpacing extra space between lines, in dp
     * @param textSize    in sp
     */
    public void setContent(String html, int colorId, float lineSpacing, int textSize) {
        // Empty or null content hides the view and returns at once, leaving the earlier text and
        // styling as they were.
        if (TextUtils.isEmpty(html)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setTextColor(getResources().getColor(colorId, getContext().getTheme()));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Converts dp to pixels and adds them between lines, while the multiplier 1 keeps the
        // font's own spacing; for example, 4 dp on a density-2 screen adds 8 px.
        setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, lineSpacing,
                getResources().getDisplayMetrics()), 1F);
        // Inter-word justification exists only from Android O, so older systems show the text
        // unjustified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        setText(linkify(Html.fromHtml(html)));
        // LinkMovementMethod is what sends taps to the clickable spans; without it the links would
        // never fire.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void bind(String html, int colorId, float lineSpacing, int textSize) {
        setContent(html, colorId, lineSpacing, textSize);
    }

    public void updateContent(String html, int colorId, float lineSpacing, int textSize) {
        setContent(html, colorId, lineSpacing, textSize);
    }

    public void setOnALabelClick(Callback<String> listener) {
        this.aLabelListener = listener;
    }

    /**
     * Copies the spanned text so its spans can be swapped, and gives each link a ClickableSpan
     * over the same range with the same flags.
     */
    private CharSequence linkify(Spanned html) {
        SpannableStringBuilder text = new SpannableStringBuilder(html);
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            // The URLSpan is removed so a tap cannot reach its own handler and open the link.
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (aLabelListener != null) {
                        // The href goes out as the result's data, with code 0 and success true.
                        aLabelListener.onResult(new AlResult<>(0, true, "", span.getURL()));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links keep the default link colour but lose the underline.
                    ds.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        return text;
    }
}
