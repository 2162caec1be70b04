package cn.m4399.operate.support.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that {@link ImageLoader} loads into; reset clears it, so the same URL can be
 * loaded into it again.
 */
public class AllowSameURLNetworkImageView extends ImageView {
    public AllowSameURLNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows nothing until the next load sets a drawable, so the view starts empty for a reload.
     */
    public void reset() {
        setImageDrawable(null);
    }
}
