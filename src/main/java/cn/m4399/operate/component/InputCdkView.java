/*
 * Text field for entering a CDK. On a long press it checks the clipboard and, when the text
 * matches CdkFormat, shows a floating tooltip above the field offering that code. The nested
 * PasteTooltip owns a separate window added through WindowManager: show hides any previous
 * tooltip, stores the code, measures and positions the window, then adds it and listens for global
 * layouts to keep it placed. Tapping the tooltip fills the field and hides the tooltip; a touch
 * outside its area also hides it.
 */
package cn.m4399.operate.component;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.CdkFormat;
import cn.m4399.operate.support.ResUtils;

public class InputCdkView extends EditText {
    private final PasteTooltip tooltip;

    public InputCdkView(Context context) {
        this(context, null);
    }

    public InputCdkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        tooltip = new PasteTooltip(context, this);
    }

    /**
     * Returns null when there is no clipboard service, no clip, an empty clip, or a first item
     * without text; only the first item is read.
     */
    private String getClipboardText() {
        ClipboardManager manager =
                ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE));
        if (manager == null) {
            return null;
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() <= 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).getText();
        return text == null ? null : text.toString();
    }

    /**
     * Returns true only when the clipboard text matches the CDK format and the tooltip was asked
     * to show it; the field text is not changed here.
     */
    public boolean pasteFromClipboard() {
        String clip = getClipboardText();
        if (CdkFormat.matches(clip)) {
            tooltip.show(clip);
            return true;
        }
        return false;
    }

    /**
     * Always consumes the long press without calling the superclass, so the field's default
     * long-press handling does not run.
     */
    @Override
    public boolean performLongClick() {
        pasteFromClipboard();
        return true;
    }

    private static class PasteTooltip {
        private final View tipView;
        private final WindowManager.LayoutParams layoutParams;
        private final EditText editText;
        private final Context context;
        /**
         * Starts empty, so a click before any show puts an empty string in the field.
         */
        private String pendingCdk = "";
        /**
         * Screen-coordinate bounds of the tooltip, recomputed on every show and relayout; the
         * touch listener tests raw touch points against it.
         */
        private Rect anchorRect = new Rect();
        /**
         * True from showTooltip until hide; hide and relayout act only while it is set.
         */
        private boolean showing = false;

        public PasteTooltip(Context context, final EditText editText) {
            this.context = context;
            this.editText = editText;

            tipView = View.inflate(
                    context,
                    ResUtils.layout("m4399_ea_activation_view_paste_cdk_tool_tip"),
                    null
            );
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            // The tooltip is laid out in absolute screen coordinates and takes no focus; touches
            // outside its area go on to the screen behind and hide it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;


            tipView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Raw coordinates are screen positions, matching the screen-based anchor
                    // rectangle. Returning false lets the click listener still receive touches
                    // inside the tooltip.
                    if (!anchorRect.contains(
                            Math.round(motionEvent.getRawX()),
                            Math.round(motionEvent.getRawY()))) {
                        hide();
                    }
                    return false;
                }
            });

            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.setText(pendingCdk);
                    editText.setSelection(pendingCdk.length());
                    hide();
                }
            });
        }

        private void showCdk(String cdk) {
            pendingCdk = cdk;

            TextView cdkTextView = tipView.findViewById(ResUtils.id("m4399_ea_id_paste_cdk_text"));
            cdkTextView.setText(context.getString(ResUtils.string("m4399_ea_activation_paste_cdk")) + cdk);
        }

        /**
         * Example: a field at screen (100, 500) with width 300 and a tooltip measuring 200 by 60
         * gives offsetX 50 and a rectangle from (150, 440) to (350, 500). The tooltip is centred
         * above the field, with its bottom edge on the field's top.
         */
        private void measureAnchor() {
            // An unspecified spec lets the tooltip take its natural size.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tipView.measure(spec, spec);

            int width = tipView.getMeasuredWidth();
            int height = tipView.getMeasuredHeight();

            int[] location = new int[2];
            editText.getLocationOnScreen(location);

            int offsetX = (editText.getWidth() - width) / 2;
            int offsetY = location[1] - height;

            anchorRect = new Rect(
                    location[0] + offsetX,
                    offsetY,
                    location[0] + offsetX + width,
                    offsetY + height
            );
        }

        private void hide() {
            if (showing) {
                // Failures while removing the window or the layout listener are ignored, and the
                // flag is cleared either way; removeOnGlobalLayoutListener exists only from API
                // 16.
                try {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .removeView(tipView);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tipView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(layoutListener);
                    }
                } catch (Exception ignored) {
                }

                showing = false;
            }
        }

        /**
         * Repositions the tooltip whenever its view tree lays out, keeping it aligned with the
         * field while shown.
         */
        private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        relayout();
                    }
                };

        /**
         * With START and TOP gravity, x and y place the window's top-left corner at the anchor's
         * screen position.
         */
        private void updateLayoutParams() {
            layoutParams.width = anchorRect.width();
            layoutParams.height = anchorRect.height();
            layoutParams.x = anchorRect.left;
            layoutParams.y = anchorRect.top;
        }

        public void show(String cdk) {
            // Hiding first keeps a repeated show from adding the same view to the window manager
            // twice.
            hide();
            showCdk(cdk);
            showTooltip();
        }

        private void showTooltip() {
            measureAnchor();
            updateLayoutParams();

            try {
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                        .addView(tipView, layoutParams);
                tipView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            } catch (Exception ignored) {
            }
            showing = true;
        }

        private void relayout() {
            if (showing) {
                measureAnchor();
                updateLayoutParams();
                try {
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .updateViewLayout(tipView, layoutParams);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
