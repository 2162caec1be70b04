/*
 * Sizes and places the SDK's panel windows, both activities and dialogs, from one shared screen
 * measurement, and closes them through app-wide broadcasts. getLayoutDimension measures the screen
 * once, caches it in static fields and derives each offset, width and height that the layout
 * methods apply. In landscape the screen is split into a left strip, a panel and a right margin,
 * while portrait panels sit at the bottom. Close icons, short taps and container clicks all call
 * sendCloseBroadcasts, which emits three actions suffixed with the game key. Each window listens
 * for one of those actions via registerCloseReceiver and finishes or dismisses itself when it
 * arrives; the returned receiver goes to unregisterCloseReceiver.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.SdkSession;
import cn.m4399.operate.support.ResUtils;

public class WindowLayoutHelper {
    /**
     * Filled by getLayoutDimension on its first call, while screenWidth is still 0, and reused
     * after that by every window.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Time of the latest ACTION_DOWN on either tap-to-close view in adjustDialogLayout. It is
     * static, so all dialogs and both listeners share it.
     */
    private static long lastTouchTime;
    /**
     * Each close action ends with the game key, so games with different keys use distinct action
     * strings.
     */
    private static final String closeUserCenterAction = "new.handler.close.user.center" +
            OperateCenter.getInstance().getConfig().getGameKey();
    private static final String closePersonalCenterAction = "new.handler.close.personal.center" +
            OperateCenter.getInstance().getConfig().getGameKey();
    private static final String closeViceAction = "new.handler.close.vice" +
            OperateCenter.getInstance().getConfig().getGameKey();

    private static void sendCloseUserCenter(Activity activity) {
        activity.sendBroadcast(new Intent(closeUserCenterAction));
    }

    public static void sendCloseVice(Activity activity) {
        activity.sendBroadcast(new Intent(closeViceAction));
    }

    /**
     * Lays out an activity-hosted panel. In portrait the panel is bottom-aligned and a click on
     * the parent view closes it; in landscape the content is inset by the left strip and the right
     * margin. A null activity is ignored.
     */
    public static void adjustActivityLayout(final Activity activity) {
        if (activity == null) {
            return;
        }
        View container = activity.findViewById(ResUtils.id("m4399_ope_id_container"));
        View closeIcon = activity.findViewById(ResUtils.id("m4399_ope_id_iv_close"));
        View placeholderContainer = activity.findViewById(ResUtils.id("m4399_ope_id_placeholder_container"));
        View placeholderCloseIcon = activity.findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close"));
        // Both values are 0 in portrait. In landscape a 2400 px wide screen gives left 825 and
        // right 600 minus 16dp.
        int left = getLayoutDimension(activity.getWindow(), "left");
        int right = getLayoutDimension(activity.getWindow(), "right");
        boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();

        if (isPortrait) {
            Window window = activity.getWindow();
            View parent = activity.findViewById(ResUtils.id("m4399_ope_id_parent"));
            parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCloseBroadcasts(activity);
                }
            });
            WindowManager.LayoutParams p = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.MATCH_PARENT;

            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The container is 13/16 of the screen height plus 20dp; e.g. a 2400 px tall screen
            // gives 1950 + dpToPx(20).
            params.height = getLayoutDimension(window, "height") + ResUtils.dpToPx(20);
            container.setLayoutParams(params);
        } else {
            container.setPadding(left, 0, right, 0);
            placeholderContainer.setPadding(left, 0, right, 0);
        }

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowLayoutHelper.sendCloseBroadcasts(activity);
            }
        });
        activity.findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCloseBroadcasts(activity);
            }
        });
        // Both close icons receive the same params object, so they share one size: 64x20dp in
        // portrait and 16x48dp in landscape.
        ViewGroup.LayoutParams params = placeholderCloseIcon.getLayoutParams();
        params.width = ResUtils.dpToPx(isPortrait ? 64 : 16);
        params.height = ResUtils.dpToPx(isPortrait ? 20 : 48);
        closeIcon.setLayoutParams(params);
        placeholderCloseIcon.setLayoutParams(params);
    }

    /**
     * Gives the dialog's panel and its placeholder twin the same size, and makes a quick tap on
     * either parent view close all panels.
     */
    public static void adjustDialogLayout(final Dialog dialog) {
        View container = dialog.findViewById(ResUtils.id("m4399_ope_id_container"));
        View closeIcon = dialog.findViewById(ResUtils.id("m4399_ope_id_iv_close"));
        View placeholderContainer = dialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_container"));
        View placeholderCloseIcon = dialog.findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close"));
        boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();

        Window window = dialog.getWindow();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // In landscape the container spans the left strip plus 16dp, e.g. 825 + dpToPx(16) on a
        // 2400 px screen; in portrait it fills the width.
        params.width = isPortrait ? WindowManager.LayoutParams.MATCH_PARENT :
                getLayoutDimension(window, "left") + ResUtils.dpToPx(16);
        params.height = isPortrait ?
                getLayoutDimension(window, "height") + ResUtils.dpToPx(20) :
                WindowManager.LayoutParams.MATCH_PARENT;
        container.setLayoutParams(params);
        //占位view的大小同容器一致
        RelativeLayout.LayoutParams placeholderContainerParams =
                (RelativeLayout.LayoutParams) placeholderContainer.getLayoutParams();
        placeholderContainerParams.width = isPortrait ? WindowManager.LayoutParams.MATCH_PARENT :
                getLayoutDimension(window, "left") + ResUtils.dpToPx(16);
        placeholderContainerParams.height = isPortrait ?
                getLayoutDimension(window, "height") + ResUtils.dpToPx(20) :
                WindowManager.LayoutParams.MATCH_PARENT;
        placeholderContainer.setLayoutParams(placeholderContainerParams);

        // A press counts as a tap only if ACTION_UP comes under 200 ms after ACTION_DOWN. A 150 ms
        // touch closes the panels and a 300 ms drag does not. Returning false leaves the event to
        // other handlers.
        dialog.findViewById(ResUtils.id("m4399_ope_id_parent")).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long pressTime = System.currentTimeMillis() - lastTouchTime;
                        if (pressTime < 200) {
                            // The broadcasts are sent through the dialog's owner activity, so an
                            // owner must have been set on the dialog.
                            sendCloseBroadcasts(dialog.getOwnerActivity());
                        }
                        break;
                }

                return false;
            }
        });

        dialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_parent")).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        long pressTime = System.currentTimeMillis() - lastTouchTime;
                        if (pressTime < 200) {
                            sendCloseBroadcasts(dialog.getOwnerActivity());
                        }
                        break;
                }
                return false;
            }
        });

        ViewGroup.LayoutParams closeParams = placeholderCloseIcon.getLayoutParams();
        closeParams.width = ResUtils.dpToPx(isPortrait ? 64 : 16);
        closeParams.height = ResUtils.dpToPx(isPortrait ? 20 : 48);
        closeIcon.setLayoutParams(closeParams);
        placeholderCloseIcon.setLayoutParams(closeParams);
    }

    /**
     * Runs only on API 28 and later, and lets the window draw into the cutout along the short
     * edges.
     */
    public static void applyDisplayCutout(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            //全屏模式，内容区伸展到刘海区域（P开始支持）
            //0: 表示只有在全屏下的时候内容区域才伸展到刘海区域，非全屏时不会伸展到刘海区域
            //1: 表示全屏非全屏时内容区都会伸展到刘海区域
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
            //横屏时内容延伸到状态栏下方，竖屏时清除该设置
            View decorView = window.getDecorView();
            // Landscape replaces all system UI flags with these two. Portrait clears only these
            // two bits and keeps any others.
            if (OperateCenter.getInstance().getConfig().isLandscape()) {
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                int visibility = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(visibility
                        & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
            }
        }
    }

    public static void sendClosePersonalCenter(Activity activity) {
        activity.sendBroadcast(new Intent(closePersonalCenterAction));
    }

    //横屏时导航栏透明
    public static void applyLandscapeWindowFlags(Window window) {
        boolean isLandscape = OperateCenter.getInstance().getConfig().isLandscape();
        // On API 21 and later the window draws the navigation bar itself and makes it transparent.
        // API 19-20 only gets the translucent flag. Portrait or a null window changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isLandscape && window != null) {
            //导航栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isLandscape && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Turns the dialog into a non-modal panel: touches outside it pass to the windows behind,
     * while the dialog is still told about them. It looks up the close icons by id, so the content
     * view must already be set.
     */
    public static void configureDialogWindow(final Dialog dialog, boolean enlarged, boolean closeVisible) {
        Window window = dialog.getWindow();
        if (window != null) {
            //窗口外的触摸事件交给后面的窗口处理
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            //接收窗口外的触摸通知
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
            WindowManager.LayoutParams params = window.getAttributes();
            boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();
            // Landscape windows sit at the left with x equal to the left strip, so the panel
            // starts to the right of it. In portrait x is 0 and the window is bottom-aligned.
            params.gravity = isPortrait ? (Gravity.BOTTOM) : Gravity.LEFT;
            // The landscape width below is viceWidth, e.g. 2400 - 825 - 552 = 1023 px when
            // dpToPx(16) is 48, plus half a dp on API 26 and later when not enlarged. The portrait
            // height matches the container height set in adjustDialogLayout.
            params.x = getLayoutDimension(dialog.getWindow(), "left");
            //固定宽度
            params.width = isPortrait ? WindowManager.LayoutParams.MATCH_PARENT :
                    getLayoutDimension(dialog.getWindow(), "viceWidth") +
                            ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !enlarged) ? ResUtils.dpToPx(0.5f) : 0);
            params.height = isPortrait ?
                    getLayoutDimension(dialog.getWindow(), "height") + ResUtils.dpToPx(20) :
                    WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            final View closeIcon = dialog.findViewById(ResUtils.id("m4399_ope_id_iv_close"));
            View placeholderCloseIcon = dialog.findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close"));
            ViewGroup.LayoutParams closeParams = placeholderCloseIcon.getLayoutParams();
            closeParams.width = ResUtils.dpToPx(isPortrait ? 64 : 16);
            closeParams.height = ResUtils.dpToPx(isPortrait ? 20 : 48);
            closeIcon.setLayoutParams(closeParams);
            placeholderCloseIcon.setLayoutParams(closeParams);

            // Close icons that are not visible stay clickable but are fully transparent.
            closeIcon.setAlpha(closeVisible ? 1 : 0);
            placeholderCloseIcon.setAlpha(closeVisible ? 1 : 0);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCloseBroadcasts(dialog.getOwnerActivity());
                }
            });
            // Clicks that reach the container also close all panels.
            dialog.findViewById(ResUtils.id("m4399_ope_id_container")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCloseBroadcasts(dialog.getOwnerActivity());
                }
            });
            placeholderCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCloseBroadcasts(dialog.getOwnerActivity());
                }
            });
        }
    }

    /**
     * A missing view is ignored here, unlike in setPlaceholderContainerVisibility, which needs the
     * view to exist.
     */
    public static void setPlaceholderParentVisibility(Dialog dialog, int visibility) {
        View containerView = dialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_parent"));
        if (containerView != null) {
            containerView.setVisibility(visibility);
        }
    }

    public static void setPlaceholderContainerVisibility(Dialog dialog, int progress) {
        View containerView = dialog.findViewById(ResUtils.id("m4399_ope_id_placeholder_container"));
        // Hides the placeholder once progress passes 99, so 100 hides it and 99 keeps it visible.
        containerView.setVisibility(progress > 99 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reads the host activity's visible frame and, on API 26 only, the right edge of the given
     * window, then derives the named dimensions. Before API 28 the width is that right edge minus
     * the left edge; from API 28 it is the frame's right edge alone.
     */
    public static int getLayoutDimension(Window window, String type) {
        //Rect：矩形框，window实际可用尺寸(除去虚拟导航区域)
        View decorView = SdkSession.getInstance().getActivity().getWindow().getDecorView();
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int originLeft = rect.left;
        int originRight = rect.right;
        decorView = window.getDecorView();
        rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int validRight = rect.right;
        //屏幕宽度
        if (screenWidth == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    originRight = validRight;
                }
                originRight = Math.abs(originRight) - originLeft;
            }
            screenWidth = originRight;
            screenHeight = ResUtils.getScreenHeight();
        }
        boolean isPortrait = OperateCenter.getInstance().getConfig().isPortrait();
        // Landscape, 2400 px wide with dpToPx(16) = 48: customWidth = 825 and customMargin = 600 -
        // 48 = 552, giving left 825, right 552, mainRight 1527, width 1848 and viceWidth 1023.
        // Portrait sets both to zero, so width and viceWidth become the full screen width.
        int customWidth = isPortrait ? 0 : screenWidth * 11 / 32;
        int customMargin = isPortrait ? 0 : (screenWidth / 4 - ResUtils.dpToPx(16));
        switch (type) {
            case "left":
                return customWidth;
            case "right":
                return customMargin;
            case "mainRight":
                return isPortrait ? 0 : screenWidth - customWidth - ResUtils.dpToPx(16);
            case "width":
                return screenWidth - customMargin;
            case "height":
                return screenHeight * 13 / 16;
            case "viceWidth":
                return screenWidth - customWidth - customMargin;
        }
        // Any type the switch does not recognise yields 0.
        return 0;
    }

    /**
     * Closes every panel at once, since each receiver from registerCloseReceiver listens for
     * exactly one of these three actions.
     */
    public static void sendCloseBroadcasts(Activity activity) {
        sendCloseUserCenter(activity);
        sendClosePersonalCenter(activity);
        sendCloseVice(activity);
    }

    /**
     * type chooses the close action to listen for, as in buildCloseFilter. Without a dialog the
     * activity is finished; otherwise only the dialog is dismissed.
     */
    public static BroadcastReceiver registerCloseReceiver(
            final Activity activity, final Dialog dialog, String type) {
        final BroadcastReceiver closedAutoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any Throwable from finishing or dismissing is printed and not rethrown from
                // onReceive.
                try {
                    if (dialog == null) {
                        activity.finish();
                    } else {
                        dialog.dismiss();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        };

        activity.registerReceiver(closedAutoReceiver, buildCloseFilter(type));
        return closedAutoReceiver;
    }

    /**
     * Null arguments are skipped. The exception Android throws for a receiver that is not
     * registered is caught, so a second call only logs it.
     */
    public static void unregisterCloseReceiver(Activity activity, BroadcastReceiver receiver) {
        if (activity != null && receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An unknown type leaves the filter with no actions, so a receiver registered with it never
     * fires.
     */
    public static IntentFilter buildCloseFilter(String type) {
        IntentFilter intentFilter = new IntentFilter();
        switch (type) {
            case "userCenter":
                intentFilter.addAction(closeUserCenterAction);
                break;
            case "vice":
                intentFilter.addAction(closeViceAction);
                break;
            case "personalCenter":
                intentFilter.addAction(closePersonalCenterAction);
                break;
        }
        return intentFilter;
    }

    //横屏时内容区伸展到刘海区域
    public static void applyLandscapeCutout(Window window) {
        // Applies the same cutout and layout flags as the landscape branch of applyDisplayCutout,
        // but in portrait it does nothing instead of clearing the flags.
        boolean isLandscape = OperateCenter.getInstance().getConfig().isLandscape();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isLandscape && window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            //全屏模式，内容区伸展到刘海区域（P开始支持）
            //0: 表示只有在全屏下的时候内容区域才伸展到刘海区域，非全屏时不会伸展到刘海区域
            //1: 表示全屏非全屏时内容区都会伸展到刘海区域
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
            //横屏时内容延伸到状态栏下方
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
