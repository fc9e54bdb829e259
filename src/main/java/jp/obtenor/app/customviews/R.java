package jp.obtenor.app.customviews;

public final class R {
    public static final class styleable {
        public static final int[] FlowLayout = {0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069};
        public static final int FlowLayout_horizontalSpacing = 0;
        public static final int FlowLayout_verticalSpacing = 1;
        public static final int FlowLayout_orien = 2;
        public static final int FlowLayout_debugDraw = 3;

        public static final int[] FlowLayout_LayoutParams = {0x7f01006a, 0x7f01006b, 0x7f01006c};
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        public static final int FlowLayout_LayoutParams_layout_verticalSpacing = 2;
        public static final int FlowLayout_LayoutParams_layout_newLine = 0;

        public static final int[] ScaleImageView = {0x7f01009d};
        public static final int ScaleImageView_is_square = 0;

        public static final int[] SlidingLayer = {0x7f0100a1, 0x7f0100a2, 0x7f0100a3, 0x7f0100a4,
                0x7f0100a5, 0x7f0100a6};
        public static final int SlidingLayer_shadowDrawable = 0;
        public static final int SlidingLayer_shadowWidth = 1;
        public static final int SlidingLayer_closeOnTapEnabled = 2;
        public static final int SlidingLayer_openOnTapEnabled = 3;
        public static final int SlidingLayer_offsetWidth = 4;
        public static final int SlidingLayer_stickTo = 5;
    }

    public static final class drawable {
        public static final int indicatormini_off = 0x7f02028f;
        public static final int indicatormini_on = 0x7f020290;
    }
}
