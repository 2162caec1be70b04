package androidx.percentlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int layout_aspectRatio = 2130968744;
        public static final int layout_heightPercent = 2130968747;
        public static final int layout_marginBottomPercent = 2130968750;
        public static final int layout_marginEndPercent = 2130968751;
        public static final int layout_marginLeftPercent = 2130968752;
        public static final int layout_marginPercent = 2130968753;
        public static final int layout_marginRightPercent = 2130968754;
        public static final int layout_marginStartPercent = 2130968755;
        public static final int layout_marginTopPercent = 2130968756;
        public static final int layout_widthPercent = 2130968757;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int PercentLayout_Layout_layout_aspectRatio = 0;
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 2;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 3;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 4;
        public static final int PercentLayout_Layout_layout_marginPercent = 5;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 6;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 8;
        public static final int PercentLayout_Layout_layout_widthPercent = 9;
        public static final int[] PercentLayout_Layout = {2130968744, 2130968747, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757};

        private styleable() {
        }
    }
}
