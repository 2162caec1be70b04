/*
 * A ScrollView whose height is capped. onMeasure swaps the height spec for an AT_MOST limit
 * whenever maxHeight is positive, so shorter content shrinks the view and taller content scrolls.
 * The limit starts from the auth-dialog height resource, and setMaxHeight can replace it.
 */
package cn.m4399.operate.aga.anti;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.m4399.operate.support.ResUtils;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight = getResources().getDimensionPixelOffset(ResUtils.dimenId(
            "m4399_ope_aga_auth_dialog_height"));

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 300 px limit gives 200 px for 200 px of content, and 300 px plus scrolling
        // for 500 px. The parent's own height spec is ignored while the limit is positive.
        int heightSpec = maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight,
                MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    /**
     * The argument is a dimension resource id, not pixels, and is converted here.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = getResources().getDimensionPixelOffset(maxHeight);
    }
}
