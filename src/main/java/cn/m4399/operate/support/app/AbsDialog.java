/*
 * Base dialog whose appearance is described by a Builder. The constructor picks the theme and the
 * cancelable flag; onCreate sets the layout, sizes the window, applies the animation, and then
 * runs the content hooks through setupFrame. Subclasses override setupFrame to wrap the content,
 * or one of the init hooks to fill it, and use the helpers to bind views by id, where a missing
 * view is skipped rather than failing. bindButton hides a button without text and falls back to
 * dismissing when no listener is given. releaseContent runs on each stop.
 */
package cn.m4399.operate.support.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.support.ResUtils;

/**
 * Base of the SDK's dialogs: the layout, theme, size, animation, texts and buttons come from a
 * {@link Builder}; subclasses fill the content in the hooks that onCreate runs.
 */
public abstract class AbsDialog extends Dialog {
    /**
     * Read by the subclasses' hooks as well. The dialog keeps a reference, not a copy, so changes
     * made to the builder before onCreate still apply.
     */
    protected final Builder builder;

    public AbsDialog(Context context, Builder builder) {
        // Theme 0 means the SDK's default dialog style, looked up by name at construction.
        super(context, builder.theme != 0 ? builder.theme : ResUtils.style("m4399.Operate.Theme.Dialog"));
        this.builder = builder;
        setCancelable(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The builder's layout must be set, because onCreate inflates it before any hook can look
        // for views in it.
        setContentView(builder.layout);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = size(builder.width);
            params.height = size(builder.height);
            // Animation 0 leaves the theme's window animations in place.
            if (builder.animation != 0) {
                params.windowAnimations = builder.animation;
            }
            window.setAttributes(params);
        }
        // Runs after the window is sized, so the hooks see the final attributes and the inflated
        // layout.
        setupFrame();
    }

    /**
     * A size is either a dimension resource or a plain value such as MATCH_PARENT.
     */
    private int size(int value) {
        // Resource ids are positive and carry the package in the top byte, so 0x7f070012 shifts to
        // 0x7f and is read as a dimension. MATCH_PARENT (-1), WRAP_CONTENT (-2) and small pixel
        // counts such as 300 pass through unchanged.
        return value > 0 && (value >>> 24) != 0 ? getContext().getResources().getDimensionPixelSize(value) : value;
    }

    // ------------------ Hooks, in the order they run ------------------

    /**
     * The frame around the content; ends by setting up the content.
     */
    protected void setupFrame() {
        setupContent();
    }

    protected void setupContent() {
        // Every hook runs, in this order, each time the dialog is created; the defaults do
        // nothing, so a subclass may override any of them.
        initData();
        initView();
        initViews();
        initContent();
        onCreateContent();
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initContent() {
    }

    protected void onCreateContent() {
    }

    /**
     * Runs when the dialog stops, after it is dismissed.
     */
    protected void releaseContent() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Comes after super.onStop, so the dialog is already hidden when the content is released.
        releaseContent();
    }

    // ------------------ Helpers ------------------

    protected void setOnClick(int viewId, View.OnClickListener listener) {
        // A view id that is absent from the layout is ignored, as in all the helpers here.
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    protected void setViewClickListener(int viewId, View.OnClickListener listener) {
        setOnClick(viewId, listener);
    }

    protected void setViewVisible(int viewId, boolean visible) {
        View view = findViewById(viewId);
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden view takes no space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setText(int viewId, CharSequence text) {
        // The generic findViewById casts to TextView, so the id of any other view type throws
        // ClassCastException.
        TextView view = findViewById(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * Shows the text on the view, or hides the view when there is none.
     */
    protected boolean showText(TextView view, CharSequence text, int textId) {
        if (view == null) {
            return false;
        }
        // The text wins over textId; with neither, or with an empty text, the view is hidden. A
        // text set to "" hides the view even when textId is set.
        CharSequence shown = text != null ? text : textId != 0 ? getContext().getText(textId) : null;
        view.setVisibility(shown == null || shown.length() == 0 ? View.GONE : View.VISIBLE);
        view.setText(shown);
        // Read back from the view, so the result is true exactly when there was something to show.
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Binds a button of the layout to a builder's action; a button without text is hidden, one
     * without listener dismisses the dialog.
     */
    protected void bindButton(int viewId, CharSequence text, int textId,
                              final DialogInterface.OnClickListener listener, final int which) {
        TextView button = findViewById(viewId);
        // The click handler is attached only to a button that is shown.
        if (showText(button, text, textId)) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Receives the dialog itself and the caller's which value, so one listener
                        // can tell the buttons apart.
                        listener.onClick(AbsDialog.this, which);
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * What a dialog is made of. The callers name some settings in two ways (layout/setLayoutId,
     * positive/setPositive/rightButton, negative/setNegative/leftButton, theme/setThemeId).
     */
    public static class Builder {
        /**
         * Width and height default to wrapping the content.
         */
        static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
        int layout;
        int theme;
        int width = WRAP;
        int height = WRAP;
        /**
         * 0 keeps the theme's window animations.
         */
        int animation;
        /**
         * Passed to setCancelable in the constructor, so changes made after construction have no
         * effect.
         */
        boolean cancelable = true;
        /**
         * Texts for subclasses and buttons. A text and the matching id may both be set; for
         * buttons bound through showText, the text is preferred.
         */
        CharSequence title, message, positiveText, negativeText;
        /**
         * Resource ids of the texts, 0 for none; for buttons, an id is read only when the matching
         * text is null.
         */
        int messageId, positiveId, negativeId;
        DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder layout(int layoutId) {
            this.layout = layoutId;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            return layout(layoutId);
        }

        public Builder theme(int themeId) {
            this.theme = themeId;
            return this;
        }

        public Builder setThemeId(int themeId) {
            return theme(themeId);
        }

        /**
         * @param width a dimension resource, or MATCH_PARENT/WRAP_CONTENT
         */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder animation(int styleId) {
            this.animation = styleId;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder message(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder message(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder positive(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Sets only the id. A text set earlier through positive(CharSequence, ...) is kept and
         * still wins in showText, while the listener is replaced.
         */
        public Builder positive(int textId, DialogInterface.OnClickListener listener) {
            this.positiveId = textId;
            this.positiveListener = listener;
            return this;
        }

        public Builder negative(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder negative(int textId, DialogInterface.OnClickListener listener) {
            this.negativeId = textId;
            // As with positive, a negative text set earlier still wins over this id.
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositive(CharSequence text, DialogInterface.OnClickListener listener) {
            return positive(text, listener);
        }

        public Builder setNegative(CharSequence text, DialogInterface.OnClickListener listener) {
            return negative(text, listener);
        }

        public Builder rightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return positive(text, listener);
        }

        public Builder rightButton(int textId, DialogInterface.OnClickListener listener) {
            return positive(textId, listener);
        }

        public Builder leftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return negative(text, listener);
        }

        public Builder leftButton(int textId, DialogInterface.OnClickListener listener) {
            return negative(textId, listener);
        }
    }

    /**
     * The same as {@link Builder}, under the name some callers use; each setting returns Options.
     */
    public static class Options extends Builder {
        /**
         * Each override narrows the return type to Options, so a chain stays on Options. The
         * methods not overridden here, such as setLayoutId, rightButton(int) and leftButton(int),
         * still return Builder.
         */
        @Override
        public Options layout(int layoutId) {
            super.layout(layoutId);
            return this;
        }

        @Override
        public Options theme(int themeId) {
            super.theme(themeId);
            return this;
        }

        @Override
        public Options width(int width) {
            super.width(width);
            return this;
        }

        @Override
        public Options height(int height) {
            super.height(height);
            return this;
        }

        @Override
        public Options animation(int styleId) {
            super.animation(styleId);
            return this;
        }

        @Override
        public Options cancelable(boolean cancelable) {
            super.cancelable(cancelable);
            return this;
        }

        @Override
        public Options title(CharSequence title) {
            super.title(title);
            return this;
        }

        @Override
        public Options message(CharSequence message) {
            super.message(message);
            return this;
        }

        @Override
        public Options message(int messageId) {
            super.message(messageId);
            return this;
        }

        @Override
        public Options positive(CharSequence text, DialogInterface.OnClickListener listener) {
            super.positive(text, listener);
            return this;
        }

        @Override
        public Options positive(int textId, DialogInterface.OnClickListener listener) {
            super.positive(textId, listener);
            return this;
        }

        @Override
        public Options negative(CharSequence text, DialogInterface.OnClickListener listener) {
            super.negative(text, listener);
            return this;
        }

        @Override
        public Options negative(int textId, DialogInterface.OnClickListener listener) {
            super.negative(textId, listener);
            return this;
        }

        @Override
        public Options rightButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // super.rightButton forwards to positive, which dispatches to Options.positive, so the
            // fields are set once.
            super.rightButton(text, listener);
            return this;
        }

        @Override
        public Options leftButton(CharSequence text, DialogInterface.OnClickListener listener) {
            super.leftButton(text, listener);
            return this;
        }
    }
}
