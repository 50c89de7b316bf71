package com.nordetix.apps;

public final class R {

    public static final class anim {
        public static final int com_nordetix_moreapp_sdk_rate_star_anim = 2130968589;
    }

    public static final class attr {
        public static final int appDesc = 2130772021;
        public static final int appName = 2130772020;
        public static final int finishAnim = 2130772024;
        public static final int itemBackground = 2130772022;
        public static final int pageBackground = 2130772023;
    }

    public static final class color {
        public static final int bg_color = 2131558415;
        public static final int com_nordetix_sdk_android_app_list_bg = 2131558441;
        public static final int com_nordetix_sdk_app_desc = 2131558442;
        public static final int com_nordetix_sdk_app_item_bg = 2131558443;
        public static final int com_nordetix_sdk_app_name_default = 2131558444;
        public static final int line_color = 2131558636;
        public static final int moretitle_color = 2131558645;
        public static final int text_color = 2131558681;
        public static final int textcolor_black = 2131558682;
        public static final int textcolor_white = 2131558686;
        public static final int textopen_color = 2131558687;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230741;
        public static final int activity_vertical_margin = 2131230791;
        public static final int app_icon_width = 2131230734;
        public static final int app_item_width = 2131230735;
        public static final int app_list_margin = 2131230792;
        public static final int app_list_vertical_spacing = 2131230793;
        public static final int app_name = 2131230736;
        public static final int com_nordetix_sdk_android_app_list_divier_height = 2131230797;
        public static final int com_nordetix_sdk_app_desc = 2131230798;
        public static final int com_nordetix_sdk_app_detail_margin_title = 2131230799;
        public static final int com_nordetix_sdk_app_icon_height = 2131230800;
        public static final int com_nordetix_sdk_app_icon_width = 2131230801;
        public static final int com_nordetix_sdk_app_item_desc_margin_name = 2131230802;
        public static final int com_nordetix_sdk_app_item_padding = 2131230803;
        public static final int com_nordetix_sdk_app_name = 2131230804;
        public static final int com_nordetix_sdk_app_text_margin_icon = 2131230805;
        public static final int com_nordetix_sdk_applist_padding = 2131230806;
    }

    public static final class drawable {
        public static final int com_nordetix_moreapp_ic_new = 2130837592;
        public static final int com_nordetix_moreapp_sdk_actionbar_bg = 2130837593;
        public static final int com_nordetix_moreapp_sdk_android_app_icon_loading = 2130837594;
        public static final int com_nordetix_moreapp_sdk_android_detail_loading = 2130837595;
        public static final int com_nordetix_moreapp_sdk_back = 2130837596;
        public static final int com_nordetix_moreapp_sdk_bg = 2130837597;
        public static final int com_nordetix_moreapp_sdk_btn_back_n = 2130837598;
        public static final int com_nordetix_moreapp_sdk_btn_back_p = 2130837599;
        public static final int com_nordetix_moreapp_sdk_comment_dialog_bg = 2130837600;
        public static final int com_nordetix_moreapp_sdk_comment_dialog_good = 2130837601;
        public static final int com_nordetix_moreapp_sdk_comment_dialog_gray_bg = 2130837602;
        public static final int com_nordetix_moreapp_sdk_comment_dialog_star = 2130837603;
        public static final int com_nordetix_moreapp_sdk_common_listview_headview_red_arrow = 2130837604;
        public static final int com_nordetix_moreapp_sdk_common_progressbar = 2130837605;
        public static final int com_nordetix_moreapp_sdk_desc_bg = 2130837606;
        public static final int com_nordetix_moreapp_sdk_instasave_bg_card = 2130837607;
        public static final int com_nordetix_moreapp_sdk_item_android_app_bg = 2130837608;
        public static final int com_nordetix_moreapp_sdk_more_bg_item = 2130837609;
        public static final int com_nordetix_moreapp_sdk_more_btn_more = 2130837610;
        public static final int com_nordetix_moreapp_sdk_more_icon = 2130837611;
        public static final int com_nordetix_moreapp_sdk_more_icon_back = 2130837612;
        public static final int com_nordetix_moreapp_sdk_more_icon_open = 2130837613;
        public static final int com_nordetix_moreapp_sdk_more_icon_star = 2130837614;
        public static final int com_nordetix_moreapp_sdk_more_top_icon_googlestore = 2130837615;
        public static final int com_nordetix_moreapp_sdk_pat_logo = 2130837616;
        public static final int custom_dialog_bg = 2130837684;
        public static final int ic_launcher = 2130837954;
    }

    public static final class id {
        public static final int action_settings = 2131624310;
        public static final int activity_root = 2131624159;
        public static final int adapter_iv_icon = 2131624163;
        public static final int adapter_rt = 2131624165;
        public static final int adapter_tv_free = 2131624166;
        public static final int adapter_tv_name = 2131624164;
        public static final int btn_comment_later = 2131624157;
        public static final int btn_comment_rate = 2131624158;
        public static final int button_rc_comment_cancel = 2131623940;
        public static final int button_rc_comment_later = 2131623941;
        public static final int button_rc_comment_rightnow = 2131623942;
        public static final int button_rc_update_nexttime = 2131623943;
        public static final int button_rc_update_rightnow = 2131623944;
        public static final int comment_dialog_start1 = 2131624152;
        public static final int comment_dialog_start2 = 2131624153;
        public static final int comment_dialog_start3 = 2131624154;
        public static final int comment_dialog_start4 = 2131624155;
        public static final int comment_dialog_start5 = 2131624156;
        public static final int divider = 2131624161;
        public static final int iv_app_icon = 2131624167;
        public static final int iv_detail = 2131624172;
        public static final int iv_icon = 2131624170;
        public static final int iv_main_back = 2131624160;
        public static final int lv_apps = 2131624065;
        public static final int pull_refresh_list = 2131624162;
        public static final int root = 2131624169;
        public static final int textview_rc_update_desc = 2131623952;
        public static final int textview_rc_update_title = 2131623953;
        public static final int title = 2131624026;
        public static final int tv_app_desc = 2131624171;
        public static final int tv_app_name = 2131624168;
        public static final int tv_dialog_rate_desc = 2131624151;
        public static final int tv_dialog_rate_title = 2131624150;
        public static final int view_click = 2131624173;
        public static final int wb_moreapp = 2131624174;
    }

    public static final class layout {
        public static final int com_nordetix_moreapp_sdk_comment_dialog = 2130903086;
        public static final int com_nordetix_sdk_activity_android_apps = 2130903087;
        public static final int com_nordetix_sdk_activity_ptr_list = 2130903088;
        public static final int com_nordetix_sdk_adapter_applist = 2130903089;
        public static final int com_nordetix_sdk_app_item = 2130903090;
        public static final int com_nordetix_sdk_listitem_android_app = 2130903091;
        public static final int com_nordetix_sdk_loading_dialog = 2130903092;
        public static final int com_nordetix_sdk_more_apps_html = 2130903093;
    }

    public static final class menu {
        public static final int main = 2131689472;
    }

    public static final class string {
        public static final int action_settings = 2131165518;
        public static final int app_name = 2131165235;
        public static final int applist_loaded = 2131165519;
        public static final int applist_loaded_failed = 2131165236;
        public static final int attention_later = 2131165237;
        public static final int cancel = 2131165240;
        public static final int check_internet = 2131165243;
        public static final int com_nordetix_android_apps_title = 2131165534;
        public static final int com_nordetix_moreapp_app_item_free = 2131165535;
        public static final int com_nordetix_moreapp_app_item_open = 2131165536;
        public static final int comment_later = 2131165254;
        public static final int comment_message = 2131165545;
        public static final int comment_message_default = 2131165255;
        public static final int comment_title = 2131165256;
        public static final int desc = 2131165260;
        public static final int hello_world = 2131165555;
        public static final int moer_apps = 2131165284;
        public static final int more_apps = 2131165285;
        public static final int ok = 2131165567;
        public static final int rate_now = 2131165292;
        public static final int rc_app_dialog_cancel = 2131165568;
        public static final int rc_app_dialog_confirm = 2131165569;
        public static final int rc_apps_dialog_create_shortcut_cancel = 2131165305;
        public static final int rc_apps_dialog_create_shortcut_confirm = 2131165306;
        public static final int rc_apps_dialog_create_shortcut_msg = 2131165307;
        public static final int rc_apps_more_app_load_fail = 2131165308;
        public static final int rc_apps_no_email_client = 2131165570;
        public static final int update_dialog_title = 2131165302;
        public static final int update_now = 2131165303;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296259;
        public static final int AppTheme = 2131296378;
        public static final int Theme_AndroidAppList_Default = 2131296471;
        public static final int Theme_Dialog_Custom = 2131296488;
        public static final int Theme_Dialog_Update = 2131296277;
        public static final int com_nordetix_sdk_app_desc = 2131296581;
        public static final int com_nordetix_sdk_app_name = 2131296582;
    }

    public static final class styleable {
        public static final int[] AndroidAppList = {R.attr.appName, R.attr.appDesc, R.attr.itemBackground, R.attr.pageBackground, R.attr.finishAnim};
        public static final int AndroidAppList_appDesc = 1;
        public static final int AndroidAppList_appName = 0;
        public static final int AndroidAppList_finishAnim = 4;
        public static final int AndroidAppList_itemBackground = 2;
        public static final int AndroidAppList_pageBackground = 3;
    }
}
