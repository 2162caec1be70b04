/*
 * Turns an ImageView into a spinner by setting a ring drawable on it and rotating the whole view
 * with an ObjectAnimator that never stops repeating. The caller keeps the returned animator and
 * has to cancel it to stop the spin.
 */
package cn.m4399.operate.support.component.progress;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Turns an image view into a spinning ring: a three-quarter arc in the given colour.
 */
public class ProgressAnimator {
    /**
     * Only the static start is meant to be used, so no instance can be created.
     */
    private ProgressAnimator() {
    }

    /**
     * @param view   where the ring is drawn
     * @param color  the ring's colour
     * @param rounds turns per second
     */
    public static ObjectAnimator start(ImageView view, int color, int rounds) {
        view.setImageDrawable(new Ring(color));
        ObjectAnimator spin = ObjectAnimator.ofFloat(view, "rotation", 0F, 360F);
        // A turn lasts 1000 ms divided by rounds, with rounds clamped to at least 1. So 2 gives
        // 500 ms, and 0 or a negative value gives 1000 ms rather than a division by zero.
        spin.setDuration(1000L / Math.max(1, rounds));
        spin.setRepeatCount(ValueAnimator.INFINITE);
        // A linear interpolator keeps the speed constant, so each repeat joins the next without
        // easing.
        spin.setInterpolator(new LinearInterpolator());
        spin.start();
        return spin;
    }

    private static class Ring extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        Ring(int color) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void draw(Canvas canvas) {
            // The stroke is a tenth of the shorter side but at least 2 px. Bounds of 48×48 give
            // 4.8 px, and 10×10 gives 1, raised to 2.
            float stroke = Math.max(2F, Math.min(getBounds().width(), getBounds().height()) / 10F);
            paint.setStrokeWidth(stroke);
            oval.set(getBounds());
            // A stroke is centred on its path, so the oval is inset by half the stroke to keep the
            // ring inside the bounds.
            oval.inset(stroke / 2, stroke / 2);
            // The arc starts at 3 o'clock and sweeps 270° clockwise, leaving a quarter gap.
            // useCenter is false, so it draws an arc and not a wedge.
            canvas.drawArc(oval, 0F, 270F, false, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Only the arc is painted and the rest stays transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
