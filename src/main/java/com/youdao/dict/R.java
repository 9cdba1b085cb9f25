package com.youdao.dict;

/**
 * Wrapper class for resource identifiers.
 */
public final class R {

	// Array resources

	public static final class array {
		public static final int translation_styles = 0x7f050000;
		public static final int volume_list = 0x7f050001;
		public static final int volume_values_list = 0x7f050002;
		public static final int notes_remind_type_list = 0x7f050003;
		public static final int query_type_list = 0x7f050004;
		public static final int flipper_data_type_list = 0x7f050005;
		public static final int notes_sort_type_list = 0x7f050006;
		public static final int notes_content_list = 0x7f050007;
		public static final int query_type_values_list = 0x7f050008;
		public static final int flipper_data_type_values_list = 0x7f050009;
		public static final int notes_remind_type_values_list = 0x7f05000a;
		public static final int font_size_list = 0x7f05000b;
		public static final int font_size_values_list = 0x7f05000c;
		public static final int translate_type_list = 0x7f05000d;
		public static final int notes_interval_list = 0x7f05000e;
		public static final int notes_random_play_list = 0x7f05000f;
		public static final int notes_repeat_play_list = 0x7f050010;
		public static final int notes_show_detail_list = 0x7f050011;
		public static final int note_rem_per_day_list = 0x7f050012;
		public static final int note_rem_per_day_value_list = 0x7f050013;
		public static final int ocr_area_style_des_list = 0x7f050014;
		public static final int ocr_area_style_value_list = 0x7f050015;
		public static final int ocr_type = 0x7f050016;
		public static final int investigation_entries = 0x7f050017;
	}

	public static final class bool {
		/**
		 * identify a tablet or phone
		 */
		public static final int isTablet = 0x7f060000;
	}

	// Color resources
	public static final class color {
		public static final int transparent = 0x7f070000;

		public static final int white = 0x7f070001;
		public static final int gray = 0x7f070002;
		public static final int black = 0x7f070003;
		public static final int darkgray = 0x7f070004;
		public static final int yellow = 0x7f070005;
		public static final int lightgray = 0x7f070006;
		public static final int blue = 0x7f070007;
		public static final int deep_blue = 0x7f070008;
		public static final int trans_gray = 0x7f070009;
		public static final int trans_gray_backgroud = 0x7f07000a;
		public static final int red = 0x7f07000b;
		public static final int status_view = 0x7f07000c;
		public static final int status_text = 0x7f07000d;
		public static final int ocr_res_transparent = 0x7f07000e;
		public static final int ocr_res_text_color = 0x7f07000f;
		public static final int ocr_result_text_color = 0x7f070010;
		public static final int ocr_toast_bg_color = 0x7f070011;
		public static final int capturelayout_frame = 0x7f070012;
		public static final int capturelayout_mask = 0x7f070013;
	}

	// Dimension resources

	public static final class dimen {
		/**
		 * Input bar height
		 */
		public static final int input_bar_height = 0x7f080000;
		/**
		 * Item padding
		 */
		public static final int item_padding = 0x7f080001;
		/**
		 * Input text size
		 */
		public static final int input_font_size = 0x7f080002;
		/**
		 * Tool bar height
		 */
		public static final int tool_bar_height = 0x7f080003;
		/**
		 * Normal text size
		 */
		public static final int normal_text_size = 0x7f080004;
		/**
		 * Small text size
		 */
		public static final int small_text_size = 0x7f080005;

		public static final int list_item_margin_left = 0x7f080006;
		public static final int list_item_margin_top = 0x7f080007;

		public static final int tab_widget_height = 0x7f080008;
		public static final int tab_widget_icon_size = 0x7f080009;

		public static final int tab_divider_height = 0x7f08000a;
		public static final int tab_divider_width = 0x7f08000b;
		public static final int tab_divider_margin_bottom = 0x7f08000c;

		// OCR

		public static final int ocr_btn_width = 0x7f08000d;
	}

	// Attribute resources

	public static final class attr {
	}

	// Drawable resources

	public static final class drawable {
		public static final int abc = 0x7f020000;
		public static final int ad_btn_radio_holo_light = 0x7f020001;
		public static final int add_note = 0x7f020002;
		public static final int add_note_disable = 0x7f020003;
		public static final int add_note_normal = 0x7f020004;
		public static final int add_note_pressed = 0x7f020005;
		public static final int arrow = 0x7f020006;
		public static final int arrow_selected = 0x7f020007;
		public static final int arrow_unselected = 0x7f020008;
		public static final int article_item_bg = 0x7f020009;
		public static final int article_item_bg_selected = 0x7f02000a;
		public static final int article_item_bg_unselected = 0x7f02000b;
		public static final int blank = 0x7f02000c;
		public static final int bottom_logo = 0x7f02000d;
		public static final int btn_camera_bg = 0x7f02000e;
		public static final int btn_camera_bg_normal = 0x7f02000f;
		public static final int btn_camera_bg_pressed = 0x7f020010;
		public static final int btn_check_off = 0x7f020011;
		public static final int btn_check_on = 0x7f020012;
		public static final int btn_download = 0x7f020013;
		public static final int btn_download_normal = 0x7f020014;
		public static final int btn_download_pressed = 0x7f020015;
		public static final int btn_goto_dict = 0x7f020016;
		public static final int btn_pronounce = 0x7f020017;
		public static final int btn_pronounce_selected = 0x7f020018;
		public static final int btn_pronounce_unselected = 0x7f020019;
		public static final int btn_radio_off_holo_light = 0x7f02001a;
		public static final int btn_radio_on_holo_light = 0x7f02001b;
		public static final int btn_share = 0x7f02001c;
		public static final int btn_share_selected = 0x7f02001d;
		public static final int btn_share_unselected = 0x7f02001e;
		public static final int btn_trans_bg = 0x7f02001f;
		public static final int bulb1 = 0x7f020020;
		public static final int bulb2 = 0x7f020021;
		public static final int bulb3 = 0x7f020022;
		public static final int check_box_off = 0x7f020023;
		public static final int check_box_on = 0x7f020024;
		public static final int check_box_text1 = 0x7f020025;
		public static final int check_box_text2 = 0x7f020026;
		public static final int clear_icon = 0x7f020027;
		public static final int clear_icon_down = 0x7f020028;
		public static final int clear_icon_up = 0x7f020029;
		public static final int clear_menu = 0x7f02002a;
		public static final int click_to_ocr = 0x7f02002b;
		public static final int clipboard_close = 0x7f02002c;
		public static final int close = 0x7f02002d;
		public static final int close_butten_normal = 0x7f02002e;
		public static final int close_icon = 0x7f02002f;
		public static final int common_bg_input_area = 0x7f020030;
		public static final int common_bg_input_area_l = 0x7f020031;
		public static final int common_btn_bg = 0x7f020032;
		public static final int common_btn_bg_normal = 0x7f020033;
		public static final int common_btn_bg_pressed = 0x7f020034;
		public static final int common_btn_bg_query = 0x7f020035;
		public static final int common_btn_bg_query_normal = 0x7f020036;
		public static final int common_btn_bg_query_pressed = 0x7f020037;
		public static final int common_input_bar_bg = 0x7f020038;
		public static final int del_note = 0x7f020039;
		public static final int del_note_normal = 0x7f02003a;
		public static final int del_note_pressed = 0x7f02003b;
		public static final int dict_normal = 0x7f02003c;
		public static final int dict_selected = 0x7f02003d;
		public static final int dict_tab_icon = 0x7f02003e;
		public static final int dict_tab_icon_old = 0x7f02003f;
		public static final int dict_tab_old = 0x7f020040;
		public static final int dict_tab_selected_old = 0x7f020041;
		public static final int dictwidget_bg = 0x7f020042;
		public static final int flipper_background = 0x7f020043;
		public static final int flipper_item_bg = 0x7f020044;
		public static final int flipper_repeat_background = 0x7f020045;
		public static final int fr = 0x7f020046;
		public static final int guide_01 = 0x7f020047;
		public static final int guide_01_txt = 0x7f020048;
		public static final int guide_bg = 0x7f020049;
		public static final int guide_button = 0x7f02004a;
		public static final int guide_button_pressed = 0x7f02004b;
		public static final int guide_dot_selected = 0x7f02004c;
		public static final int guide_dot_unselected = 0x7f02004d;
		public static final int guide_repeat_bg = 0x7f02004e;
		public static final int guide_round = 0x7f02004f;
		public static final int history_menu = 0x7f020050;
		public static final int icon = 0x7f020051;
		public static final int icon_moto = 0x7f020052;
		public static final int image_button_bg = 0x7f020053;
		public static final int jap = 0x7f020054;
		public static final int ko = 0x7f020055;
		public static final int left_arrow = 0x7f020056;
		public static final int left_arrow_pressed = 0x7f020057;
		public static final int list_item_background = 0x7f020058;
		public static final int logo_push_small = 0x7f020059;
		public static final int logo_small = 0x7f02005a;
		public static final int navigation_dot_click = 0x7f02005b;
		public static final int navigation_dot_nomal = 0x7f02005c;
		public static final int next = 0x7f02005d;
		public static final int next_disabled = 0x7f02005e;
		public static final int next_item_icon = 0x7f02005f;
		public static final int next_note_icon = 0x7f020060;
		public static final int next_pressed = 0x7f020061;
		public static final int note_bottom_text_selector = 0x7f020062;
		public static final int note_hide_defi = 0x7f020063;
		public static final int note_hide_defi_disabled = 0x7f020064;
		public static final int note_hide_defi_enabled = 0x7f020065;
		public static final int note_play_words = 0x7f020066;
		public static final int note_play_words_disabled = 0x7f020067;
		public static final int note_play_words_enabled = 0x7f020068;
		public static final int note_rem = 0x7f020069;
		public static final int note_rem_de_sel = 0x7f02006a;
		public static final int note_rem_sel_all = 0x7f02006b;
		public static final int note_rem_tip = 0x7f02006c;
		public static final int note_show_defi = 0x7f02006d;
		public static final int note_show_defi_disabled = 0x7f02006e;
		public static final int note_show_defi_enabled = 0x7f02006f;
		public static final int note_sort_alpha = 0x7f020070;
		public static final int note_sort_apha_disabled = 0x7f020071;
		public static final int note_sort_apha_enabled = 0x7f020072;
		public static final int note_sort_date = 0x7f020073;
		public static final int note_sort_date_disabled = 0x7f020074;
		public static final int note_sort_date_enabled = 0x7f020075;
		public static final int note_sync_tips_bg = 0x7f020076;
		public static final int note_sync_words = 0x7f020077;
		public static final int note_sync_words_disabled = 0x7f020078;
		public static final int note_sync_words_enabled = 0x7f020079;
		public static final int note_tag_select = 0x7f02007a;
		public static final int notes_normal = 0x7f02007b;
		public static final int notes_selected = 0x7f02007c;
		public static final int notes_tab_icon = 0x7f02007d;
		public static final int notes_tab_icon_old = 0x7f02007e;
		public static final int notes_tab_old = 0x7f02007f;
		public static final int notes_tab_selected_old = 0x7f020080;
		public static final int num_arrow_1 = 0x7f020081;
		public static final int num_arrow_2 = 0x7f020082;
		public static final int num_arrow_3 = 0x7f020083;
		public static final int num_arrow_bg = 0x7f020084;
		public static final int ocr_area_bg = 0x7f020085;
		public static final int ocr_btn_add_note_disabled = 0x7f020086;
		public static final int ocr_btn_add_note_disabled2 = 0x7f020087;
		public static final int ocr_btn_add_note_normal = 0x7f020088;
		public static final int ocr_btn_add_note_normal2 = 0x7f020089;
		public static final int ocr_btn_add_note_pressed = 0x7f02008a;
		public static final int ocr_btn_add_note_pressed2 = 0x7f02008b;
		public static final int ocr_btn_add_to_note = 0x7f02008c;
		public static final int ocr_btn_add_to_note2 = 0x7f02008d;
		public static final int ocr_btn_del_note = 0x7f02008e;
		public static final int ocr_btn_del_note2 = 0x7f02008f;
		public static final int ocr_btn_del_note_disabled = 0x7f020090;
		public static final int ocr_btn_del_note_disabled2 = 0x7f020091;
		public static final int ocr_btn_del_note_normal = 0x7f020092;
		public static final int ocr_btn_del_note_normal2 = 0x7f020093;
		public static final int ocr_btn_del_note_pressed = 0x7f020094;
		public static final int ocr_btn_del_note_pressed2 = 0x7f020095;
		public static final int ocr_btn_lock = 0x7f020096;
		public static final int ocr_btn_lock_disabled = 0x7f020097;
		public static final int ocr_btn_lock_normal = 0x7f020098;
		public static final int ocr_btn_lock_pressed = 0x7f020099;
		public static final int ocr_btn_pronounce = 0x7f02009a;
		public static final int ocr_btn_pronounce2 = 0x7f02009b;
		public static final int ocr_btn_pronounce_disabled = 0x7f02009c;
		public static final int ocr_btn_pronounce_disabled2 = 0x7f02009d;
		public static final int ocr_btn_pronounce_normal = 0x7f02009e;
		public static final int ocr_btn_pronounce_normal2 = 0x7f02009f;
		public static final int ocr_btn_pronounce_pressed = 0x7f0200a0;
		public static final int ocr_btn_pronounce_pressed2 = 0x7f0200a1;
		public static final int ocr_btn_query_web = 0x7f0200a2;
		public static final int ocr_btn_query_web2 = 0x7f0200a3;
		public static final int ocr_btn_query_web_disabled = 0x7f0200a4;
		public static final int ocr_btn_query_web_disabled2 = 0x7f0200a5;
		public static final int ocr_btn_query_web_normal = 0x7f0200a6;
		public static final int ocr_btn_query_web_normal2 = 0x7f0200a7;
		public static final int ocr_btn_query_web_pressed = 0x7f0200a8;
		public static final int ocr_btn_query_web_pressed2 = 0x7f0200a9;
		public static final int ocr_btn_takephoto = 0x7f0200aa;
		public static final int ocr_btn_takephoto2 = 0x7f0200ab;
		public static final int ocr_btn_takephoto_disabled = 0x7f0200ac;
		public static final int ocr_btn_takephoto_disabled2 = 0x7f0200ad;
		public static final int ocr_btn_takephoto_normal = 0x7f0200ae;
		public static final int ocr_btn_takephoto_normal2 = 0x7f0200af;
		public static final int ocr_btn_takephoto_pressed = 0x7f0200b0;
		public static final int ocr_btn_takephoto_pressed2 = 0x7f0200b1;
		public static final int ocr_btn_unlock = 0x7f0200b2;
		public static final int ocr_btn_unlock_disabled = 0x7f0200b3;
		public static final int ocr_btn_unlock_normal = 0x7f0200b4;
		public static final int ocr_btn_unlock_pressed = 0x7f0200b5;
		public static final int ocr_capture = 0x7f0200b6;
		public static final int ocr_control_area_bg = 0x7f0200b7;
		public static final int ocr_control_area_bg2 = 0x7f0200b8;
		public static final int ocr_first_time_photo_block = 0x7f0200b9;
		public static final int ocr_first_use_tip_bg = 0x7f0200ba;
		public static final int ocr_ocred_result_bg = 0x7f0200bb;
		public static final int ocr_photo_again = 0x7f0200bc;
		public static final int pause = 0x7f0200bd;
		public static final int pause_disabled = 0x7f0200be;
		public static final int pause_icon = 0x7f0200bf;
		public static final int pause_pressed = 0x7f0200c0;
		public static final int play = 0x7f0200c1;
		public static final int prev = 0x7f0200c2;
		public static final int prev_disabled = 0x7f0200c3;
		public static final int prev_item_icon = 0x7f0200c4;
		public static final int prev_note_icon = 0x7f0200c5;
		public static final int prev_pressed = 0x7f0200c6;
		public static final int progress_small_bar = 0x7f0200c7;
		public static final int quit_menu = 0x7f0200c8;
		public static final int right_arrow = 0x7f0200c9;
		public static final int right_arrow_pressed = 0x7f0200ca;
		public static final int right_cursor = 0x7f0200cb;
		public static final int search_button = 0x7f0200cc;
		public static final int select_text_menu = 0x7f0200cd;
		public static final int setting_menu = 0x7f0200ce;
		public static final int speak_btn = 0x7f0200cf;
		public static final int splash = 0x7f0200d0;
		public static final int splash_bg = 0x7f0200d1;
		public static final int splash_repeat_bg = 0x7f0200d2;
		public static final int status_done = 0x7f0200d3;
		public static final int status_downloading = 0x7f0200d4;
		public static final int status_pause = 0x7f0200d5;
		public static final int sync_menu = 0x7f0200d6;
		public static final int tab_background = 0x7f0200d7;
		public static final int tab_bg_normal = 0x7f0200d8;
		public static final int tab_bg_pressed = 0x7f0200d9;
		public static final int tab_bg_selected = 0x7f0200da;
		public static final int tab_div = 0x7f0200db;
		public static final int tab_text_selector = 0x7f0200dc;
		public static final int tran_tab_icon = 0x7f0200dd;
		public static final int tran_tab_icon_old = 0x7f0200de;
		public static final int tran_tab_old = 0x7f0200df;
		public static final int tran_tab_selected_old = 0x7f0200e0;
		public static final int trans_normal = 0x7f0200e1;
		public static final int trans_selected = 0x7f0200e2;
		public static final int translate_bg = 0x7f0200e3;
		public static final int translucent_background = 0x7f0200ee;
		public static final int transparent_background = 0x7f0200ef;
		public static final int widget_search_button = 0x7f0200e4;
		public static final int widget_textview = 0x7f0200e5;
		public static final int widget_textview_normal = 0x7f0200e6;
		public static final int widget_textview_pressed = 0x7f0200e7;
		public static final int wiki_normal = 0x7f0200e8;
		public static final int wiki_selected = 0x7f0200e9;
		public static final int wiki_tab_icon = 0x7f0200ea;
		public static final int wiki_tab_icon_old = 0x7f0200eb;
		public static final int wiki_tab_old = 0x7f0200ec;
		public static final int wiki_tab_selected_old = 0x7f0200ed;
	}

	// Menu resources

	public static final class menu {
		public static final int list_context_menu = 0x7f0b0000;
		/**
		 * Main menu
		 */
		public static final int main = 0x7f0b0001;
		public static final int main_dict_menu = 0x7f0b0002;
		public static final int note_review_plan_menu = 0x7f0b0003;
		public static final int notes_list_menu = 0x7f0b0004;
		public static final int notes_player_menu = 0x7f0b0005;
		public static final int trans_menu = 0x7f0b0006;
		public static final int wiki_menu = 0x7f0b0007;
	}

	// Layout resources

	public static final class layout {
		public static final int ad_splash = 0x7f030000;
		public static final int banner = 0x7f030001;
		public static final int black_dropdown_1line = 0x7f030002;
		public static final int clipboard_tips = 0x7f030003;
		public static final int common_input_bar = 0x7f030004;
		public static final int delete_manager_list_item = 0x7f030005;
		public static final int dialog_notify_web_use = 0x7f030006;
		public static final int dialog_set_rem_limit = 0x7f030007;
		public static final int dialog_text_entry = 0x7f030008;
		public static final int dict_del_manager = 0x7f030009;
		public static final int dict_guide = 0x7f03000a;
		public static final int dict_manager = 0x7f03000b;
		public static final int dict_manager_choose_item = 0x7f03000c;
		public static final int dict_manager_list_item = 0x7f03000d;
		public static final int dict_notes_list = 0x7f03000e;
		public static final int dict_notes_player = 0x7f03000f;
		public static final int dict_notes_review_manager = 0x7f030010;
		public static final int dict_on_off_manager = 0x7f030011;
		public static final int dict_rem_player = 0x7f030012;
		public static final int dict_review_manager_list_item = 0x7f030013;
		public static final int dict_toast = 0x7f030014;
		public static final int dict_widget = 0x7f030015;
		public static final int dictionary = 0x7f030016;
		public static final int down_manager_list_item = 0x7f030017;
		public static final int download_manager = 0x7f030018;
		public static final int error_item = 0x7f030019;
		public static final int info = 0x7f03001a;
		public static final int list_position = 0x7f03001b;
		public static final int loading_item = 0x7f03001c;
		public static final int main = 0x7f03001d;
		public static final int main_activity_tabhead_dict = 0x7f03001e;
		public static final int main_activity_tabhead_note = 0x7f03001f;
		public static final int main_activity_tabhead_trans = 0x7f030020;
		public static final int main_activity_tabhead_wiki = 0x7f030021;
		public static final int main_article = 0x7f030022;
		public static final int main_article_item = 0x7f030023;
		public static final int main_daily = 0x7f030024;
		public static final int main_dict = 0x7f030025;
		public static final int main_flipper_container = 0x7f030026;
		public static final int main_recommend = 0x7f030027;
		public static final int main_result_container = 0x7f030028;
		public static final int navigation_controls = 0x7f030029;
		public static final int navigation_dot = 0x7f03002a;
		public static final int note_select_item = 0x7f03002b;
		public static final int notes_list_item = 0x7f03002c;
		public static final int notes_seperator = 0x7f03002d;
		public static final int notes_sync_notify = 0x7f03002e;
		public static final int nps_footer = 0x7f03002f;
		public static final int nps_item = 0x7f030030;
		public static final int nps_list = 0x7f030031;
		public static final int ocr = 0x7f030032;
		public static final int ocr_from_file = 0x7f030033;
		public static final int photo_block = 0x7f030034;
		public static final int rem_num_item = 0x7f030035;
		public static final int rem_plan_manager = 0x7f030036;
		public static final int single_webview_activity = 0x7f030037;
		public static final int splash = 0x7f030038;
		public static final int testcase = 0x7f030039;
		public static final int trans_type_dropdown_item = 0x7f03003a;
		public static final int trans_type_item = 0x7f03003b;
		public static final int translation = 0x7f03003c;
		public static final int transparent_dropdown_1line = 0x7f03003d;
		public static final int update_dialog_checkbox = 0x7f03003e;
		public static final int web = 0x7f03003f;
		public static final int wiki = 0x7f030040;
	}

	// String resources

	public static final class string {
		public static final int about_content = 0x7f090013;
		public static final int about_menu = 0x7f090008;
		public static final int about_title = 0x7f0900d2;
		public static final int accept_licence = 0x7f090018;
		public static final int add_all_note_to_review_plan = 0x7f0900df;
		public static final int add_all_notes_into_review_plan_sucess = 0x7f0900f5;
		public static final int add_to_note = 0x7f090026;
		public static final int add_to_note_success = 0x7f090090;
		public static final int add_to_review = 0x7f0900d9;
		public static final int alert_use_english_photo_to_ocr = 0x7f090109;
		public static final int alert_use_english_photo_to_ocr_title = 0x7f090108;
		public static final int all_tag_note = 0x7f0900e3;
		public static final int all_words = 0x7f09011f;
		public static final int also_download_ynote = 0x7f090132;
		public static final int also_download_ynote_failed = 0x7f090133;
		public static final int also_download_ynote_progress_title = 0x7f090134;
		public static final int app_name = 0x7f09000d;
		public static final int ask_no_more = 0x7f09005c;
		public static final int base_setting = 0x7f090004;
		public static final int begin_load_offline_dict = 0x7f090092;
		public static final int camear_error_content = 0x7f09012a;
		public static final int camear_error_title = 0x7f090129;
		public static final int camera_failed = 0x7f09010f;
		public static final int can_not_store_speech_file = 0x7f090088;
		public static final int cancel = 0x7f090025;
		public static final int check_update = 0x7f09000a;
		public static final int choose_invite_method = 0x7f090059;
		public static final int choose_language = 0x7f090003;
		public static final int choose_tag = 0x7f0900e6;
		public static final int choose_volume_title = 0x7f090002;
		public static final int clear_history = 0x7f09008f;
		public static final int close = 0x7f09012d;
		public static final int close_toolbar = 0x7f090010;
		public static final int confirm = 0x7f090022;
		public static final int confirm_down_load = 0x7f0900aa;
		public static final int custom_title = 0x7f09000e;
		public static final int daliy_new_rem_word_limit = 0x7f0900ea;
		public static final int delete_dict_confirm_content = 0x7f0900bd;
		public static final int delete_dict_confirm_title = 0x7f0900bc;
		public static final int delete_dict_failed = 0x7f0900b8;
		public static final int delete_dict_success = 0x7f0900b7;
		public static final int delete_from_note = 0x7f090027;
		public static final int delete_from_note_success = 0x7f090091;
		public static final int delete_to_review = 0x7f0900da;
		public static final int detial_info = 0x7f090048;
		public static final int dict = 0x7f090044;
		public static final int dict_base_trans = 0x7f090036;
		public static final int dict_change_language = 0x7f09003e;
		public static final int dict_copy_text_from_webview = 0x7f09004e;
		public static final int dict_has_no_result = 0x7f09003d;
		public static final int dict_invite_friend_text = 0x7f090058;
		public static final int dict_network_failed = 0x7f09004f;
		public static final int dict_new_version_format = 0x7f090052;
		public static final int dict_no_local_trans_tip = 0x7f090038;
		public static final int dict_note_list_current_user = 0x7f090063;
		public static final int dict_note_list_delete_all_notes = 0x7f090065;
		public static final int dict_note_list_delete_one_note = 0x7f090066;
		public static final int dict_note_list_delete_warning = 0x7f090064;
		public static final int dict_note_list_hide_definition = 0x7f090084;
		public static final int dict_note_list_login = 0x7f090067;
		public static final int dict_note_list_login_error = 0x7f09006e;
		public static final int dict_note_list_login_msg = 0x7f09006a;
		public static final int dict_note_list_login_success = 0x7f09006f;
		public static final int dict_note_list_logout = 0x7f090068;
		public static final int dict_note_list_need_sync = 0x7f090069;
		public static final int dict_note_list_play = 0x7f090082;
		public static final int dict_note_list_restore_fail_msg = 0x7f090062;
		public static final int dict_note_list_restore_notes_content = 0x7f09005f;
		public static final int dict_note_list_restore_notes_title = 0x7f09005e;
		public static final int dict_note_list_restore_start_msg = 0x7f090060;
		public static final int dict_note_list_restore_success_msg = 0x7f090061;
		public static final int dict_note_list_show_definition = 0x7f090083;
		public static final int dict_note_list_sort_alpha = 0x7f090080;
		public static final int dict_note_list_sort_date = 0x7f09007f;
		public static final int dict_note_list_sync = 0x7f090081;
		public static final int dict_note_list_sync_failed = 0x7f09006d;
		public static final int dict_note_list_sync_success = 0x7f09006c;
		public static final int dict_note_list_syncing_msg = 0x7f09006b;
		public static final int dict_note_palyer_show_detial_immediate = 0x7f090075;
		public static final int dict_note_player_detial = 0x7f09007a;
		public static final int dict_note_player_first = 0x7f09007d;
		public static final int dict_note_player_interval = 0x7f090077;
		public static final int dict_note_player_interval_format = 0x7f090074;
		public static final int dict_note_player_last = 0x7f09007e;
		public static final int dict_note_player_pause = 0x7f09007b;
		public static final int dict_note_player_play = 0x7f09007c;
		public static final int dict_note_player_random = 0x7f090078;
		public static final int dict_note_player_random_off = 0x7f090071;
		public static final int dict_note_player_random_on = 0x7f090070;
		public static final int dict_note_player_repeat = 0x7f090079;
		public static final int dict_note_player_repeat_off = 0x7f090073;
		public static final int dict_note_player_repeat_on = 0x7f090072;
		public static final int dict_note_player_show_detial_delay = 0x7f090076;
		public static final int dict_query_web_trans = 0x7f090039;
		public static final int dict_sample_sentence = 0x7f09004d;
		public static final int dict_similar_words = 0x7f090037;
		public static final int dict_simple_dict_src = 0x7f09004b;
		public static final int dict_sorry_msg = 0x7f0900cb;
		public static final int dict_suggest_txt = 0x7f09003b;
		public static final int dict_trans_chinese_english = 0x7f09003f;
		public static final int dict_trans_chinese_french = 0x7f090042;
		public static final int dict_trans_chinese_japanese = 0x7f090040;
		public static final int dict_trans_chinese_korean = 0x7f090041;
		public static final int dict_update_delay = 0x7f090056;
		public static final int dict_update_fail_tip = 0x7f090054;
		public static final int dict_update_ignore = 0x7f090057;
		public static final int dict_update_ok = 0x7f090055;
		public static final int dict_update_sucess_tip = 0x7f090053;
		public static final int dict_update_title = 0x7f090051;
		public static final int dict_word_num = 0x7f0900be;
		public static final int dict_your_query = 0x7f09003c;
		public static final int disclaimer = 0x7f0900cf;
		public static final int disclaimer_accept = 0x7f0900cc;
		public static final int disclaimer_decline = 0x7f0900cd;
		public static final int disclaimer_title = 0x7f0900ce;
		public static final int display_detail = 0x7f09001f;
		public static final int display_word = 0x7f090020;
		public static final int down_btn_continue = 0x7f09009f;
		public static final int down_btn_del = 0x7f0900a0;
		public static final int down_btn_pause = 0x7f09009e;
		public static final int down_load_dlg_title = 0x7f0900a9;
		public static final int down_load_finish_dlg_content = 0x7f0900ac;
		public static final int down_load_finish_dlg_deluxe_dict = 0x7f0900ad;
		public static final int down_load_finish_dlg_title = 0x7f0900ab;
		public static final int download_dict_fail_tip = 0x7f0900bb;
		public static final int download_dict_title = 0x7f09009d;
		public static final int download_now = 0x7f09011e;
		public static final int en_cn_big_dict = 0x7f090112;
		public static final int en_cn_big_dict_count = 0x7f090113;
		public static final int end_load_offline_dict = 0x7f090093;
		public static final int exit_menu = 0x7f0900a4;
		public static final int finish_review_tip = 0x7f0900e8;
		public static final int first_use_photo_block = 0x7f090100;
		public static final int font_size = 0x7f090000;
		public static final int forget = 0x7f0900dd;
		public static final int function_not_support = 0x7f090016;
		public static final int get_dict_list_tip = 0x7f0900b4;
		public static final int get_en_trans = 0x7f0900c2;
		public static final int get_fran_trans = 0x7f0900c6;
		public static final int get_jp_trans = 0x7f0900c4;
		public static final int get_kor_trans = 0x7f0900c5;
		public static final int get_offline_dict_error = 0x7f0900b6;
		public static final int get_web_trans = 0x7f0900c3;
		public static final int get_words_trans = 0x7f0900c7;
		public static final int go_to_ocr_photo = 0x7f090107;
		public static final int goto_offline_dict = 0x7f0900ec;
		public static final int guide_menu = 0x7f0900fd;
		public static final int hello = 0x7f09000c;
		public static final int help_content = 0x7f0900d1;
		public static final int help_menu = 0x7f0900d3;
		public static final int help_title = 0x7f0900d0;
		public static final int href = 0x7f090117;
		public static final int html_fold_label = 0x7f0900ca;
		public static final int index_article = 0x7f090122;
		public static final int index_daily = 0x7f090121;
		public static final int index_mode_conflict = 0x7f090125;
		public static final int index_recommendation = 0x7f090123;
		public static final int invite_friend = 0x7f090007;
		public static final int later = 0x7f090024;
		public static final int launch_test = 0x7f090103;
		public static final int license_content = 0x7f09001b;
		public static final int license_title = 0x7f09001a;
		public static final int link_error = 0x7f090126;
		public static final int load_dict_begin = 0x7f0900a1;
		public static final int load_dict_end = 0x7f0900a2;
		public static final int load_speech_failed = 0x7f090089;
		public static final int load_speech_failed_short = 0x7f09008d;
		public static final int loading = 0x7f09002e;
		public static final int loading_local_speech = 0x7f09008a;
		public static final int loading_local_speech_uk = 0x7f09008c;
		public static final int loading_local_speech_us = 0x7f09008b;
		public static final int loading_note_tip = 0x7f0900e7;
		public static final int loading_speech = 0x7f090085;
		public static final int loading_speech_UK = 0x7f090086;
		public static final int loading_speech_US = 0x7f090087;
		public static final int look_up = 0x7f090029;
		public static final int lookup_history = 0x7f090009;
		public static final int mamual_add_note_to_review_plan = 0x7f0900e0;
		public static final int manager_dict = 0x7f090096;
		public static final int manager_dict_delete_detial = 0x7f09009a;
		public static final int manager_dict_delete_title = 0x7f090099;
		public static final int manager_dict_detial = 0x7f090098;
		public static final int manager_dict_dictNum_format = 0x7f09009c;
		public static final int manager_dict_title = 0x7f090097;
		public static final int mananer_dict_delete = 0x7f09009b;
		public static final int md5_check_failed_content = 0x7f0900af;
		public static final int md5_check_failed_title = 0x7f0900ae;
		public static final int mean_lauch_time = 0x7f0900c8;
		public static final int menu_delete = 0x7f090021;
		public static final int mod_note_review = 0x7f0900db;
		public static final int modify_review_plan = 0x7f0900e1;
		public static final int more_phrase = 0x7f0900bf;
		public static final int more_related_wiki = 0x7f090047;
		public static final int nevermore = 0x7f090023;
		public static final int no_interp = 0x7f0900ff;
		public static final int no_more_notification = 0x7f09011b;
		public static final int no_note_need_to_review = 0x7f0900e2;
		public static final int no_offline_dict_tip = 0x7f0900b5;
		public static final int no_reslut_found = 0x7f0900c9;
		public static final int no_result = 0x7f09012e;
		public static final int no_sd_card = 0x7f090104;
		public static final int no_sd_card_content = 0x7f0900b3;
		public static final int no_sd_card_title = 0x7f0900b2;
		public static final int no_voice_engine = 0x7f09002c;
		public static final int note_count_format = 0x7f0900e5;
		public static final int note_rem_limit = 0x7f0900d6;
		public static final int note_rem_limit_done = 0x7f0900d7;
		public static final int note_rem_use_tip = 0x7f0900ed;
		public static final int notebook = 0x7f090046;
		public static final int notes_empty_msg = 0x7f090118;
		public static final int notes_sync_ing = 0x7f090119;
		public static final int notes_sync_notify = 0x7f09011a;
		public static final int notice = 0x7f0900f2;
		public static final int notice_known = 0x7f0900f4;
		public static final int notification = 0x7f09012b;
		public static final int notify_ioexception = 0x7f0900c0;
		public static final int nps_check_msg = 0x7f09010e;
		public static final int nps_error = 0x7f09010c;
		public static final int nps_failed = 0x7f09010d;
		public static final int nps_question = 0x7f09010a;
		public static final int nps_succeed = 0x7f09010b;
		public static final int num_to_remeber_format = 0x7f0900de;
		public static final int num_to_review_promot_format = 0x7f0900e9;
		public static final int ocr_add_to_note_success = 0x7f0900f8;
		public static final int ocr_del_note_sucess = 0x7f0900f9;
		public static final int ocr_fail = 0x7f09012c;
		public static final int ocr_lock_note = 0x7f0900fa;
		public static final int ocr_unlock_note = 0x7f0900fb;
		public static final int offline_dict_waiting_delete_task_complete = 0x7f0900ba;
		public static final int offline_dict_waiting_pause_complete = 0x7f0900b9;
		public static final int open_clipboard = 0x7f090135;
		public static final int open_toolbar = 0x7f090005;
		public static final int password = 0x7f090116;
		public static final int photo_block_failed = 0x7f090102;
		public static final int play_word = 0x7f09001c;
		public static final int please_check_input = 0x7f090049;
		public static final int push_update = 0x7f090131;
		public static final int query_exit_cancel = 0x7f0900a8;
		public static final int query_exit_confirm = 0x7f0900a7;
		public static final int query_exit_content = 0x7f0900a6;
		public static final int query_exit_title = 0x7f0900a5;
		public static final int query_hint = 0x7f090011;
		public static final int query_type = 0x7f090001;
		public static final int quick_dict_on_query = 0x7f090094;
		public static final int quick_dict_setting_info = 0x7f09005a;
		public static final int register_link = 0x7f0900d5;
		public static final int register_name = 0x7f0900d4;
		public static final int reject_licence = 0x7f090019;
		public static final int release_note = 0x7f0900eb;
		public static final int rem_close_tip = 0x7f0900f1;
		public static final int rem_later = 0x7f0900f7;
		public static final int rem_limit_suggest = 0x7f090114;
		public static final int rem_make_plan_now = 0x7f0900f0;
		public static final int rem_now = 0x7f0900f6;
		public static final int rem_setting_notice = 0x7f0900f3;
		public static final int rem_title = 0x7f0900ee;
		public static final int rem_use_tip_content = 0x7f0900ef;
		public static final int remeber = 0x7f0900dc;
		public static final int remember_login_info = 0x7f090028;
		public static final int save = 0x7f09011c;
		public static final int sd_card_no_space = 0x7f090105;
		public static final int search_in_web = 0x7f09004a;
		public static final int select_browse_mode = 0x7f090050;
		public static final int select_content = 0x7f090006;
		public static final int select_ocr_type = 0x7f090017;
		public static final int select_stemmer_result = 0x7f09002d;
		public static final int set_note_review = 0x7f0900d8;
		public static final int setting = 0x7f09000b;
		public static final int shake_tips = 0x7f09011d;
		public static final int share = 0x7f09012f;
		public static final int sort_mode_spell = 0x7f09001e;
		public static final int sort_mode_time = 0x7f09001d;
		public static final int start_ocr = 0x7f090014;
		public static final int stop_ocr = 0x7f090015;
		public static final int submit = 0x7f090120;
		public static final int taking_photo = 0x7f0900fe;
		public static final int there_is_work_content = 0x7f0900b1;
		public static final int there_is_work_title = 0x7f0900b0;
		public static final int tran_hint = 0x7f090012;
		public static final int trans_on_translating = 0x7f090095;
		public static final int translation = 0x7f090045;
		public static final int translation_style_prompt = 0x7f09000f;
		public static final int un_tag_note = 0x7f0900e4;
		public static final int unknow_error_sd_card = 0x7f090106;
		public static final int unload_dict = 0x7f0900a3;
		public static final int update_review_plan_success = 0x7f090124;
		public static final int use_photo_block_again = 0x7f090101;
		public static final int username = 0x7f090115;
		public static final int voice_recog_result = 0x7f09002b;
		public static final int wait_dlg_msg = 0x7f090127;
		public static final int wait_dlg_msg2 = 0x7f090128;
		public static final int watch_your_money = 0x7f09005b;
		public static final int web_error = 0x7f090110;
		public static final int web_retry = 0x7f090111;
		public static final int web_trans_regx = 0x7f0900c1;
		public static final int web_use_notify_title = 0x7f09005d;
		public static final int widget_name = 0x7f09002a;
		public static final int wiki = 0x7f090043;
		public static final int wiki_sorry_text_format = 0x7f09003a;
		public static final int wiki_src = 0x7f09004c;
		public static final int word_history = 0x7f09008e;
		public static final int youdao_caidan = 0x7f0900fc;
		public static final int youdao_dict = 0x7f090130;
		public static final int youdao_dict_forum = 0x7f090033;
		public static final int youdao_feed_back = 0x7f090032;
		public static final int youdao_promote_soft = 0x7f090034;
		public static final int youdao_search = 0x7f090030;
		public static final int youdao_software = 0x7f090031;
		public static final int youdao_welcome = 0x7f09002f;
		public static final int youdao_wiki_welcome = 0x7f090035;
	}

	// Style resources

	public static final class style {
		public static final int AppBaseTheme = 0x7f0a0000;
		public static final int AppTheme = 0x7f0a0001;

		public static final int Theme = 0x7f0a0002;
		public static final int Theme_Translucent = 0x7f0a0003;
		public static final int Theme_ProgressBar = 0x7f0a0004;
	}

	// Xml resources

	public static final class xml {
		/**
		 * The configuration file for the dictionary widget
		 */
		public static final int dictwidget_provider = 0x7f040000;
		public static final int notepreferences = 0x7f040001;
		public static final int perference_without_quick_dict = 0x7f040002;
		public static final int preferences = 0x7f040003;
		public static final int push_preferences = 0x7f040004;
	}

	// Id resources

	public static final class id {
		public static final int ClearQuery = 0x7f0c004b;
		public static final int DictContainer = 0x7f0c0049;
		public static final int DictInputBar = 0x7f0c000f;
		public static final int DictNavigationBar = 0x7f0c0079;
		public static final int DictQueryBox = 0x7f0c0013;
		public static final int DictQueryButton = 0x7f0c0011;
		public static final int DictQueryMain = 0x7f0c0048;
		public static final int DictQueryResult = 0x7f0c004a;
		public static final int DictQuerySuggest = 0x7f0c004e;
		public static final int DictTypeSelector = 0x7f0c0010;
		public static final int LookupHistory = 0x7f0c00bf;
		public static final int PreUser = 0x7f0c0032;
		public static final int SelectText = 0x7f0c00c0;
		public static final int SettingMenu = 0x7f0c00bd;
		public static final int TranInputBox = 0x7f0c00ad;
		public static final int TranOutputBox = 0x7f0c00b1;
		public static final int TranQueryButton = 0x7f0c00b0;
		public static final int TranQuerySelector = 0x7f0c00af;
		public static final int VoiceRecognizeButton = 0x7f0c00ae;
		public static final int WikiInputBar = 0x7f0c00b6;
		public static final int WikiQueryBox = 0x7f0c00b8;
		public static final int WikiQueryButton = 0x7f0c00b7;
		public static final int WikiQueryResult = 0x7f0c00ba;
		public static final int accept = 0x7f0c005e;
		public static final int ad_pic = 0x7f0c0001;
		public static final int also_download_ynote_checkbox = 0x7f0c00b3;
		public static final int arrow = 0x7f0c0069;
		public static final int banner = 0x7f0c0002;
		public static final int black_dropdown_1line = 0x7f0c0009;
		public static final int blank = 0x7f0c000a;
		public static final int bottom_logo = 0x7f0c0000;
		public static final int btn_ad = 0x7f0c0073;
		public static final int btn_add_review = 0x7f0c003e;
		public static final int btn_autoplay = 0x7f0c003c;
		public static final int btn_delete_dict = 0x7f0c0023;
		public static final int btn_display = 0x7f0c0039;
		public static final int btn_go_dict = 0x7f0c0029;
		public static final int btn_ignore_sync_notify = 0x7f0c0083;
		public static final int btn_next = 0x7f0c003d;
		public static final int btn_pause = 0x7f0c0057;
		public static final int btn_play = 0x7f0c0038;
		public static final int btn_previous = 0x7f0c003b;
		public static final int btn_pronounce = 0x7f0c0070;
		public static final int btn_retry = 0x7f0c005a;
		public static final int btn_share = 0x7f0c006f;
		public static final int btn_sort = 0x7f0c0036;
		public static final int btn_sync = 0x7f0c0037;
		public static final int center = 0x7f0c0068;
		public static final int check_1 = 0x7f0c0026;
		public static final int check_2 = 0x7f0c0028;
		public static final int check_box_1 = 0x7f0c0025;
		public static final int check_box_2 = 0x7f0c0027;
		public static final int chinese = 0x7f0c006b;
		public static final int clear = 0x7f0c00c3;
		public static final int click_to_ocr_bg = 0x7f0c00a3;
		public static final int click_to_ocr_tip = 0x7f0c00a2;
		public static final int close = 0x7f0c0007;
		public static final int de_select = 0x7f0c00c2;
		public static final int decline = 0x7f0c005f;
		public static final int del_dict_name = 0x7f0c0015;
		public static final int del_dict_num = 0x7f0c0016;
		public static final int del_manager_tool_bar = 0x7f0c0022;
		public static final int description = 0x7f0c0077;
		public static final int detail_view = 0x7f0c001d;
		public static final int dictNoteControl = 0x7f0c004d;
		public static final int dict_btn_ocr = 0x7f0c0012;
		public static final int dict_detial = 0x7f0c0051;
		public static final int dict_down_status = 0x7f0c004f;
		public static final int dict_manager = 0x7f0c0021;
		public static final int dict_mananger_chooser_detial = 0x7f0c002c;
		public static final int dict_mananger_chooser_title = 0x7f0c002b;
		public static final int dict_name = 0x7f0c002e;
		public static final int dict_num = 0x7f0c002f;
		public static final int dict_size = 0x7f0c0052;
		public static final int dict_sync_progress = 0x7f0c0033;
		public static final int down_btn_delete = 0x7f0c0058;
		public static final int down_progress = 0x7f0c0054;
		public static final int down_progress_bar = 0x7f0c0055;
		public static final int download = 0x7f0c0078;
		public static final int download_manager_tool_bar = 0x7f0c0056;
		public static final int empty_progress_bar = 0x7f0c0030;
		public static final int empty_text = 0x7f0c0031;
		public static final int english = 0x7f0c006a;
		public static final int error = 0x7f0c0059;
		public static final int exitMenu = 0x7f0c00be;
		public static final int extra_ad_close = 0x7f0c0006;
		public static final int extra_ad_container = 0x7f0c0003;
		public static final int first_use_photo_tip = 0x7f0c008c;
		public static final int first_use_tip = 0x7f0c008a;
		public static final int flipper_placeholder = 0x7f0c0075;
		public static final int guide_scorll_layout = 0x7f0c0024;
		public static final int home_container = 0x7f0c0071;
		public static final int icon_clear_text = 0x7f0c0014;
		public static final int image = 0x7f0c006c;
		public static final int img_banner = 0x7f0c0004;
		public static final int indicator = 0x7f0c007e;
		public static final int info_bg = 0x7f0c0061;
		public static final int info_count = 0x7f0c0062;
		public static final int info_text = 0x7f0c005c;
		public static final int info_title = 0x7f0c005b;
		public static final int item1 = 0x7f0c0064;
		public static final int item2 = 0x7f0c0065;
		public static final int item3 = 0x7f0c0066;
		public static final int list = 0x7f0c0085;
		public static final int list_item_delete = 0x7f0c00bb;
		public static final int list_item_look_up = 0x7f0c00bc;
		public static final int llayout = 0x7f0c002a;
		public static final int mainDictBtns = 0x7f0c004c;
		public static final int mask = 0x7f0c00b5;
		public static final int navigation_dot = 0x7f0c0076;
		public static final int next_item_button = 0x7f0c007b;
		public static final int note_class_drop_down = 0x7f0c007c;
		public static final int note_count = 0x7f0c007f;
		public static final int note_rem_tip_icon = 0x7f0c00a4;
		public static final int note_tag = 0x7f0c007d;
		public static final int notify_web_use_ask_more = 0x7f0c0019;
		public static final int notity_web_use_cancel = 0x7f0c0018;
		public static final int notity_web_use_ok = 0x7f0c0017;
		public static final int num = 0x7f0c0067;
		public static final int num_tobe_remeber = 0x7f0c00a5;
		public static final int ocr_add_to_note = 0x7f0c0093;
		public static final int ocr_capturelayout_view = 0x7f0c0087;
		public static final int ocr_first_photo_block_bg = 0x7f0c008d;
		public static final int ocr_lock = 0x7f0c0092;
		public static final int ocr_next_file = 0x7f0c0097;
		public static final int ocr_picture = 0x7f0c0095;
		public static final int ocr_query_web = 0x7f0c0091;
		public static final int ocr_result = 0x7f0c0096;
		public static final int ocr_result_view = 0x7f0c0089;
		public static final int ocr_run_test = 0x7f0c0098;
		public static final int ocr_take_photo = 0x7f0c008f;
		public static final int ocr_tip_bg = 0x7f0c008b;
		public static final int ocr_toast_view = 0x7f0c0094;
		public static final int ocr_voice = 0x7f0c0090;
		public static final int ocr_word_control = 0x7f0c008e;
		public static final int password = 0x7f0c001e;
		public static final int pause_progress_bar = 0x7f0c0050;
		public static final int photo_again_bg = 0x7f0c00a1;
		public static final int photo_again_tip = 0x7f0c00a0;
		public static final int photo_block = 0x7f0c0099;
		public static final int photo_block_add_to_note = 0x7f0c009b;
		public static final int photo_block_query_web = 0x7f0c009c;
		public static final int photo_block_result = 0x7f0c009f;
		public static final int photo_block_take_photo = 0x7f0c009e;
		public static final int photo_block_voice = 0x7f0c009d;
		public static final int photo_block_word_control = 0x7f0c009a;
		public static final int plan = 0x7f0c00c4;
		public static final int prev_item_button = 0x7f0c007a;
		public static final int preview_view = 0x7f0c0086;
		public static final int progress = 0x7f0c0053;
		public static final int register_link = 0x7f0c0020;
		public static final int rem_limit = 0x7f0c001a;
		public static final int rem_play_container = 0x7f0c003f;
		public static final int remember_login_info = 0x7f0c001f;
		public static final int result_view = 0x7f0c0088;
		public static final int select_all = 0x7f0c00c1;
		public static final int select_interval = 0x7f0c00c8;
		public static final int select_random_mode = 0x7f0c00c6;
		public static final int select_repeat_mode = 0x7f0c00c7;
		public static final int select_show_detail = 0x7f0c00c9;
		public static final int selector = 0x7f0c002d;
		public static final int seperator = 0x7f0c0082;
		public static final int setting = 0x7f0c00c5;
		public static final int short_sentence = 0x7f0c006d;
		public static final int submit = 0x7f0c0084;
		public static final int subtitle = 0x7f0c0074;
		public static final int sync_tip_text = 0x7f0c0034;
		public static final int tab_icon = 0x7f0c0060;
		public static final int tab_text = 0x7f0c0063;
		public static final int testcase_error_counter = 0x7f0c00aa;
		public static final int testcase_failure_counter = 0x7f0c00ab;
		public static final int testcase_launch_button = 0x7f0c00a7;
		public static final int testcase_status = 0x7f0c00a8;
		public static final int testcase_test_counter = 0x7f0c00a9;
		public static final int text1 = 0x7f0c0080;
		public static final int text2 = 0x7f0c0081;
		public static final int text_banner = 0x7f0c0005;
		public static final int tips_to_sync = 0x7f0c0035;
		public static final int title = 0x7f0c0072;
		public static final int toast_icon = 0x7f0c0043;
		public static final int toast_message = 0x7f0c0044;
		public static final int toolbar = 0x7f0c005d;
		public static final int trans = 0x7f0c000c;
		public static final int trans_container = 0x7f0c000b;
		public static final int trans_type_item = 0x7f0c00ac;
		public static final int transparent_dropdown_1line = 0x7f0c00b2;
		public static final int txt_close = 0x7f0c0008;
		public static final int userid = 0x7f0c001c;
		public static final int web_content = 0x7f0c00a6;
		public static final int webview = 0x7f0c00b4;
		public static final int whole_sentence = 0x7f0c006e;
		public static final int widget = 0x7f0c0045;
		public static final int widget_dict_query = 0x7f0c0046;
		public static final int widget_excute = 0x7f0c0047;
		public static final int wiki_icon_clear = 0x7f0c00b9;
		public static final int word = 0x7f0c000e;
		public static final int word_container = 0x7f0c000d;
		public static final int word_detail = 0x7f0c0042;
		public static final int word_name = 0x7f0c0041;
		public static final int word_selector = 0x7f0c0040;
		public static final int word_view = 0x7f0c001b;
		public static final int wv_NotesPlay = 0x7f0c003a;
	}

}
