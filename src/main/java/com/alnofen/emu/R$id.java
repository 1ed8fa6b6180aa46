package com.alnofen.emu;

/**
 * Each constant is the resource id of an id entry, packed as 0xPPTTEEEE: package byte, type byte,
 * then entry index. For example, 2131296256 is 0x7F090000, which is package 0x7F, type 0x09 and
 * entry 0. The fields are static final ints with constant initialisers, so Java copies each value
 * into every class that reads it. A class compiled against other values keeps the old numbers
 * until it is rebuilt as well. Being constant expressions, these values can also serve as case
 * labels in a switch over View.getId(); dropping final would stop such switches from compiling. An
 * id only names a slot. View.findViewById returns null when the inflated hierarchy has no view
 * with that id, so a constant existing here does not mean a given layout contains it.
 */
public final class R$id {
   /**
    * This is the first entry, index 0. Values rise by exactly one per line, so a name's index is
    * its value minus 2131296256. For example, imgKeyA is 2131296423, which is index 167.
    */
   public static final int ALT = 2131296256;
   /**
    * Names are in ASCII order, not case-insensitive order, and uppercase letters sort before
    * lowercase. That is why ALT (L is 0x4C) comes before AdLinearLayout (d is 0x64). It is also
    * why the all-caps CTRL, META, SHIFT and SYM sit among the capitalised names, above every
    * lowercase one.
    */
   public static final int AdLinearLayout = 2131296257;
   public static final int CTRL = 2131296258;
   public static final int FUNCTION = 2131296259;
   public static final int GameName = 2131296260;
   public static final int GamePath = 2131296261;
   public static final int GameThumb = 2131296262;
   public static final int GameTitle = 2131296263;
   public static final int ListView01 = 2131296264;
   public static final int META = 2131296265;
   public static final int RelativeLayout01 = 2131296266;
   public static final int RelativeLayoutStateItem = 2131296267;
   /**
    * Underscore (0x5F) sorts after uppercase letters and before lowercase ones. So
    * RelativeLayoutStateItem (S is 0x53) comes before RelativeLayout_Item, and each gets its own
    * value.
    */
   public static final int RelativeLayout_Item = 2131296268;
   public static final int SHIFT = 2131296269;
   public static final int SYM = 2131296270;
   public static final int StateImage = 2131296271;
   public static final int StateInfo = 2131296272;
   public static final int StateName = 2131296273;
   public static final int StatePath = 2131296274;
   public static final int about = 2131296275;
   public static final int acbuwa_topbar = 2131296276;
   public static final int action0 = 2131296277;
   public static final int action_bar = 2131296278;
   public static final int action_bar_activity_content = 2131296279;
   public static final int action_bar_container = 2131296280;
   public static final int action_bar_root = 2131296281;
   public static final int action_bar_spinner = 2131296282;
   public static final int action_bar_subtitle = 2131296283;
   public static final int action_bar_title = 2131296284;
   public static final int action_container = 2131296285;
   public static final int action_context_bar = 2131296286;
   public static final int action_divider = 2131296287;
   public static final int action_image = 2131296288;
   public static final int action_menu_divider = 2131296289;
   public static final int action_menu_presenter = 2131296290;
   public static final int action_mode_bar = 2131296291;
   public static final int action_mode_bar_stub = 2131296292;
   public static final int action_mode_close_button = 2131296293;
   public static final int action_text = 2131296294;
   public static final int actions = 2131296295;
   public static final int activity_chooser_view_content = 2131296296;
   public static final int add = 2131296297;
   public static final int alertTitle = 2131296298;
   public static final int all = 2131296299;
   public static final int always = 2131296300;
   public static final int app_bar = 2131296301;
   /**
    * app_bar and appbar are distinct ids, 2131296301 and 2131296302. A lookup with one never finds
    * a view tagged with the other.
    */
   public static final int appbar = 2131296302;
   public static final int async = 2131296303;
   public static final int auto = 2131296304;
   public static final int barrier = 2131296305;
   public static final int beginning = 2131296306;
   public static final int blocking = 2131296307;
   public static final int blogDesp = 2131296308;
   public static final int blogIcon = 2131296309;
   public static final int bottom = 2131296310;
   public static final int bottomLayout = 2131296311;
   public static final int btnAlphaLarge = 2131296312;
   public static final int btnAlphaSmall = 2131296313;
   public static final int btnBtnLarge = 2131296314;
   public static final int btnBtnSmall = 2131296315;
   public static final int btnCheatApply = 2131296316;
   public static final int btnCheatDefault = 2131296317;
   public static final int btnCombiKeyClear = 2131296318;
   public static final int btnCombiKeySaveAll = 2131296319;
   public static final int btnCombiKeySaveGame = 2131296320;
   public static final int btnConfigCancel = 2131296321;
   public static final int btnConfigOk = 2131296322;
   public static final int btnFeedback = 2131296323;
   public static final int btnGameStart = 2131296324;
   public static final int btnInputCancel = 2131296325;
   public static final int btnInputClear = 2131296326;
   public static final int btnInputOK = 2131296327;
   public static final int btnMove = 2131296328;
   public static final int btnScreenClear = 2131296329;
   public static final int btnScreenSaveAll = 2131296330;
   public static final int btnScreenSaveGame = 2131296331;
   public static final int btnStickLarge = 2131296332;
   public static final int btnStickSmall = 2131296333;
   public static final int buttonLayout = 2131296334;
   public static final int buttonPanel = 2131296335;
   public static final int button_scan = 2131296336;
   public static final int cancel_action = 2131296337;
   public static final int cbApplyIPS = 2131296338;
   public static final int cbEnableTurbo = 2131296339;
   public static final int center = 2131296340;
   public static final int center_horizontal = 2131296341;
   public static final int center_vertical = 2131296342;
   public static final int chains = 2131296343;
   public static final int cheatOption = 2131296344;
   public static final int checkbox = 2131296345;
   public static final int checkedTextView = 2131296346;
   public static final int chronometer = 2131296347;
   public static final int clip_horizontal = 2131296348;
   public static final int clip_vertical = 2131296349;
   public static final int collapseActionView = 2131296350;
   public static final int collapsing_toolbar = 2131296351;
   public static final int container = 2131296352;
   public static final int content = 2131296353;
   public static final int contentPanel = 2131296354;
   public static final int coordinator = 2131296355;
   public static final int custom = 2131296356;
   public static final int customPanel = 2131296357;
   public static final int ddddd = 2131296358;
   public static final int decor_content_parent = 2131296359;
   public static final int default_activity_button = 2131296360;
   public static final int demo_list_checkbox = 2131296361;
   public static final int demo_list_item_description = 2131296362;
   public static final int demo_list_item_level = 2131296363;
   public static final int design_bottom_sheet = 2131296364;
   public static final int design_menu_item_action_area = 2131296365;
   public static final int design_menu_item_action_area_stub = 2131296366;
   public static final int design_menu_item_text = 2131296367;
   public static final int design_navigation_view = 2131296368;
   public static final int dimensions = 2131296369;
   public static final int direct = 2131296370;
   public static final int disableHome = 2131296371;
   public static final int edit_query = 2131296372;
   public static final int end = 2131296373;
   public static final int end_padder = 2131296374;
   public static final int enterAlways = 2131296375;
   public static final int enterAlwaysCollapsed = 2131296376;
   public static final int errorView = 2131296377;
   public static final int exit = 2131296378;
   public static final int exitUntilCollapsed = 2131296379;
   public static final int expand_activities_button = 2131296380;
   public static final int expanded_menu = 2131296381;
   public static final int fbaSlogan = 2131296382;
   public static final int file_list_view = 2131296383;
   public static final int filelist = 2131296384;
   public static final int fill = 2131296385;
   public static final int fill_horizontal = 2131296386;
   public static final int fill_vertical = 2131296387;
   public static final int filled = 2131296388;
   public static final int fixed = 2131296389;
   public static final int forever = 2131296390;
   public static final int frag_webview = 2131296391;
   public static final int framelayout_item = 2131296392;
   public static final int gameCheat = 2131296393;
   public static final int gameClose = 2131296394;
   public static final int gameCombiKey = 2131296395;
   public static final int gameGLSurface = 2131296396;
   public static final int gameMain = 2131296397;
   public static final int gamePad = 2131296398;
   public static final int gamePics = 2131296399;
   public static final int gameScreen = 2131296400;
   public static final int gameSettingLinear = 2131296401;
   public static final int gameSoftInput = 2131296402;
   public static final int gameSysSetting = 2131296403;
   public static final int gameView = 2131296404;
   public static final int ghost_view = 2131296405;
   /**
    * Names such as gone, invisible and visible share one number space with the view names. Each
    * still takes its own entry, so no two names in this class hold equal values.
    */
   public static final int gone = 2131296406;
   public static final int gridview = 2131296407;
   public static final int group_divider = 2131296408;
   public static final int groups = 2131296409;
   public static final int headBg = 2131296410;
   public static final int headIcon = 2131296411;
   public static final int home = 2131296412;
   public static final int homeAsUp = 2131296413;
   public static final int icon = 2131296414;
   public static final int icon_frame = 2131296415;
   public static final int icon_group = 2131296416;
   public static final int idProgress = 2131296417;
   public static final int ifRoom = 2131296418;
   public static final int image = 2131296419;
   public static final int imageView = 2131296420;
   public static final int imageView1 = 2131296421;
   public static final int img = 2131296422;
   /**
    * The imgKey names come in blocks of seven: a bare letter, then suffixes 1 to 6. So imgKeyB
    * minus imgKeyA is 7, and imgKeyA6 minus imgKeyA is 6. That spacing comes only from the sorted
    * order. A new name sorting inside the range, such as imgKeyA7, would push every later value up
    * by one. For that reason no code may derive one id from another by adding an offset or by
    * stepping through a block.
    */
   public static final int imgKeyA = 2131296423;
   public static final int imgKeyA1 = 2131296424;
   public static final int imgKeyA2 = 2131296425;
   public static final int imgKeyA3 = 2131296426;
   public static final int imgKeyA4 = 2131296427;
   public static final int imgKeyA5 = 2131296428;
   public static final int imgKeyA6 = 2131296429;
   public static final int imgKeyB = 2131296430;
   public static final int imgKeyB1 = 2131296431;
   public static final int imgKeyB2 = 2131296432;
   public static final int imgKeyB3 = 2131296433;
   public static final int imgKeyB4 = 2131296434;
   public static final int imgKeyB5 = 2131296435;
   public static final int imgKeyB6 = 2131296436;
   public static final int imgKeyC = 2131296437;
   public static final int imgKeyC1 = 2131296438;
   public static final int imgKeyC2 = 2131296439;
   public static final int imgKeyC3 = 2131296440;
   public static final int imgKeyC4 = 2131296441;
   public static final int imgKeyC5 = 2131296442;
   public static final int imgKeyC6 = 2131296443;
   public static final int imgKeyD = 2131296444;
   public static final int imgKeyD1 = 2131296445;
   public static final int imgKeyD2 = 2131296446;
   public static final int imgKeyD3 = 2131296447;
   public static final int imgKeyD4 = 2131296448;
   public static final int imgKeyD5 = 2131296449;
   public static final int imgKeyD6 = 2131296450;
   public static final int imgKeyE = 2131296451;
   public static final int imgKeyE1 = 2131296452;
   public static final int imgKeyE2 = 2131296453;
   public static final int imgKeyE3 = 2131296454;
   public static final int imgKeyE4 = 2131296455;
   public static final int imgKeyE5 = 2131296456;
   public static final int imgKeyE6 = 2131296457;
   public static final int imgKeyF = 2131296458;
   public static final int imgKeyF1 = 2131296459;
   public static final int imgKeyF2 = 2131296460;
   public static final int imgKeyF3 = 2131296461;
   public static final int imgKeyF4 = 2131296462;
   public static final int imgKeyF5 = 2131296463;
   public static final int imgKeyF6 = 2131296464;
   public static final int imgKeyL = 2131296465;
   public static final int imgKeyL1 = 2131296466;
   public static final int imgKeyL2 = 2131296467;
   public static final int imgKeyL3 = 2131296468;
   public static final int imgKeyL4 = 2131296469;
   public static final int imgKeyL5 = 2131296470;
   public static final int imgKeyL6 = 2131296471;
   public static final int imgKeyR = 2131296472;
   public static final int imgKeyR1 = 2131296473;
   public static final int imgKeyR2 = 2131296474;
   public static final int imgKeyR3 = 2131296475;
   public static final int imgKeyR4 = 2131296476;
   public static final int imgKeyR5 = 2131296477;
   public static final int imgKeyR6 = 2131296478;
   public static final int imgKeyX = 2131296479;
   public static final int imgKeyX1 = 2131296480;
   public static final int imgKeyX2 = 2131296481;
   public static final int imgKeyX3 = 2131296482;
   public static final int imgKeyX4 = 2131296483;
   public static final int imgKeyX5 = 2131296484;
   public static final int imgKeyX6 = 2131296485;
   public static final int imgKeyY = 2131296486;
   public static final int imgKeyY1 = 2131296487;
   public static final int imgKeyY2 = 2131296488;
   public static final int imgKeyY3 = 2131296489;
   public static final int imgKeyY4 = 2131296490;
   public static final int imgKeyY5 = 2131296491;
   public static final int imgKeyY6 = 2131296492;
   public static final int info = 2131296493;
   public static final int invisible = 2131296494;
   public static final int ip_address = 2131296495;
   public static final int italic = 2131296496;
   public static final int item_check = 2131296497;
   public static final int item_image = 2131296498;
   public static final int item_text = 2131296499;
   public static final int item_touch_helper_previous_elevation = 2131296500;
   public static final int labeled = 2131296501;
   public static final int largeLabel = 2131296502;
   public static final int layoutBlog = 2131296503;
   public static final int left = 2131296504;
   public static final int line1 = 2131296505;
   public static final int line3 = 2131296506;
   public static final int linearA = 2131296507;
   public static final int linearB = 2131296508;
   public static final int linearBtns = 2131296509;
   public static final int linearC = 2131296510;
   public static final int linearChecks = 2131296511;
   public static final int linearD = 2131296512;
   public static final int linearE = 2131296513;
   public static final int linearF = 2131296514;
   public static final int linearL = 2131296515;
   public static final int linearOther = 2131296516;
   public static final int linearR = 2131296517;
   public static final int linearX = 2131296518;
   public static final int linearY = 2131296519;
   public static final int listMode = 2131296520;
   public static final int list_item = 2131296521;
   public static final int lv_list = 2131296522;
   public static final int main = 2131296523;
   public static final int mainFrame = 2131296524;
   public static final int mainTreeView = 2131296525;
   public static final int main_list = 2131296526;
   public static final int masked = 2131296527;
   public static final int media_actions = 2131296528;
   public static final int menuBtn = 2131296529;
   public static final int menuCloseGame = 2131296530;
   public static final int menuGameInfo = 2131296531;
   public static final int menuGameShot = 2131296532;
   public static final int menuLoadState = 2131296533;
   public static final int menuRestartGame = 2131296534;
   public static final int menuSaveState = 2131296535;
   public static final int message = 2131296536;
   public static final int middle = 2131296537;
   public static final int mini = 2131296538;
   public static final int moreBtn = 2131296539;
   public static final int mtrl_child_content_container = 2131296540;
   public static final int mtrl_internal_children_alpha_tag = 2131296541;
   public static final int multiply = 2131296542;
   public static final int myStateView = 2131296543;
   public static final int nav_view = 2131296544;
   public static final int navigation_dashboard = 2131296545;
   public static final int navigation_header_container = 2131296546;
   public static final int navigation_home = 2131296547;
   public static final int navigation_notifications = 2131296548;
   public static final int never = 2131296549;
   public static final int new_devices = 2131296550;
   public static final int none = 2131296551;
   public static final int normal = 2131296552;
   public static final int notification_background = 2131296553;
   public static final int notification_main_column = 2131296554;
   public static final int notification_main_column_container = 2131296555;
   public static final int outline = 2131296556;
   public static final int packed = 2131296557;
   public static final int paired_devices = 2131296558;
   public static final int parallax = 2131296559;
   public static final int parent = 2131296560;
   public static final int parentPanel = 2131296561;
   public static final int parent_matrix = 2131296562;
   public static final int percent = 2131296563;
   public static final int pin = 2131296564;
   public static final int port = 2131296565;
   public static final int progress_circular = 2131296566;
   public static final int progress_horizontal = 2131296567;
   public static final int radio = 2131296568;
   public static final int radioGroup1 = 2131296569;
   public static final int radioIpsSnap = 2131296570;
   public static final int radioIpsTree = 2131296571;
   public static final int radioStates = 2131296572;
   public static final int recycle = 2131296573;
   public static final int recycler_view = 2131296574;
   public static final int right = 2131296575;
   public static final int right_icon = 2131296576;
   public static final int right_side = 2131296577;
   public static final int rr_bottom = 2131296578;
   public static final int save_image_matrix = 2131296579;
   public static final int save_non_transition_alpha = 2131296580;
   public static final int save_scale_type = 2131296581;
   public static final int screen = 2131296582;
   public static final int scroll = 2131296583;
   public static final int scrollIndicatorDown = 2131296584;
   public static final int scrollIndicatorUp = 2131296585;
   public static final int scrollKey = 2131296586;
   public static final int scrollView = 2131296587;
   public static final int scrollable = 2131296588;
   public static final int search_badge = 2131296589;
   public static final int search_bar = 2131296590;
   public static final int search_button = 2131296591;
   public static final int search_close_btn = 2131296592;
   public static final int search_edit_frame = 2131296593;
   public static final int search_go_btn = 2131296594;
   public static final int search_mag_icon = 2131296595;
   public static final int search_plate = 2131296596;
   public static final int search_src_text = 2131296597;
   public static final int search_voice_btn = 2131296598;
   public static final int seekBar = 2131296599;
   /**
    * seekBar and seekbar differ only in case but are separate ids, 2131296599 and 2131296600.
    * Looking up the wrong one finds a different view or none at all.
    */
   public static final int seekbar = 2131296600;
   public static final int seekbar_value = 2131296601;
   public static final int select_dialog_listview = 2131296602;
   public static final int selected = 2131296603;
   public static final int setting = 2131296604;
   public static final int shortcut = 2131296605;
   public static final int showCustom = 2131296606;
   public static final int showHome = 2131296607;
   public static final int showTitle = 2131296608;
   public static final int smallLabel = 2131296609;
   public static final int snackbar_action = 2131296610;
   public static final int snackbar_text = 2131296611;
   public static final int snap = 2131296612;
   public static final int snapMargins = 2131296613;
   public static final int spacer = 2131296614;
   public static final int spinScreenFrameSkip = 2131296615;
   public static final int spinScreenRatio = 2131296616;
   public static final int spinner = 2131296617;
   public static final int split_action_bar = 2131296618;
   public static final int spread = 2131296619;
   public static final int spread_inside = 2131296620;
   public static final int src_atop = 2131296621;
   public static final int src_in = 2131296622;
   public static final int src_over = 2131296623;
   public static final int standard = 2131296624;
   public static final int start = 2131296625;
   public static final int status_bar_latest_event_content = 2131296626;
   public static final int stretch = 2131296627;
   public static final int submenuarrow = 2131296628;
   public static final int submit_area = 2131296629;
   public static final int switchWidget = 2131296630;
   public static final int tabMode = 2131296631;
   public static final int tabs = 2131296632;
   public static final int tag_transition_group = 2131296633;
   public static final int tag_unhandled_key_event_manager = 2131296634;
   public static final int tag_unhandled_key_listeners = 2131296635;
   public static final int text = 2131296636;
   public static final int text2 = 2131296637;
   public static final int textSpacerNoButtons = 2131296638;
   public static final int textSpacerNoTitle = 2131296639;
   public static final int textStart = 2131296640;
   public static final int textView2 = 2131296641;
   public static final int textView3 = 2131296642;
   public static final int text_input_password_toggle = 2131296643;
   public static final int textinput_counter = 2131296644;
   public static final int textinput_error = 2131296645;
   public static final int textinput_helper_text = 2131296646;
   public static final int textview1 = 2131296647;
   public static final int time = 2131296648;
   public static final int title = 2131296649;
   public static final int titleDividerNoCustom = 2131296650;
   public static final int title_new_devices = 2131296651;
   public static final int title_paired_devices = 2131296652;
   public static final int title_template = 2131296653;
   public static final int toolbar = 2131296654;
   public static final int top = 2131296655;
   public static final int topPanel = 2131296656;
   public static final int topbar = 2131296657;
   public static final int topbar_title = 2131296658;
   public static final int touch_outside = 2131296659;
   public static final int transition_current_scene = 2131296660;
   public static final int transition_layout_save = 2131296661;
   public static final int transition_position = 2131296662;
   public static final int transition_scene_layoutid_cache = 2131296663;
   public static final int transition_transform = 2131296664;
   public static final int treeview_list_item_frame = 2131296665;
   public static final int treeview_list_item_image = 2131296666;
   public static final int treeview_list_item_image_layout = 2131296667;
   public static final int tvGameText = 2131296668;
   public static final int tvScreenFrameSkip = 2131296669;
   public static final int tvScreenRatio = 2131296670;
   public static final int tvSeekBar = 2131296671;
   public static final int tvTopbar = 2131296672;
   public static final int tv_fake = 2131296673;
   public static final int tv_more_list = 2131296674;
   public static final int txt = 2131296675;
   public static final int txtCheatOption = 2131296676;
   public static final int txtFbaDesp = 2131296677;
   public static final int txtFbaDespTitle = 2131296678;
   public static final int txtKeyC = 2131296679;
   public static final int txtKeyD = 2131296680;
   public static final int txtKeyX = 2131296681;
   public static final int txtQQ = 2131296682;
   public static final int txtUrl = 2131296683;
   public static final int umeng_common_icon_view = 2131296684;
   public static final int umeng_common_notification = 2131296685;
   public static final int umeng_common_notification_controller = 2131296686;
   public static final int umeng_common_progress_bar = 2131296687;
   public static final int umeng_common_progress_text = 2131296688;
   public static final int umeng_common_rich_notification_cancel = 2131296689;
   public static final int umeng_common_rich_notification_continue = 2131296690;
   public static final int umeng_common_title = 2131296691;
   public static final int umeng_update_content = 2131296692;
   public static final int umeng_update_id_cancel = 2131296693;
   public static final int umeng_update_id_check = 2131296694;
   public static final int umeng_update_id_close = 2131296695;
   public static final int umeng_update_id_ignore = 2131296696;
   public static final int umeng_update_id_ok = 2131296697;
   public static final int umeng_update_wifi_indicator = 2131296698;
   public static final int uniform = 2131296699;
   public static final int unlabeled = 2131296700;
   public static final int up = 2131296701;
   public static final int useLogo = 2131296702;
   public static final int version_name = 2131296703;
   public static final int viewMore = 2131296704;
   public static final int view_offset_helper = 2131296705;
   public static final int visible = 2131296706;
   public static final int webBack = 2131296707;
   public static final int webExit = 2131296708;
   public static final int webForward = 2131296709;
   public static final int webRefresh = 2131296710;
   public static final int webView = 2131296711;
   public static final int withText = 2131296712;
   public static final int wrap = 2131296713;
   /**
    * This is the last entry, index 458, giving 459 ids from 2131296256 to 2131296714. The high
    * byte 0x7F keeps every value positive and below Integer.MAX_VALUE (2147483647). No value here
    * can equal 0 or View.NO_ID (-1), so a getId() check against either never matches one of these.
    */
   public static final int wrap_content = 2131296714;
}
