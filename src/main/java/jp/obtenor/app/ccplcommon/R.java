package jp.obtenor.app.ccplcommon;

public final class R
{
    public static final class color
    {
        public static final int black = 0x7f0c000b;
        public static final int btn_blue_off = 0x7f0c000e;
        public static final int cc_black_alpha00 = 0x7f0c0012;
        public static final int cc_black_alpha20 = 0x7f0c0013;
        public static final int cc_gray_light = 0x7f0c0018;
        public static final int cc_pink = 0x7f0c0019;
        public static final int cc_white = 0x7f0c001b;
        public static final int default_circle_indicator_fill_color = 0x7f0c003e;
        public static final int default_circle_indicator_page_color = 0x7f0c003f;
        public static final int default_circle_indicator_stroke_color = 0x7f0c0040;
        public static final int default_line_indicator_selected_color = 0x7f0c0041;
        public static final int default_line_indicator_unselected_color = 0x7f0c0042;
        public static final int default_title_indicator_footer_color = 0x7f0c0043;
        public static final int default_title_indicator_selected_color = 0x7f0c0044;
        public static final int default_title_indicator_text_color = 0x7f0c0045;
        public static final int default_underline_indicator_selected_color = 0x7f0c0046;
        public static final int dialog_bg = 0x7f0c0048;
        public static final int float_menu_text = 0x7f0c004c;
        public static final int menu_text_grey = 0x7f0c005a;
        public static final int menu_title_white = 0x7f0c005c;
        public static final int store_bg_gray_light = 0x7f0c006d;
        public static final int themer_dark_grey = 0x7f0c0081;
        public static final int themer_grey = 0x7f0c0082;
        public static final int themer_grey_transparent = 0x7f0c0083;
        public static final int themer_tab_blue = 0x7f0c0085;
        public static final int themer_text_dark_blue = 0x7f0c0086;
        public static final int themer_text_drop_shadow = 0x7f0c0087;
        public static final int very_faded_black = 0x7f0c00ae;
        public static final int vpi__background_holo_dark = 0x7f0c00af;
        public static final int vpi__background_holo_light = 0x7f0c00b0;
        public static final int vpi__bright_foreground_disabled_holo_dark = 0x7f0c00b1;
        public static final int vpi__bright_foreground_disabled_holo_light = 0x7f0c00b2;
        public static final int vpi__bright_foreground_holo_dark = 0x7f0c00b3;
        public static final int vpi__bright_foreground_holo_light = 0x7f0c00b4;
        public static final int vpi__bright_foreground_inverse_holo_dark = 0x7f0c00b5;
        public static final int vpi__bright_foreground_inverse_holo_light = 0x7f0c00b6;
        public static final int vpi__dark_theme = 0x7f0c00d3;
        public static final int vpi__light_theme = 0x7f0c00d4;
    }

    public static final class drawable
    {
        public static final int actionbar_shadow = 0x7f02000c;
        public static final int actionbar_top = 0x7f02000d;
        public static final int app_action_icon_reddit = 0x7f020012;
        public static final int app_action_icon_search = 0x7f020013;
        public static final int app_action_icon_searchvoice = 0x7f020014;
        public static final int app_action_icon_settings = 0x7f020015;
        public static final int bg_tile = 0x7f02009a;
        public static final int ccpl_app_address = 0x7f0200d9;
        public static final int ccpl_app_browser = 0x7f0200da;
        public static final int ccpl_app_calculator = 0x7f0200db;
        public static final int ccpl_app_calendar = 0x7f0200dc;
        public static final int ccpl_app_camera = 0x7f0200dd;
        public static final int ccpl_app_clock = 0x7f0200df;
        public static final int ccpl_app_cocoppa = 0x7f0200e0;
        public static final int ccpl_app_facebook = 0x7f0200e1;
        public static final int ccpl_app_googlesearch = 0x7f0200e3;
        public static final int ccpl_app_instagram = 0x7f0200e4;
        public static final int ccpl_app_line = 0x7f0200e5;
        public static final int ccpl_app_mail = 0x7f0200e6;
        public static final int ccpl_app_map = 0x7f0200e7;
        public static final int ccpl_app_memo = 0x7f0200e8;
        public static final int ccpl_app_message = 0x7f0200e9;
        public static final int ccpl_app_music = 0x7f0200ea;
        public static final int ccpl_app_photo = 0x7f0200eb;
        public static final int ccpl_app_skype = 0x7f0200ed;
        public static final int ccpl_app_snapchat = 0x7f0200ee;
        public static final int ccpl_app_telephone = 0x7f0200f0;
        public static final int ccpl_app_twitter = 0x7f0200f1;
        public static final int ccpl_app_video = 0x7f0200f2;
        public static final int ccpl_app_wam = 0x7f0200f3;
        public static final int ccpl_app_weather = 0x7f0200f4;
        public static final int ccpl_app_youtube = 0x7f0200f5;
        public static final int ccpl_button_error_dialog = 0x7f0200f7;
        public static final int ccpl_launcher_icon = 0x7f020114;
        public static final int clear = 0x7f020140;
        public static final int greybackrepeat = 0x7f020248;
        public static final int ic_launcher_action_bar = 0x7f02025e;
        public static final int icon_up_caret = 0x7f020282;
        public static final int menu_title_shadow_blue = 0x7f0202db;
        public static final int noimage_icongray = 0x7f0202f4;
        public static final int ptr_progress_horizontal_holo_center = 0x7f020357;
        public static final int ptr_progress_indeterminate_horizontal_holo = 0x7f020358;
        public static final int ptr_progress_primary_holo = 0x7f020359;
        public static final int ptr_progressbar_indeterminate_holo1 = 0x7f02035a;
        public static final int ptr_progressbar_indeterminate_holo2 = 0x7f02035b;
        public static final int ptr_progressbar_indeterminate_holo3 = 0x7f02035c;
        public static final int ptr_progressbar_indeterminate_holo4 = 0x7f02035d;
        public static final int ptr_progressbar_indeterminate_holo5 = 0x7f02035e;
        public static final int ptr_progressbar_indeterminate_holo6 = 0x7f02035f;
        public static final int ptr_progressbar_indeterminate_holo7 = 0x7f020360;
        public static final int ptr_progressbar_indeterminate_holo8 = 0x7f020361;
        public static final int vpi__tab_indicator = 0x7f020534;
        public static final int vpi__tab_selected_focused_holo = 0x7f020535;
        public static final int vpi__tab_selected_holo = 0x7f020536;
        public static final int vpi__tab_selected_pressed_holo = 0x7f020537;
        public static final int vpi__tab_unselected_focused_holo = 0x7f020538;
        public static final int vpi__tab_unselected_holo = 0x7f020539;
        public static final int vpi__tab_unselected_pressed_holo = 0x7f02053a;
        public static final int white = 0x7f020554;
    }

    public static final class id
    {
        public static final int account_header = 0x7f0e0249;
        public static final int actionbar_shadow = 0x7f0e024a;
        public static final int actionbar_title = 0x7f0e024e;
        public static final int back_action_barLL = 0x7f0e024b;
        public static final int bottom = 0x7f0e003d;
        public static final int categoryText = 0x7f0e0247;
        public static final int choose_action_clear = 0x7f0e024f;
        public static final int desc = 0x7f0e02e0;
        public static final int grid_dialog_root = 0x7f0e0243;
        public static final int header_title = 0x7f0e0244;
        public static final int icon = 0x7f0e019e;
        public static final int imageView1 = 0x7f0e024c;
        public static final int image_bg = 0x7f0e060e;
        public static final int img = 0x7f0e0319;
        public static final int indicator = 0x7f0e0250;
        public static final int layout_main = 0x7f0e0118;
        public static final int list_view = 0x7f0e039d;
        public static final int listview = 0x7f0e0169;
        public static final int none = 0x7f0e002d;
        public static final int root = 0x7f0e008c;
        public static final int text = 0x7f0e000c;
        public static final int theme_store_iconlogo = 0x7f0e024d;
        public static final int title = 0x7f0e000e;
        public static final int top = 0x7f0e003f;
        public static final int triangle = 0x7f0e0040;
        public static final int underline = 0x7f0e0041;
        public static final int view_pager = 0x7f0e0225;
    }

    public static final class layout
    {
        public static final int choose_action_activity = 0x7f030055;
        public static final int dialog_select_default_app = 0x7f0300ca;
        public static final int hotspot_frag = 0x7f030141;
        public static final int item_shortcut = 0x7f0301bf;
        public static final int launch_app_cell = 0x7f0301d3;
        public static final int launch_app_list_layout = 0x7f0301d4;
        public static final int view_list_child = 0x7f030226;
    }

    public static final class string
    {
        public static final int action_battery = 0x7f07058f;
        public static final int action_calculator = 0x7f0704ff;
        public static final int action_calendar = 0x7f070500;
        public static final int action_camera = 0x7f070501;
        public static final int action_clock = 0x7f070502;
        public static final int action_cocoppa = 0x7f070590;
        public static final int action_contact = 0x7f070503;
        public static final int action_email = 0x7f070504;
        public static final int action_facebook = 0x7f070505;
        public static final int action_filemanager = 0x7f070506;
        public static final int action_flashlight = 0x7f070507;
        public static final int action_gallery = 0x7f070508;
        public static final int action_generic = 0x7f070591;
        public static final int action_googleplay = 0x7f070592;
        public static final int action_instagram = 0x7f070509;
        public static final int action_line = 0x7f070593;
        public static final int action_maps = 0x7f07050a;
        public static final int action_message = 0x7f07050b;
        public static final int action_music = 0x7f07050c;
        public static final int action_news = 0x7f07050d;
        public static final int action_notes = 0x7f07050e;
        public static final int action_phone = 0x7f07050f;
        public static final int action_search = 0x7f070594;
        public static final int action_searchvoice = 0x7f070595;
        public static final int action_skype = 0x7f070596;
        public static final int action_sms = 0x7f070510;
        public static final int action_snapchat = 0x7f070597;
        public static final int action_sport = 0x7f070511;
        public static final int action_twitter = 0x7f070512;
        public static final int action_video = 0x7f070513;
        public static final int action_weather = 0x7f070514;
        public static final int action_whatsapp = 0x7f070598;
        public static final int action_youtube = 0x7f070599;
        public static final int acton_internet = 0x7f070516;
        public static final int app_name_browser = 0x7f070017;
        public static final int app_name_calculator = 0x7f070018;
        public static final int app_name_calender = 0x7f070019;
        public static final int app_name_camera = 0x7f07001a;
        public static final int app_name_ccpl = 0x7f07001b;
        public static final int app_name_clock = 0x7f07001c;
        public static final int app_name_cocoppa = 0x7f07001d;
        public static final int app_name_contacts = 0x7f07001e;
        public static final int app_name_facebook = 0x7f07001f;
        public static final int app_name_gallery = 0x7f070020;
        public static final int app_name_genelic = 0x7f070021;
        public static final int app_name_google = 0x7f070022;
        public static final int app_name_instagram = 0x7f070023;
        public static final int app_name_line = 0x7f070025;
        public static final int app_name_mail = 0x7f070026;
        public static final int app_name_map = 0x7f070027;
        public static final int app_name_message = 0x7f070028;
        public static final int app_name_music = 0x7f070029;
        public static final int app_name_notes = 0x7f07002a;
        public static final int app_name_phone = 0x7f07002b;
        public static final int app_name_photos = 0x7f07002c;
        public static final int app_name_setting = 0x7f07002d;
        public static final int app_name_skype = 0x7f07002e;
        public static final int app_name_snapchat = 0x7f07002f;
        public static final int app_name_store = 0x7f070030;
        public static final int app_name_twitter = 0x7f070031;
        public static final int app_name_video = 0x7f070032;
        public static final int app_name_weather = 0x7f070033;
        public static final int app_name_whatsapp = 0x7f070034;
        public static final int ccpl_menu = 0x7f07003e;
        public static final int choose_action = 0x7f07059c;
        public static final int choose_default_activity = 0x7f07059d;
        public static final int choose_shortcut = 0x7f070041;
        public static final int home = 0x7f07054e;
        public static final int hotspot_activity = 0x7f0705b8;
        public static final int hotspot_shortcuts = 0x7f0705b9;
        public static final int intentac_appdraw = 0x7f070552;
        public static final int intentac_drawer = 0x7f0705ba;
        public static final int intentac_expnotif = 0x7f070553;
        public static final int intentac_expquickset = 0x7f070554;
        public static final int intentac_fav = 0x7f070555;
        public static final int intentac_hidenotif = 0x7f070556;
        public static final int intentac_jumpscreen = 0x7f070557;
        public static final int intentac_launcher_menu = 0x7f0705bb;
        public static final int intentac_launcher_setting = 0x7f0705bc;
        public static final int intentac_longpress = 0x7f070558;
        public static final int intentac_shownotif = 0x7f070559;
        public static final int intentac_smartcat = 0x7f07055a;
        public static final int intentac_smartcats = 0x7f07055b;
        public static final int intentac_system_setting = 0x7f0705bd;
        public static final int intentac_systemset = 0x7f07055c;
        public static final int intentac_theme_store = 0x7f0705be;
        public static final int intentac_themerset = 0x7f07055d;
        public static final int intentac_togglenotif = 0x7f07055e;
        public static final int intentac_widget_calendar = 0x7f0705bf;
        public static final int intentac_widget_clock = 0x7f0705c0;
        public static final int intentac_widget_weather = 0x7f0705c1;
        public static final int launcher_setting = 0x7f07032a;
        public static final int loading_themes = 0x7f070560;
        public static final int music_source = 0x7f070562;
        public static final int next = 0x7f070563;
        public static final int open_player = 0x7f070568;
        public static final int playpause = 0x7f07056a;
        public static final int previous = 0x7f07056b;
        public static final int release_to_refresh = 0x7f07056c;
        public static final int select_account = 0x7f0700bd;
        public static final int select_label = 0x7f0705c5;
        public static final int select_shortcut = 0x7f0705c6;
        public static final int setting_drawer = 0x7f0700c6;
        public static final int setting_expand_notification_bar = 0x7f0700c8;
        public static final int swipedown_to_refresh = 0x7f070571;
        public static final int system_setting = 0x7f070485;
        public static final int themer_action = 0x7f0705c7;
        public static final int themer_action_capital = 0x7f0705c8;
        public static final int title_activity_store_top = 0x7f07012f;
        public static final int unread_show_label = 0x7f0705c9;
    }

    /** The app's color resources under the name another build gave this class. */
    public static final class a
    {
        public static final int black = 0x7f0c000b;
    }

    /** The app's id resources under the name another build gave this class. */
    public static final class c
    {
        public static final int account_header = 0x7f0e0249;
        public static final int back_action_barLL = 0x7f0e024b;
        public static final int choose_action_clear = 0x7f0e024f;
        public static final int desc = 0x7f0e02e0;
        public static final int icon = 0x7f0e019e;
        public static final int indicator = 0x7f0e0250;
        public static final int list_view = 0x7f0e039d;
        public static final int title = 0x7f0e000e;
        public static final int view_pager = 0x7f0e0225;
    }

    /** The app's layout resources under the name another build gave this class. */
    public static final class d
    {
        public static final int choose_action_activity = 0x7f030055;
        public static final int hotspot_frag = 0x7f030141;
        public static final int view_list_child = 0x7f030226;
    }

    /** The app's string resources under the name another build gave this class. */
    public static final class e
    {
        public static final int choose_shortcut = 0x7f070041;
        public static final int hotspot_activity = 0x7f0705b8;
        public static final int hotspot_shortcuts = 0x7f0705b9;
        public static final int select_shortcut = 0x7f0705c6;
        public static final int themer_action = 0x7f0705c7;
    }
}
