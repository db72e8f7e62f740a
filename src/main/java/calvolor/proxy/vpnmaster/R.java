package calvolor.proxy.vpnmaster;

@SuppressWarnings("all")
public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int btn_connected = 2131165292;

        public static final int btn_connecting = 2131165293;

        public static final int btn_disconnected = 2131165294;

        public static final int ic_about_us = 2131165325;

        public static final int ic_contact_us = 2131165329;

        public static final int bg_boost_dialog = 2131165273;

        public static final int bg_box_process_dialog = 2131165274;

        public static final int bg_btn_cold = 2131165275;

        public static final int bg_btn_info = 2131165276;

        public static final int bg_btn_success = 2131165277;

        public static final int bg_connecting_ring = 2131165278;

        public static final int bg_connection = 2131165279;

        public static final int bg_dialog_time = 2131165280;

        public static final int bg_item_server = 2131165281;

        public static final int bg_item_server_selected = 2131165282;

        public static final int bg_lamp_connected = 2131165283;

        public static final int bg_lamp_connecting = 2131165284;

        public static final int bg_lamp_disconnected = 2131165285;

        public static final int bg_main = 2131165286;

        public static final int bg_servers_search_box = 2131165287;

        public static final int ic_back = 2131165326;

        public static final int ic_close = 2131165328;

        public static final int ic_download = 2131165330;

        public static final int ic_launcher = 2131165332;

        public static final int ic_location = 2131165333;

        public static final int ic_logo_effected = 2131165334;

        public static final int ic_logo_splash = 2131165335;

        public static final int ic_menu = 2131165339;

        public static final int ic_not_selected = 2131165344;

        public static final int ic_premium = 2131165345;

        public static final int ic_privacy = 2131165346;

        public static final int ic_rate_us = 2131165347;

        public static final int ic_selected = 2131165348;

        public static final int ic_settings = 2131165349;

        public static final int ic_share = 2131165350;

        public static final int ic_signal2 = 2131165351;

        public static final int ic_signal3 = 2131165352;

        public static final int ic_signal4 = 2131165353;

        public static final int ic_upload = 2131165354;

    }

    public static final class id {
        private id() {
        }

        public final static int fc_tv_location = 2131230973;

        public final static int fc_tv_ip = 2131230972;

        public final static int fc_tv_upload = 2131230974;

        public final static int fc_tv_download = 2131230971;

        public final static int fc_native_ads_holder = 2131230969;

        public static final int fc_tv_connection_status = 2131230970;

        public final static int fh_tv_server_name = 2131230992;

        public static final int fh_tv_timer_normal = 2131230994;

        public final static int fh_tv_timer_end = 2131230993;

        public static final int fh_ll_timing = 2131230990;

        public static final int fh_iv_ring = 2131230987;

        public static final int fh_ib_pre = 2131230985;

        public static final int fh_ib_drawer = 2131230984;

        public static final int fh_iv_server_flag = 2131230988;

        public static final int fh_native_ads_holder = 2131230991;

        public static final int fh_iv_connection = 2131230986;

        public static final int fh_custom_banner_ads = 2131230983;

        public static final int fh_ll_servers_list = 2131230989;

        public static final int fcu_et_suggestion = 2131230982;

        public static final int fcu_ch_ads = 2131230976;

        public static final int fcu_et_email = 2131230981;

        public static final int fcu_ch_crash = 2131230978;

        public static final int fcu_ch_speed = 2131230980;

        public static final int fcu_btn_send = 2131230975;

        public static final int fcu_ch_connection = 2131230977;

        public static final int fcu_ch_servers = 2131230979;

        public static final int fau_website = 2131230968;

        public static final int fau_telegram_support = 2131230967;

        public static final int fau_telegram_channel = 2131230966;

        public static final int am_fragment_container = 2131230807;

        public static final int am_splash_container = 2131230809;

        public static final int am_nav_view_left = 2131230808;

        public static final int drawer_layout = 2131230935;

        public static final int slideMenuMainLinear = 2131231218;

        public static final int fs_kill_switch = 2131231012;

        public static final int fs_et_fist_custom_dns = 2131231010;

        public static final int fs_et_seconds_custom_dns = 2131231011;

        public static final int fs_save_dns_btn = 2131231013;

        public static final int reset_dns = 2131231171;

        public static final int du_update_title = 2131230943;

        public static final int du_update_description = 2131230939;

        public static final int du_update_version = 2131230944;

        public static final int du_update_size = 2131230942;

        public static final int du_update_later = 2131230940;

        public static final int du_update_now = 2131230941;

        public static final int fsu_lan_speedometer = 2131231015;

        public static final int fsu_lan_rocket = 2131231014;

        public static final int fsu_tv_status = 2131231016;

        public static final int is_server_desc = 2131231046;

        public static final int is_server_image = 2131231048;

        public static final int is_server_name = 2131231049;

        public static final int is_server_signal = 2131231052;

        public static final int is_server_holder = 2131231047;

        public static final int is_server_selected = 2131231051;

        public static final int is_server_ping = 2131231050;

        public static final int servers_iv_back = 2131231206;

        public static final int servers_iv_search = 2131231207;

        public static final int servers_et_search = 2131231205;

        public static final int server_recycler_view = 2131231204;

        public static final int dc_cancel = 2131230899;

        public static final int dc_title = 2131230901;

        public static final int dc_description = 2131230900;

        public static final int dc_btn_click = 2131230898;

        public static final int dbt_title = 2131230897;

        public static final int dbt_description = 2131230894;

        public static final int dbt_ip = 2131230895;

        public static final int dbt_iv_process = 2131230896;

        public static final int cnl_iv_close = 2131230868;

        public static final int cnl_ll_setting = 2131230873;

        public static final int cnl_ll_rate_us = 2131230872;

        public static final int cnl_ll_share = 2131230874;

        public static final int cnl_ll_privacy_policies = 2131230871;

        public static final int cnl_ll_contact_us = 2131230870;

        public static final int cnl_ll_about_us = 2131230869;

        public static final int cnl_ll_connection = 2131230875;

        public static final int cnl_ll_logs = 2131230876;

        public static final int cs_iv_app_icon = 2131230887;

        public static final int et_logs_data = 2131230961;

        public static final int btn_copy = 2131230840;

        public static final int btn_clear = 2131230839;

        public static final int ln_tv_privacy = 2131231069;

        public static final int ln_iv_privacy = 2131231068;

        public static final int dp_iv_process = 2131230926;

        public static final int dct_tv_cancel = 2131230906;

        public static final int dct_description = 2131230904;

        public static final int dct_cancel = 2131230903;

        public static final int dct_title = 2131230905;

        public static final int dct_btn_click = 2131230902;

        public static final int dyn_btn_no = 2131230945;

        public static final int dyn_btn_yes = 2131230946;

        public static final int dyn_native_ads_holder = 2131230947;

        public static final int dyn_tv_description = 2131230948;

        public static final int ad_body = 2131230792;

        public static final int ad_stars = 2131230797;

        public static final int ad_headline = 2131230794;

        public static final int ad_app_icon = 2131230791;

        public static final int ad_advertiser = 2131230790;

        public static final int ad_price = 2131230796;

        public static final int ad_media = 2131230795;

        public static final int ad_store = 2131230798;

        public static final int ad_call_to_action = 2131230793;

        public static final int arrow_back = 2131230815;

    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 2131427356;

        public static final int container_admob_native_ads = 2131427359;

        public static final int container_navigation_left = 2131427360;

        public static final int container_splash = 2131427361;

        public static final int dialog_boost_time = 2131427378;

        public static final int dialog_connection_time = 2131427379;

        public static final int dialog_custom = 2131427380;

        public static final int dialog_process = 2131427381;

        public static final int dialog_update = 2131427382;

        public static final int dialog_yes_or_no = 2131427383;

        public static final int fragment_about_us = 2131427384;

        public static final int fragment_connection = 2131427385;

        public static final int fragment_contact_us = 2131427386;

        public static final int fragment_home = 2131427387;

        public static final int fragment_log = 2131427388;

        public static final int fragment_servers = 2131427389;

        public static final int fragment_settings = 2131427390;

        public static final int fragment_speed_up = 2131427391;

        public static final int item_server = 2131427392;

    }

    public static final class raw {
        private raw() {
        }

        public static final int lan_rocket = 2131558401;

        public static final int lan_speedometer = 2131558402;

        public static final int loading = 2131558403;

    }

    public static final class string {
        private string() {
        }

        public static final int default_web_client_id = 2131623995;

        public static final int gcm_defaultSenderId = 2131624004;

        public static final int google_storage_bucket = 2131624008;

        public static final int google_crash_reporting_api_key = 2131624007;

        public static final int google_app_id = 2131624006;

        public static final int google_api_key = 2131624005;

        public static final int project_id = 2131624100;

        public static final int app_name = 2131623964;

        public static final int boost_desc = 2131623966;

        public static final int boost_time_title = 2131623967;

        public static final int connection_status = 2131623993;

        public static final int left_navigation_drawer_close = 2131624013;

        public static final int left_navigation_drawer_open = 2131624014;

        public static final int loading = 2131624015;

        public static final int premium_plans = 2131624099;

        public static final int server_title = 2131624109;

    }

    public static final class color {
        private color() {
        }

        public static final int regent_st_blue = 2131034724;

        public static final int white = 2131034744;

        public static final int swamp_green = 2131034731;

        public static final int crimson = 2131034181;

        public static final int east_bay_gray = 2131034226;

        public static final int burgundy_red = 2131034161;

        public static final int bright_turquoise_blue = 2131034156;

        public static final int black = 2131034145;

        public static final int black_pearl_blue = 2131034146;

        public static final int black_rock_gray = 2131034147;

        public static final int black_russian_gray = 2131034148;

        public static final int blue = 2131034149;

        public static final int chelsea_cucumber_green = 2131034169;

        public static final int darkBlue = 2131034182;

        public static final int dark_green = 2131034183;

        public static final int gray = 2131034231;

        public static final int green = 2131034232;

        public static final int grey_suit = 2131034233;

        public static final int magnolia_white = 2131034554;

        public static final int purple = 2131034720;

        public static final int purple_500 = 2131034721;

        public static final int purple_700 = 2131034722;

        public static final int teal_200 = 2131034738;

        public static final int yellow = 2131034745;

    }

    public static final class style {
        private style() {
        }

        public static final int AlertDialog = 2131689472;

        public static final int BottomSheetDialog = 2131689742;

        public static final int Theme_dvpn = 2131690081;

        public static final int Theme_dvpn_AdAttribution = 2131690082;

        public static final int Theme_dvpn_Dialogs = 2131690083;

        public static final int Theme_dvpn_Drawer = 2131690084;

        public static final int Theme_dvpn_ProcessDialog = 2131690085;

        public static final int Theme_dvpn_SwitchCompat = 2131690086;

        public static final int bottomSheetStyleWrapper = 2131690535;

    }
}
