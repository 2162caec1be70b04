package cn.m4399.operate;

/**
 * Tells the float ball's windows of a new screen size (a rotation).
 */
class ScreenMonitor {
    interface SizeListener {
        /**
         * Called with the size after the change, width first.
         */
        void onScreenSizeChanged(int width, int height);
    }
}
