package cn.m4399.operate.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scroll view that stops growing at a maximum height, under the name the SDK's own dialogs
 * use; the body is {@link cn.m4399.operate.aga.anti.MaxHeightScrollView}.
 */
public class MaxHeightScrollView extends cn.m4399.operate.aga.anti.MaxHeightScrollView {
    /**
     * Each constructor passes straight to its match in the body class; layout inflation calls the
     * two-argument one.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
