/*
 * Clips a LinearLayout to a rounded outline with 12 dp corners, turned on when the layout is
 * inflated; setCircled(false) turns the clipping off.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A layout whose corners are rounded, unless it is set circled off.
 */
public class CornerLinearLayout extends LinearLayout {
    public CornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCircled(true);
    }

    public void setCircled(final boolean circled) {
        // Gives the radius in pixels, for example 36 px at density 3. The outline reads the view's
        // size each time it is asked, so it follows resizes.
        final float radius = circled ? 12 * getResources().getDisplayMetrics().density : 0;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(circled);
    }
}
