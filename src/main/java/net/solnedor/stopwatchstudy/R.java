package net.solnedor.stopwatchstudy;

public final class R {
    public static final class array {
        public static final int statistics=0x7f040000;
    }
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int bak=0x7f020000;
        public static final int brightness=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int search=0x7f020003;
        public static final int stopwatch=0x7f020004;
    }
    public static final class id {
        public static final int action_settings=0x7f090020;
        public static final int btnAll=0x7f09000c;
        public static final int btnCancel=0x7f090006;
        public static final int btnCreate=0x7f09001c;
        public static final int btnDel=0x7f090019;
        public static final int btnPasue=0x7f090010;
        public static final int btnSave=0x7f090018;
        public static final int btnSet=0x7f090007;
        public static final int btnShare=0x7f09001f;
        public static final int btnStart=0x7f09000f;
        public static final int btnStats=0x7f09001b;
        public static final int btnTitle=0x7f09000d;
        public static final int btnToday=0x7f09001a;
        public static final int datePickerEnd=0x7f090005;
        public static final int datePickerStart=0x7f090003;
        public static final int editTitle=0x7f090000;
        public static final int linearRadio=0x7f090013;
        public static final int linearSeekbar=0x7f090011;
        public static final int listView=0x7f09000b;
        public static final int radioGroup=0x7f090014;
        public static final int radioSilent=0x7f090015;
        public static final int radioSound=0x7f090017;
        public static final int radioVibrate=0x7f090016;
        public static final int seekbarBright=0x7f090012;
        public static final int tableLayout=0x7f090008;
        public static final int textDate=0x7f090009;
        public static final int textEnd=0x7f090004;
        public static final int textEndDate=0x7f09001e;
        public static final int textStart=0x7f090002;
        public static final int textStartDate=0x7f09001d;
        public static final int textStopwatch=0x7f09000e;
        public static final int textSum=0x7f09000a;
        public static final int textTitle=0x7f090001;
    }
    public static final class layout {
        public static final int custom_title_add=0x7f030000;
        public static final int custom_title_view=0x7f030001;
        public static final int datepicker_select=0x7f030002;
        public static final int selector=0x7f030003;
        public static final int stopwatch_1day_stats=0x7f030004;
        public static final int stopwatch_create=0x7f030005;
        public static final int stopwatch_edit=0x7f030006;
        public static final int stopwatch_list=0x7f030007;
        public static final int stopwatch_select_stats=0x7f030008;
        public static final int stopwatch_share=0x7f030009;
        public static final int title_delete=0x7f03000a;
    }
    public static final class menu {
        public static final int stopwatch_list=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int btn_all=0x7f06000f;
        public static final int btn_cancel=0x7f060009;
        public static final int btn_create=0x7f060006;
        public static final int btn_delete=0x7f06000b;
        public static final int btn_save=0x7f06000a;
        public static final int btn_set=0x7f060011;
        public static final int btn_share=0x7f06000d;
        public static final int btn_start=0x7f060007;
        public static final int btn_stats=0x7f06000e;
        public static final int btn_stop=0x7f060008;
        public static final int btn_title=0x7f060010;
        public static final int btn_title_create=0x7f06003d;
        public static final int btn_title_delete=0x7f06003e;
        public static final int btn_title_select=0x7f060012;
        public static final int btn_today=0x7f06000c;
        public static final int string_all_delete=0x7f06002b;
        public static final int string_all_delete_question=0x7f06002c;
        public static final int string_cancel=0x7f06002f;
        public static final int string_cancel_question=0x7f060030;
        public static final int string_create=0x7f06003a;
        public static final int string_delete=0x7f06003b;
        public static final int string_delete_question=0x7f06002a;
        public static final int string_end=0x7f060022;
        public static final int string_fri=0x7f060027;
        public static final int string_hour=0x7f06001d;
        public static final int string_hour2=0x7f06001e;
        public static final int string_min=0x7f06001f;
        public static final int string_mon=0x7f060023;
        public static final int string_no=0x7f060033;
        public static final int string_ok=0x7f060031;
        public static final int string_ongoing=0x7f060037;
        public static final int string_sat=0x7f060028;
        public static final int string_save=0x7f060034;
        public static final int string_sec=0x7f060020;
        public static final int string_start=0x7f060021;
        public static final int string_stats_select=0x7f060035;
        public static final int string_stopwatch=0x7f060036;
        public static final int string_stopwatch_path=0x7f06003c;
        public static final int string_sun=0x7f060029;
        public static final int string_thu=0x7f060026;
        public static final int string_title_create=0x7f060038;
        public static final int string_title_select=0x7f060039;
        public static final int string_today_delete=0x7f06002d;
        public static final int string_today_delete_question=0x7f06002e;
        public static final int string_tue=0x7f060024;
        public static final int string_wed=0x7f060025;
        public static final int string_yes=0x7f060032;
        public static final int text_Time=0x7f060015;
        public static final int text_brand=0x7f06001a;
        public static final int text_date=0x7f060013;
        public static final int text_end=0x7f06001c;
        public static final int text_mute=0x7f060016;
        public static final int text_sound=0x7f060018;
        public static final int text_start=0x7f06001b;
        public static final int text_sum=0x7f060019;
        public static final int text_title=0x7f060014;
        public static final int text_vibrate=0x7f060017;
        public static final int toast_cancel=0x7f060003;
        public static final int toast_exit=0x7f060002;
        public static final int toast_reselect=0x7f060004;
        public static final int toast_title=0x7f060005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
