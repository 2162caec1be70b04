/*
 * A view that fills a bar from the left to the fraction given by shown, which runs from 0 to 100.
 * changeProgress clamps each new value. It then either jumps to the value or slides to it over 300
 * ms with one animator, and hides the view at 100.
 */
package cn.m4399.operate.support.component.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.m4399.operate.support.ResUtils;

/**
 * A thin page-load progress bar: it slides to each new progress and hides once the page is done.
 */
public class SmoothProgressBar extends View {
    private static final long SLIDE_MS = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float shown;
    private ValueAnimator animator;

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(ResUtils.colorId("m4399_ope_color_progress"), null));
    }

    /**
     * @param progress 0 to 100; at 100 the bar hides
     * @param smooth   slide to the new progress rather than jump
     */
    public void changeProgress(int progress, boolean smooth) {
        if (animator != null) {
            // The running slide is stopped so that two animators never write shown at the same
            // time.
            animator.cancel();
        }
        // Out-of-range input is clamped: 120 becomes 100 and -5 becomes 0.
        final float target = Math.max(0, Math.min(100, progress));
        if (target < shown) {
            // A lower target, as when a new page starts loading, restarts the bar from 0 so it
            // grows rather than shrinks. For example, shown 80 with a new value of 10 slides from
            // 0 to 10.
            shown = 0;
        }
        setVisibility(target >= 100 ? GONE : VISIBLE);
        // At 100 the view is already gone, so the value is set directly without a slide.
        if (!smooth || target >= 100) {
            shown = target;
            invalidate();
            return;
        }
        // The slide starts from the current shown value, so 30 to 60 takes 300 ms.
        animator = ValueAnimator.ofFloat(shown, target).setDuration(SLIDE_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width 400 with shown 25 fills 100 px.
        canvas.drawRect(0, 0, getWidth() * shown / 100F, getHeight(), paint);
    }
}
