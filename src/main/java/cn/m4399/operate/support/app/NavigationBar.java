/*
 * Wraps one navigation bar ViewGroup found in a root view, and each chainable method looks up a
 * child of it by resource id and changes that child's visibility, listener, text or size. Tool
 * buttons come from a ViewStub that is filled with a layout the caller chooses. NullNavigationBar
 * builds an empty RelativeLayout carrying the bar's id, so the inherited constructor finds it, and
 * turns the close, return and title methods into no-ops.
 */
package cn.m4399.operate.support.app;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.support.ResUtils;

public class NavigationBar {
    public static final int MODE_NONE = 0;
    public static final int MODE_CLOSE = 1;
    public static final int MODE_RETURN = 2;

    private final ViewGroup navigationBar;

    /**
     * The bar is looked up by id under root; View.findViewById also matches root itself, which is
     * how NullNavigationBar's bare layout is found.
     */
    public NavigationBar(View root) {
        this.navigationBar = root.findViewById(ResUtils.id("m4399_navigation_bar"));
    }

    /**
     * Unlike hideCloseButton, this needs the layout to hold the close button view; the new
     * listener replaces any earlier one.
     */
    public NavigationBar showCloseButton(View.OnClickListener newListener) {
        View close = navigationBar.findViewById(ResUtils.id("m4399_nav_close"));

        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(newListener);
        return this;
    }

    /**
     * Only the listener is set; the return button keeps the visibility its layout gives it.
     */
    public NavigationBar setReturnListener(View.OnClickListener newListener) {
        View close = navigationBar.findViewById(ResUtils.id("m4399_nav_return"));

        close.setOnClickListener(newListener);
        return this;
    }

    public NavigationBar hideCloseButton() {
        View close = navigationBar.findViewById(ResUtils.id("m4399_nav_close"));

        if (close != null) {
            close.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Shrinks the title to 12sp, removes its margins and sets the bar height to 34dp; a layout
     * without a title view returns unchanged, which covers NullNavigationBar.
     */
    public NavigationBar applyTitleStyle() {
        TextView title = navigationBar.findViewById(ResUtils.id("m4399_nav_title"));
        if (title == null) {
            return this;
        }

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);

        // The cast needs the title's parent to be a LinearLayout.
        LinearLayout.LayoutParams title_params = (LinearLayout.LayoutParams) title.getLayoutParams();
        title_params.setMargins(0, 0, 0, 0);
        title.setLayoutParams(title_params);

        // Example: at a density of 2.0, 34dp becomes 68 pixels; any fraction is truncated by the
        // int cast.
        ViewGroup.LayoutParams bar_params = navigationBar.getLayoutParams();
        // Titlebar height: 34dp.
        bar_params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34F,
                navigationBar.getContext().getResources().getDisplayMetrics());
        navigationBar.setLayoutParams(bar_params);
        return this;
    }

    public void setVisible(boolean visible) {
        navigationBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * An Integer is used as a string resource id and a String as literal text; null or any other
     * type leaves the title unchanged.
     */
    public NavigationBar setTitle(Object title) {
        TextView title_widget = navigationBar.findViewById(ResUtils.id("m4399_nav_title"));
        if (title instanceof Integer) {
            title_widget.setText((Integer) title);
        } else if (title instanceof String) {
            title_widget.setText(String.valueOf(title));
        }
        return this;
    }

    public NavigationBar setToolsClickListener(int rid, View.OnClickListener listener) {
        View widget = inflateTools(rid);
        widget.setOnClickListener(listener);
        return this;
    }

    /**
     * Item ids are looked up inside the inflated tools layout, and ids not found there are
     * skipped.
     */
    public NavigationBar bindTools(int rid, ToolItem... items) {
        View widget = inflateTools(rid);

        for (ToolItem item : items) {
            View viewItem = widget.findViewById(item.viewId);
            if (viewItem == null) {
                continue;
            }
            viewItem.setOnClickListener(item.listener);
        }
        return this;
    }

    /**
     * ViewStub.inflate replaces the stub in the hierarchy, so only one of setToolsClickListener or
     * bindTools can be called, once, per bar.
     */
    private View inflateTools(int rid) {
        final ViewStub tools = navigationBar.findViewById(ResUtils.id("m4399_nav_tools_container"));
        tools.setLayoutResource(rid);
        return tools.inflate();
    }

    static class NullNavigationBar extends NavigationBar {
        public NullNavigationBar(Context context) {
            super(createLayout(context));
        }

        /**
         * The id lets the parent constructor's findViewById match this layout itself, so
         * setVisible has a bar to act on.
         */
        private static ViewGroup createLayout(Context context) {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setId(ResUtils.id("m4399_navigation_bar"));
            return layout;
        }

        @Override
        public NavigationBar showCloseButton(View.OnClickListener newListener) {
            return this;
        }

        @Override
        public NavigationBar setReturnListener(View.OnClickListener newListener) {
            return this;
        }

        @Override
        public NavigationBar hideCloseButton() {
            return this;
        }

        @Override
        public NavigationBar setTitle(Object title) {
            return this;
        }
    }

    /**
     * Pairs a view id in the tools layout with the click listener bindTools attaches to it.
     */
    public static class ToolItem {
        final int viewId;
        final View.OnClickListener listener;

        public ToolItem(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }
}
