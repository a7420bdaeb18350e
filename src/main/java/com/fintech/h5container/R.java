package com.fintech.h5container;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int permissions = 2130903041;

        private array() {
        }
    }

    public static final class attr {
        public static final int ImgDraw = 2130968576;
        public static final int ImgDrawHeight = 2130968577;
        public static final int ImgDrawMaxHeight = 2130968578;
        public static final int ImgDrawMaxWidth = 2130968579;
        public static final int ImgDrawMinHeight = 2130968580;
        public static final int ImgDrawMinWidth = 2130968581;
        public static final int ImgDrawWidth = 2130968582;
        public static final int TVText = 2130968583;
        public static final int TVTextColor = 2130968584;
        public static final int TVTextSize = 2130968585;
        public static final int back_color = 2130968643;
        public static final int ff_line_color = 2130968734;
        public static final int ff_line_length = 2130968735;
        public static final int ff_line_width = 2130968736;

        private attr() {
        }
    }

    public static final class color {
        public static final int COLOR_BLUE_283d78 = 2131099648;
        public static final int COLOR_BLUE_2d4486 = 2131099649;
        public static final int COLOR_BLUE_96a1c2 = 2131099650;
        public static final int COLOR_GREY_dadbe2 = 2131099651;
        public static final int COLOR_TRANSPARENT_00000000 = 2131099652;
        public static final int COLOR_WHITE_FFFFFE = 2131099653;
        public static final int aqua = 2131099684;
        public static final int black = 2131099706;
        public static final int blue = 2131099708;
        public static final int colorAccent = 2131099725;
        public static final int colorPrimary = 2131099732;
        public static final int colorPrimaryDark = 2131099733;
        public static final int color_4A4A4A = 2131099737;
        public static final int common_button_disabled_color = 2131099745;
        public static final int common_button_normal_color = 2131099746;
        public static final int common_button_pressed_color = 2131099747;
        public static final int common_text_color = 2131099751;
        public static final int contents_text = 2131099752;
        public static final int darkgoldenrod = 2131099761;
        public static final int divider_color = 2131099792;
        public static final int gray = 2131099810;
        public static final int green = 2131099811;
        public static final int grey = 2131099813;
        public static final int mblue = 2131099886;
        public static final int nav_color = 2131099901;
        public static final int nav_title_color = 2131099902;
        public static final int orange = 2131099911;
        public static final int red = 2131099938;
        public static final int result_points = 2131099940;
        public static final int translucent_background = 2131099995;
        public static final int transparent = 2131099997;
        public static final int white = 2131100004;
        public static final int yys_ux_light_button_text_color = 2131100007;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
        public static final int border_width_5 = 2131165262;
        public static final int divide_dimen = 2131165275;
        public static final int half_padding = 2131165281;
        public static final int margin_106dp = 2131165296;
        public static final int margin_10dp = 2131165297;
        public static final int margin_12dp = 2131165298;
        public static final int margin_14dp = 2131165299;
        public static final int margin_15dp = 2131165300;
        public static final int margin_16dp = 2131165301;
        public static final int margin_20dp = 2131165302;
        public static final int margin_240dp = 2131165303;
        public static final int margin_24dp = 2131165304;
        public static final int margin_36dp = 2131165305;
        public static final int margin_48dp = 2131165306;
        public static final int margin_50dp = 2131165307;
        public static final int margin_6dp = 2131165308;
        public static final int margin_80dp = 2131165309;
        public static final int standard_padding = 2131165331;
        public static final int text_size_lsp = 2131165345;
        public static final int text_size_mmsp = 2131165346;
        public static final int text_size_msp = 2131165347;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int yys_arrow_back = 2131231006;
        public static final int yys_auth_phone = 2131231007;
        public static final int yys_btn_back_normal = 2131231008;
        public static final int yys_btn_back_press = 2131231009;
        public static final int yys_camerabtn = 2131231010;
        public static final int yys_cameraswitch = 2131231011;
        public static final int yys_capture = 2131231012;
        public static final int yys_corners_bg_refund_plan = 2131231013;
        public static final int yys_custom_toast_bg = 2131231014;
        public static final int yys_guohui = 2131231015;
        public static final int yys_ic_launcher_background = 2131231016;
        public static final int yys_load_pb_test = 2131231017;
        public static final int yys_load_progressbar = 2131231018;
        public static final int yys_rentou = 2131231019;
        public static final int yys_s = 2131231020;
        public static final int yys_scan_mask = 2131231021;
        public static final int yys_title_back_icon = 2131231022;
        public static final int yys_title_back_icon_grey = 2131231023;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bottom_mask = 2131296311;
        public static final int btn_title_left_button = 2131296327;
        public static final int btn_title_right_button = 2131296328;
        public static final int btn_title_right_icon = 2131296329;
        public static final int bv_back = 2131296332;
        public static final int camera_subtitle = 2131296333;
        public static final int camera_title = 2131296334;
        public static final int cancel_capture = 2131296337;
        public static final int cancel_capturet = 2131296338;
        public static final int capture_containter = 2131296340;
        public static final int capture_crop_layout = 2131296341;
        public static final int capture_preview = 2131296342;
        public static final int caputureBtn = 2131296343;
        public static final int cordovaWebView = 2131296367;
        public static final int cordova_title = 2131296368;
        public static final int decode = 2131296410;
        public static final int decode_failed = 2131296411;
        public static final int decode_succeeded = 2131296412;
        public static final int divider_toolbar = 2131296425;
        public static final int error = 2131296437;
        public static final int finder_frame = 2131296446;
        public static final int fl_right = 2131296452;
        public static final int fl_web = 2131296453;
        public static final int iv_back = 2131296496;
        public static final int iv_cordova_rg = 2131296498;
        public static final int launch_product_query = 2131296501;
        public static final int ll_auth_title = 2131296516;
        public static final int ll_back = 2131296517;
        public static final int llyt_buttom = 2131296520;
        public static final int llyt_containcapture = 2131296521;
        public static final int loading = 2131296522;
        public static final int loading_progress = 2131296524;
        public static final int quit = 2131296564;
        public static final int restart_preview = 2131296572;
        public static final int return_scan_result = 2131296573;
        public static final int rl_bottom_mask = 2131296580;
        public static final int textview_cordova_back = 2131296660;
        public static final int title_bar = 2131296664;
        public static final int top_mask = 2131296672;
        public static final int tv_cordova_rg = 2131296679;
        public static final int webview_content = 2131296709;

        private id() {
        }
    }

    public static final class layout {
        public static final int yys_activity_lib_entrance = 2131427444;
        public static final int yys_activity_ocr_card = 2131427445;
        public static final int yys_activity_ocr_person_capture = 2131427446;
        public static final int yys_common_title_bar = 2131427447;
        public static final int yys_layout_authentication_title = 2131427448;
        public static final int yys_webview_content = 2131427449;
        public static final int yys_webview_fragment_content = 2131427450;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int yys_icon = 2131558413;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int activity_name = 2131623976;
        public static final int app_name = 2131623978;
        public static final int authentication_camera_photo = 2131623984;
        public static final int authentication_camera_photo_subtitle = 2131623985;
        public static final int authentication_camera_photo_title = 2131623986;
        public static final int authentication_photo_page = 2131623987;
        public static final int button_back = 2131623988;
        public static final int button_done = 2131623989;
        public static final int button_ok = 2131623990;
        public static final int cancel = 2131623991;
        public static final int card_photo_page = 2131623992;
        public static final int close = 2131623993;
        public static final int face_recognition = 2131624246;
        public static final int launcher_name = 2131624258;
        public static final int loan_lib_entrance = 2131624259;
        public static final int net_error = 2131624260;
        public static final int ok = 2131624263;
        public static final int package_name = 2131624264;
        public static final int perm_audio = 2131624265;
        public static final int perm_camera = 2131624266;
        public static final int perm_contact = 2131624267;
        public static final int perm_location = 2131624268;
        public static final int perm_storage = 2131624269;
        public static final int perm_tip = 2131624270;
        public static final int permission_access_coarse_location_hint = 2131624271;
        public static final int permission_access_fine_location_hint = 2131624272;
        public static final int permission_call_phone_hint = 2131624273;
        public static final int permission_camera_hint = 2131624274;
        public static final int permission_get_accounts_hint = 2131624276;
        public static final int permission_read_external_hint = 2131624279;
        public static final int permission_read_phone_hint = 2131624280;
        public static final int permission_recode_audio_hint = 2131624281;
        public static final int permission_white_external_hint = 2131624286;
        public static final int td_need_flag = 2131624295;
        public static final int tips = 2131624296;
        public static final int to_settings = 2131624297;

        private string() {
        }
    }

    public static final class style {
        public static final int FullScreem = 2131689644;
        public static final int diy = 2131689857;

        private style() {
        }
    }

    public static final class styleable {
        public static final int Back_back_color = 0;
        public static final int[] FinderFrame;
        public static final int FinderFrame_ff_line_color = 0;
        public static final int FinderFrame_ff_line_length = 1;
        public static final int FinderFrame_ff_line_width = 2;
        public static final int[] ImgTextBtn;
        public static final int ImgTextBtn_ImgDraw = 0;
        public static final int ImgTextBtn_ImgDrawHeight = 1;
        public static final int ImgTextBtn_ImgDrawMaxHeight = 2;
        public static final int ImgTextBtn_ImgDrawMaxWidth = 3;
        public static final int ImgTextBtn_ImgDrawMinHeight = 4;
        public static final int ImgTextBtn_ImgDrawMinWidth = 5;
        public static final int ImgTextBtn_ImgDrawWidth = 6;
        public static final int ImgTextBtn_TVText = 7;
        public static final int ImgTextBtn_TVTextColor = 8;
        public static final int ImgTextBtn_TVTextSize = 9;
        public static final int[] Back = new int[]{R.attr.back_color};

        static {
            FinderFrame = new int[]{R.attr.ff_line_color, R.attr.ff_line_length, R.attr.ff_line_width};
            ImgTextBtn = new int[]{R.attr.ImgDraw, R.attr.ImgDrawHeight, R.attr.ImgDrawMaxHeight, R.attr.ImgDrawMaxWidth, R.attr.ImgDrawMinHeight, R.attr.ImgDrawMinWidth, R.attr.ImgDrawWidth, R.attr.TVText, R.attr.TVTextColor, R.attr.TVTextSize};
        }

        private styleable() {
        }
    }

    public static final class xml {
        public static final int provider_paths = 2131820546;
        public static final int yys_config_container = 2131820547;

        private xml() {
        }
    }
}
