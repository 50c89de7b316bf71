package com.welnedor.ufd;

public final class R {
    public static final class anim {
        public static final int umeng_fb_audio_play_anim=0x7f040010;
        public static final int umeng_fb_dialog_enter_anim=0x7f040011;
        public static final int umeng_fb_dialog_exit_anim=0x7f040012;
    }
    public static final class array {
        public static final int umeng_fb_contact_key_array=0x7f0a0002;
        public static final int umeng_fb_contact_type_array=0x7f0a0003;
        public static final int umeng_fb_tabs_title=0x7f0a0004;
    }
    public static final class color {
        public static final int umeng_fb_audo_dialog_bg=0x7f0d0120;
        public static final int umeng_fb_background=0x7f0d0121;
        public static final int umeng_fb_gray=0x7f0d0122;
        public static final int umeng_fb_lightblue=0x7f0d0123;
        public static final int umeng_fb_line=0x7f0d0124;
        public static final int umeng_fb_secondary_text_light=0x7f0d0125;
        public static final int umeng_fb_tab_bg_pressed=0x7f0d0126;
        public static final int umeng_fb_white=0x7f0d0127;
    }
    public static final class drawable {
        public static final int umeng_fb_action_replay=0x7f020269;
        public static final int umeng_fb_arrow_right=0x7f02026a;
        public static final int umeng_fb_audio_dialog_cancel=0x7f02026b;
        public static final int umeng_fb_audio_dialog_content=0x7f02026c;
        public static final int umeng_fb_audio_play_01=0x7f02026d;
        public static final int umeng_fb_audio_play_02=0x7f02026e;
        public static final int umeng_fb_audio_play_03=0x7f02026f;
        public static final int umeng_fb_audio_play_bg=0x7f020270;
        public static final int umeng_fb_help_tab_bg=0x7f020271;
        public static final int umeng_fb_keyboard=0x7f020272;
        public static final int umeng_fb_plus=0x7f020273;
        public static final int umeng_fb_record=0x7f020274;
        public static final int umeng_fb_round_white_bg=0x7f020275;
    }
    public static final class dimen {
        public static final int umeng_fb_item_content_size=0x7f0800ac;
        public static final int umeng_fb_item_height=0x7f0800ad;
        public static final int umeng_fb_item_line_height=0x7f0800ae;
        public static final int umeng_fb_item_time_size=0x7f0800af;
        public static final int umeng_fb_normal_size=0x7f0800b0;
        public static final int umeng_fb_record_btn_text_size=0x7f0800b1;
        public static final int umeng_fb_spinner_padding_left=0x7f0800b2;
    }
    public static final class id {
        public static final int fb_reply_item_view_line=0x7f0e016a;
        public static final int fb_reply_item_view_tag=0x7f0e0169;
        public static final int umeng_fb_action_collapse=0x7f0e015a;
        public static final int umeng_fb_audio_dialog_count_down_tag_tv=0x7f0e0158;
        public static final int umeng_fb_audio_dialog_count_down_tv=0x7f0e0156;
        public static final int umeng_fb_audio_dialog_count_tv=0x7f0e0157;
        public static final int umeng_fb_audio_dialog_layout=0x7f0e0155;
        public static final int umeng_fb_contact_spinner=0x7f0e0164;
        public static final int umeng_fb_contact_title=0x7f0e0159;
        public static final int umeng_fb_container=0x7f0e0152;
        public static final int umeng_fb_help_pager=0x7f0e0154;
        public static final int umeng_fb_help_tabs=0x7f0e0153;
        public static final int umeng_fb_image_detail_imageview=0x7f0e0160;
        public static final int umeng_fb_input_layout=0x7f0e0161;
        public static final int umeng_fb_keyboard_tag_btn=0x7f0e016b;
        public static final int umeng_fb_plus_btn=0x7f0e0168;
        public static final int umeng_fb_question=0x7f0e015f;
        public static final int umeng_fb_record_btn=0x7f0e016c;
        public static final int umeng_fb_record_tag_btn=0x7f0e0167;
        public static final int umeng_fb_reply_audio_duration=0x7f0e0170;
        public static final int umeng_fb_reply_audio_layout=0x7f0e016e;
        public static final int umeng_fb_reply_audio_play_anim=0x7f0e016f;
        public static final int umeng_fb_reply_content=0x7f0e0173;
        public static final int umeng_fb_reply_content_layout=0x7f0e016d;
        public static final int umeng_fb_reply_date=0x7f0e0171;
        public static final int umeng_fb_reply_image=0x7f0e0174;
        public static final int umeng_fb_reply_item_view_line=0x7f0e0163;
        public static final int umeng_fb_reply_item_view_tag=0x7f0e0162;
        public static final int umeng_fb_reply_list=0x7f0e015e;
        public static final int umeng_fb_resend=0x7f0e0172;
        public static final int umeng_fb_send_btn=0x7f0e0165;
        public static final int umeng_fb_send_content=0x7f0e0166;
        public static final int umeng_fb_send_layout=0x7f0e015c;
        public static final int umeng_fb_spinnerTarget=0x7f0e015b;
        public static final int umeng_fb_swipe_container=0x7f0e015d;
        public static final int umeng_fb_welcome_info=0x7f0e0175;
    }
    public static final class layout {
        public static final int umeng_fb_activity_conversation=0x7f03006d;
        public static final int umeng_fb_activity_help=0x7f03006e;
        public static final int umeng_fb_audio_dialog=0x7f03006f;
        public static final int umeng_fb_contact=0x7f030070;
        public static final int umeng_fb_contact_spinner=0x7f030071;
        public static final int umeng_fb_fragment=0x7f030072;
        public static final int umeng_fb_fragment_question=0x7f030073;
        public static final int umeng_fb_image_dialog=0x7f030074;
        public static final int umeng_fb_input_contact=0x7f030075;
        public static final int umeng_fb_input_conversation=0x7f030076;
        public static final int umeng_fb_input_conversation_audio=0x7f030077;
        public static final int umeng_fb_reply_item_audio=0x7f030078;
        public static final int umeng_fb_reply_item_image=0x7f030079;
        public static final int umeng_fb_reply_item_text=0x7f03007a;
        public static final int umeng_fb_welcome_item=0x7f03007b;
    }
    public static final class style {
        public static final int umeng_fb_image_dialog_anim=0x7f090154;
        public static final int umeng_fb_speech_dialog_style=0x7f090155;
    }
    public static final class string {
        public static final int umeng_fb_back=0x7f070125;
        public static final int umeng_fb_change_contact_title=0x7f070126;
        public static final int umeng_fb_contact_email=0x7f070127;
        public static final int umeng_fb_contact_info=0x7f070128;
        public static final int umeng_fb_contact_info_hint=0x7f070129;
        public static final int umeng_fb_contact_key_email=0x7f07012a;
        public static final int umeng_fb_contact_key_other=0x7f07012b;
        public static final int umeng_fb_contact_key_phone=0x7f07012c;
        public static final int umeng_fb_contact_key_qq=0x7f07012d;
        public static final int umeng_fb_contact_other=0x7f07012e;
        public static final int umeng_fb_contact_phone=0x7f07012f;
        public static final int umeng_fb_contact_qq=0x7f070130;
        public static final int umeng_fb_contact_save=0x7f070131;
        public static final int umeng_fb_count_down=0x7f070132;
        public static final int umeng_fb_feedback=0x7f070133;
        public static final int umeng_fb_no_record_permission=0x7f070134;
        public static final int umeng_fb_notification_content_formatter_multiple_msg=0x7f070135;
        public static final int umeng_fb_notification_content_formatter_single_msg=0x7f070136;
        public static final int umeng_fb_notification_ticker_text=0x7f070137;
        public static final int umeng_fb_please_select_picture=0x7f070138;
        public static final int umeng_fb_press_speech=0x7f070139;
        public static final int umeng_fb_questions_anwser=0x7f07018b;
        public static final int umeng_fb_questions_question=0x7f07018c;
        public static final int umeng_fb_record_fail=0x7f07013a;
        public static final int umeng_fb_record_time_short=0x7f07013b;
        public static final int umeng_fb_release_cancel=0x7f07013c;
        public static final int umeng_fb_release_send=0x7f07013d;
        public static final int umeng_fb_reply_content_default=0x7f07013e;
        public static final int umeng_fb_send=0x7f07013f;
        public static final int umeng_fb_send_fail=0x7f070140;
        public static final int umeng_fb_sending=0x7f070141;
        public static final int umeng_fb_slide_up_cancel=0x7f070142;
        public static final int umeng_fb_time_minutes_ago=0x7f070143;
        public static final int umeng_fb_time_pre_year_format=0x7f070144;
        public static final int umeng_fb_time_right_now=0x7f070145;
        public static final int umeng_fb_time_this_year_format=0x7f070146;
        public static final int umeng_fb_title=0x7f070147;
        public static final int umeng_fb_write_contact_title=0x7f070148;
    }
}
