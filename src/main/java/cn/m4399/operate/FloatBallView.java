/*
 * Draws a translucent rounded bar with a trash icon and a label near the bottom of the screen, as
 * its own window added through WindowManager. A caller shows it, then feeds drag coordinates into
 * updateInCloseArea, which flips inCloseArea and redraws so onDraw swaps to the active icon, the
 * inside label and the highlight color; isInCloseArea lets the caller read the result. Screen size
 * comes from WindowHelper at construction and from onScreenSizeChanged later, and both the hit
 * test and the window position depend on it. The attached flag keeps show idempotent and lets size
 * changes act only while the window is added.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

import cn.m4399.operate.support.ResUtils;

/**
 * Close area with a trash icon, shown at the bottom of the screen.
 */
class FloatBallView extends View implements ScreenMonitor.SizeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final RectF bounds = new RectF();
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final ViewConfig config;
    private final Context context;

    private int screenWidth;
    private int screenHeight;
    /**
     * Last result of updateInCloseArea, read by onDraw to choose the icon, the text and the color.
     */
    private boolean inCloseArea;
    /**
     * True from the moment showOrUpdate adds the window until remove runs; it guards against a
     * second add and against updates while detached.
     */
    private boolean attached;

    FloatBallView(Context context) {
        super(context);
        this.context = context;

        config = new ViewConfig();
        // Must run before the text size is set below, which reads config.sizes.textSize.
        initConfig();

        layoutParams = WindowHelper.createLayoutParams(context);
        // The window never receives touches, so its state changes only through updateInCloseArea.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Pair<Integer, Integer> metrics = WindowHelper.getScreenSize(context);
        screenWidth = metrics.first;
        screenHeight = metrics.second;

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(config.sizes.textSize);
    }

    private void initConfig() {
        // Pixels per dp and per sp; each size below is its dp or sp value times these, truncated
        // to int, e.g. 280dp at density 3 gives 840px.
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, context.getResources().getDisplayMetrics());
        float scaledDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1f, context.getResources().getDisplayMetrics());

        config.colors.normalColor = Color.WHITE;
        config.colors.highlightColor = ResUtils.getColor(
                ResUtils.colorId("m4399_color_primary")
        );

        config.sizes.height = (int) (60f * density);
        config.sizes.width = (int) (280 * density);
        config.sizes.bottomMargin = (int) (23 * density);
        config.sizes.textSize = (int) (14 * scaledDensity);
        config.sizes.touchOffset = (int) (30 * density);

        config.labels.closeText = ResUtils.getString(ResUtils.stringId("m4399_ope_fab_close_area_content"));
        config.labels.closeTextInside = ResUtils.getString(ResUtils.stringId("m4399_ope_fab_close_area_content_in"));
        config.labels.trashIcon = ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_ball_rubbish"));
        config.labels.trashIconActive = ResUtils.getDrawable(ResUtils.drawableId("m4399_ope_ball_rubbish_in"));
    }

    void show() {
        showOrUpdate(false);
    }

    @Override
    public void onScreenSizeChanged(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        if (attached) {
            showOrUpdate(true);
        }
    }

    boolean isInCloseArea() {
        return inCloseArea;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(ResUtils.getColor(
                ResUtils.colorId("m4399_ope_color_fab_gc_black")
        ));
        paint.setAlpha(0xb3);

        // Corner radius is one eighth of the bar height, e.g. 180px gives 22px; the bar is the
        // configured width, centered horizontally, and fills the view height.
        float radius = config.sizes.height >> 3;
        float barWidth = config.sizes.width;
        bounds.set((getWidth() - barWidth) / 2, 0, (getWidth() + barWidth) / 2, getHeight());
        canvas.drawRoundRect(bounds, radius, radius, paint);

        paint.setAlpha(0xff);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The baseline is offset by half of ascent (negative) plus descent, so the glyphs sit
        // vertically centered on vCenter.
        int vCenter = getHeight() / 2, padding = config.sizes.textSize, baseline = (int) (vCenter - (fm.descent + fm.ascent) / 2);
        boolean inClose = inCloseArea;
        Drawable icon = inClose ? config.labels.trashIconActive : config.labels.trashIcon;
        String text = inClose ? config.labels.closeTextInside : config.labels.closeText;
        int color = inClose ? config.colors.highlightColor : config.colors.normalColor;
        paint.setColor(color);
        // Text is centered half a text size right of the view center, and the 20dp square icon
        // ends at where the unshifted text would start, leaving a gap of half a text size between
        // them.
        canvas.drawText(text, (getWidth() + padding) >> 1, baseline, paint);

        int textWidth = (int) paint.measureText(text);
        int iconRight = getWidth() / 2 - textWidth / 2;
        icon.setBounds(iconRight - ResUtils.dpToPx(20f), vCenter - ResUtils.dpToPx(10f),
                iconRight, vCenter + ResUtils.dpToPx(10f));
        icon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // The view is sized to the full screen width and the configured bar height.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(config.sizes.height, widthMode);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    void updateInCloseArea(int x, int y) {
        // The point tested is shifted touchOffset (30dp) right and down from the given
        // coordinates.
        x += config.sizes.touchOffset;
        y += config.sizes.touchOffset;

        // Hit box is the bar's horizontal span and a band of the view's height ending bottomMargin
        // above the screen bottom, bounds exclusive; e.g. a 1080x1920 screen, 840px width, 180px
        // height and 69px margin give x in (120, 960) and y in (1671, 1851). Before layout
        // getHeight() is 0 and no point matches.
        boolean inCloseArea = x > (screenWidth - config.sizes.width) / 2
                && x < (screenWidth + config.sizes.width) / 2
                && y > (screenHeight - getHeight()) - config.sizes.bottomMargin
                && y < screenHeight - config.sizes.bottomMargin;

        // Redraws only when the state flips, so repeated moves on the same side cost no redraw.
        if (inCloseArea != this.inCloseArea) {
            this.inCloseArea = inCloseArea;
            invalidate();
        }
    }

    void remove() {
        if (attached) {
            // The flag is cleared before removal, so a failed removal still leaves the view
            // counted as detached.
            attached = false;
            try {
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showOrUpdate(boolean update) {
        // show() on an attached view does nothing; only size changes pass update as true.
        if (attached && !update) {
            return;
        }

        layoutParams.x = 0;
        // Places the window at the left edge with its bottom bottomMargin above the screen bottom;
        // on a size change this moves it too.
        layoutParams.y = screenHeight - config.sizes.height - config.sizes.bottomMargin;

        if (!attached) {
            attached = true;
            try {
                windowManager.addView(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                windowManager.updateViewLayout(this, layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pixel sizes, colors, texts and drawables, filled once by initConfig.
     */
    private static class ViewConfig {
        final Colors colors;
        final Sizes sizes;
        final Labels labels;

        ViewConfig() {
            colors = new Colors();
            sizes = new Sizes();
            labels = new Labels();
        }

        class Colors {
            int normalColor;
            int highlightColor;
        }

        class Sizes {
            int textSize;
            int height;
            int width;
            int bottomMargin;
            int touchOffset;
        }

        class Labels {
            String closeText;
            String closeTextInside;
            Drawable trashIcon;
            Drawable trashIconActive;
        }
    }
}
