package com.example.android_newpopupmenu_lib;

public final class R {

    public static final class id {
        public static final int title = 2131623950;
        public static final int icon = 2131624350;
        public static final int header_title = 2131624516;
        public static final int items = 2131625658;
    }

    public static final class layout {
        public static final int menu_list_item = 2130903516;
        public static final int popup_menu = 2130903556;
    }

    public static final class string {
        public static final int app_name = 2131165577;
    }

    public static final class drawable {
        public static final int bg_tile = 2130837658;
        public static final int greybackrepeat = 2130838088;
        public static final int ic_launcher = 2130838109;
        public static final int menu_title_shadow = 2130838234;
        public static final int list_background = 2130838168;
        public static final int panel_background = 2130838295;
        public static final int balloon_down_left_gray = 2130837624;
        public static final int balloon_down_right_gray = 2130837625;
        public static final int null_img = 2130838289;
        public static final int balloon_up_right_gray = 2130837627;
        public static final int balloon_up_left_gray = 2130837626;
    }
}
