package com.sybetec.nekobachi_cn;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int mobvista_reward_black = 0x7f050000;
        public static final int mobvista_reward_black_transparent = 0x7f050001;
        public static final int mobvista_reward_cta_color = 0x7f050002;
        public static final int mobvista_reward_end_pager_cta_color = 0x7f050003;
        public static final int mobvista_reward_gray = 0x7f050004;
        public static final int mobvista_reward_green = 0x7f050005;
        public static final int mobvista_reward_line_one_color = 0x7f050006;
        public static final int mobvista_reward_line_two_color = 0x7f050007;
        public static final int mobvista_reward_six_black_transparent = 0x7f050008;
        public static final int mobvista_reward_white = 0x7f050009;
    }
    public static final class drawable {
        public static final int app_banner = 0x7f020000;
        public static final int app_icon = 0x7f020001;
        public static final int g_icon_alipay = 0x7f020002;
        public static final int g_icon_wxpay = 0x7f020003;
        public static final int mobvista_cm_backward = 0x7f020004;
        public static final int mobvista_cm_backward_disabled = 0x7f020005;
        public static final int mobvista_cm_backward_nor = 0x7f020006;
        public static final int mobvista_cm_backward_selected = 0x7f020007;
        public static final int mobvista_cm_end_animation = 0x7f020008;
        public static final int mobvista_cm_exits = 0x7f020009;
        public static final int mobvista_cm_exits_nor = 0x7f02000a;
        public static final int mobvista_cm_exits_selected = 0x7f02000b;
        public static final int mobvista_cm_forward = 0x7f02000c;
        public static final int mobvista_cm_forward_disabled = 0x7f02000d;
        public static final int mobvista_cm_forward_nor = 0x7f02000e;
        public static final int mobvista_cm_forward_selected = 0x7f02000f;
        public static final int mobvista_cm_head = 0x7f020010;
        public static final int mobvista_cm_highlight = 0x7f020011;
        public static final int mobvista_cm_progress = 0x7f020012;
        public static final int mobvista_cm_refresh = 0x7f020013;
        public static final int mobvista_cm_refresh_nor = 0x7f020014;
        public static final int mobvista_cm_refresh_selected = 0x7f020015;
        public static final int mobvista_cm_tail = 0x7f020016;
        public static final int mobvista_reward_activity_ad_end_land_des_rl_hot = 0x7f020017;
        public static final int mobvista_reward_close = 0x7f020018;
        public static final int mobvista_reward_download = 0x7f020019;
        public static final int mobvista_reward_end_close_shape_oval = 0x7f02001a;
        public static final int mobvista_reward_end_land_shape = 0x7f02001b;
        public static final int mobvista_reward_end_pager_logo = 0x7f02001c;
        public static final int mobvista_reward_end_rotation = 0x7f02001d;
        public static final int mobvista_reward_end_shape_bg = 0x7f02001e;
        public static final int mobvista_reward_end_shape_oval = 0x7f02001f;
        public static final int mobvista_reward_shape_btn = 0x7f020020;
        public static final int mobvista_reward_shape_end_pager = 0x7f020021;
        public static final int mobvista_reward_shape_progress = 0x7f020022;
        public static final int mobvista_reward_sound_close = 0x7f020023;
        public static final int mobvista_reward_sound_open = 0x7f020024;
        public static final int mobvista_reward_vast_end_close = 0x7f020025;
        public static final int mobvista_reward_vast_end_ok = 0x7f020026;
        public static final int mobvista_video_common_full_star = 0x7f020027;
        public static final int mobvista_video_common_full_while_star = 0x7f020028;
        public static final int mobvista_video_common_half_star = 0x7f020029;
        public static final int ylsdk_ad = 0x7f02002a;
        public static final int ylsdk_browser_back = 0x7f02002b;
        public static final int ylsdk_browser_refresh = 0x7f02002c;
        public static final int ylsdk_close_button = 0x7f02002d;
        public static final int ylsdk_logo = 0x7f02002e;
        public static final int ylsdk_reward_close = 0x7f02002f;
        public static final int ylsdk_reward_replay = 0x7f020030;
        public static final int ylsdk_sound_off = 0x7f020031;
        public static final int ylsdk_sound_on = 0x7f020032;
        public static final int ylsdk_wifi = 0x7f020033;
    }
    public static final class id {
        public static final int list_item_icon = 0x7f070037;
        public static final int list_item_info = 0x7f070038;
        public static final int mobvista_ll_bottom_playing = 0x7f070028;
        public static final int mobvista_miv_icon_playing = 0x7f070029;
        public static final int mobvista_playercommon_ll_loading = 0x7f070002;
        public static final int mobvista_playercommon_ll_sur_container = 0x7f070001;
        public static final int mobvista_playercommon_rl_root = 0x7f070000;
        public static final int mobvista_reward_end_hor = 0x7f070032;
        public static final int mobvista_reward_end_land = 0x7f070031;
        public static final int mobvista_reward_h5_endcard_close = 0x7f070036;
        public static final int mobvista_reward_ll_end = 0x7f070030;
        public static final int mobvista_reward_pb = 0x7f070034;
        public static final int mobvista_reward_rl_play_page = 0x7f070024;
        public static final int mobvista_reward_rl_playing_close = 0x7f07002c;
        public static final int mobvista_reward_sound_switch = 0x7f070027;
        public static final int mobvista_reward_tv_sound = 0x7f070026;
        public static final int mobvista_reward_vast_end = 0x7f070033;
        public static final int mobvista_reward_vast_end_center = 0x7f070021;
        public static final int mobvista_reward_vast_end_close_img = 0x7f070022;
        public static final int mobvista_reward_vast_end_content = 0x7f07001f;
        public static final int mobvista_reward_vast_end_ok_img = 0x7f070023;
        public static final int mobvista_reward_vast_end_title = 0x7f070020;
        public static final int mobvista_reward_vfpv = 0x7f070025;
        public static final int mobvista_reward_wv_screen = 0x7f07002e;
        public static final int mobvista_rl_pause_close = 0x7f07002f;
        public static final int mobvista_tv_desc_playing = 0x7f07002a;
        public static final int mobvista_tv_install_playing = 0x7f07002b;
        public static final int mobvista_webview_parent = 0x7f07002d;
        public static final int mobvitsa_reward_end_webview = 0x7f070035;
        public static final int progressBar = 0x7f070003;
        public static final int reward_activity_ad_end_hor_des_rl = 0x7f070008;
        public static final int reward_activity_ad_end_hor_des_rl_colse = 0x7f070007;
        public static final int reward_activity_ad_end_hor_des_rl_cta = 0x7f070010;
        public static final int reward_activity_ad_end_hor_des_rl_des = 0x7f07000e;
        public static final int reward_activity_ad_end_hor_des_rl_gray_line = 0x7f07000f;
        public static final int reward_activity_ad_end_hor_des_rl_hot = 0x7f070009;
        public static final int reward_activity_ad_end_hor_des_rl_icon = 0x7f07000b;
        public static final int reward_activity_ad_end_hor_des_rl_icon_bg = 0x7f07000a;
        public static final int reward_activity_ad_end_hor_des_rl_star = 0x7f07000d;
        public static final int reward_activity_ad_end_hor_des_rl_title = 0x7f07000c;
        public static final int reward_activity_ad_end_hor_img_rl = 0x7f070004;
        public static final int reward_activity_ad_end_hor_img_rl_ad = 0x7f070006;
        public static final int reward_activity_ad_end_hor_img_rl_img = 0x7f070005;
        public static final int reward_activity_ad_end_land_des_rl = 0x7f070015;
        public static final int reward_activity_ad_end_land_des_rl_colse = 0x7f070017;
        public static final int reward_activity_ad_end_land_des_rl_cta = 0x7f07001e;
        public static final int reward_activity_ad_end_land_des_rl_des = 0x7f07001c;
        public static final int reward_activity_ad_end_land_des_rl_gray_line = 0x7f07001d;
        public static final int reward_activity_ad_end_land_des_rl_hot = 0x7f070016;
        public static final int reward_activity_ad_end_land_des_rl_icon = 0x7f070019;
        public static final int reward_activity_ad_end_land_des_rl_icon_bg = 0x7f070018;
        public static final int reward_activity_ad_end_land_des_rl_star = 0x7f07001b;
        public static final int reward_activity_ad_end_land_des_rl_title = 0x7f07001a;
        public static final int reward_activity_ad_end_land_img_rl = 0x7f070012;
        public static final int reward_activity_ad_end_land_img_rl_ad = 0x7f070014;
        public static final int reward_activity_ad_end_land_img_rl_img = 0x7f070013;
        public static final int reward_activity_ad_end_land_shape = 0x7f070011;
    }
    public static final class layout {
        public static final int mobvista_playercommon_player_view = 0x7f030000;
        public static final int mobvista_reward_activity_ad_end_hor = 0x7f030001;
        public static final int mobvista_reward_activity_ad_end_land = 0x7f030002;
        public static final int mobvista_reward_activity_ad_vast_end = 0x7f030003;
        public static final int mobvista_reward_activity_mvrewardvideo = 0x7f030004;
        public static final int paylayout = 0x7f030005;
    }
    public static final class string {
        public static final int app_name = 0x7f060000;
    }
    public static final class style {
        public static final int UnityThemeSelector = 0x7f040000;
    }
}
