package cn.brirovia.superredial;

public final class R {
    public static final class array {
        public static final int seconds_options=0x7f050000;
        public static final int seconds_options_values=0x7f050001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060001;
        public static final int gray=0x7f060000;
        public static final int titlecolor=0x7f060002;
    }
    public static final class drawable {
        public static final int alarm_clock=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int btn_bg=0x7f020002;
        public static final int cat_garbage=0x7f020003;
        public static final int contacts=0x7f020004;
        public static final int contacts1=0x7f020005;
        public static final int contacts_stateful=0x7f020006;
        public static final int easy_controller=0x7f020007;
        public static final int edittext=0x7f020008;
        public static final int end=0x7f020009;
        public static final int end1=0x7f02000a;
        public static final int end_stateful=0x7f02000b;
        public static final int feedback=0x7f02000c;
        public static final int flip_silent=0x7f02000d;
        public static final int free_label=0x7f02000e;
        public static final int fun_torch=0x7f02000f;
        public static final int icon=0x7f020010;
        public static final int inside=0x7f020011;
        public static final int more=0x7f020012;
        public static final int next_viewer=0x7f020013;
        public static final int power_saver=0x7f020014;
        public static final int set=0x7f020015;
        public static final int spiritual_story=0x7f020016;
        public static final int start=0x7f020017;
        public static final int start1=0x7f020018;
        public static final int start_stateful=0x7f020019;
        public static final int task_killer=0x7f02001a;
        public static final int title=0x7f02001b;
        public static final int you_must_see_this=0x7f02001c;
    }
    public static final class id {
        public static final int adlayout=0x7f090004;
        public static final int btn_bg=0x7f090005;
        public static final int contacts=0x7f090001;
        public static final int endRedial=0x7f090008;
        public static final int feedback=0x7f09000b;
        public static final int inside=0x7f090006;
        public static final int more=0x7f09000a;
        public static final int phonenumber=0x7f090002;
        public static final int set=0x7f090009;
        public static final int startRedial=0x7f090007;
        public static final int textSwitcher=0x7f090003;
        public static final int title=0x7f090000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int super_redial_menu=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int contacts=0x7f070001;
        public static final int defaults=0x7f07000d;
        public static final int defaults_time=0x7f070009;
        public static final int feedback=0x7f070004;
        public static final int feedback_close=0x7f070007;
        public static final int feedback_declaration=0x7f070008;
        public static final int feedback_info=0x7f070005;
        public static final int feedback_send=0x7f070006;
        public static final int moreinfo=0x7f070003;
        public static final int phonenumber=0x7f07000e;
        public static final int redialgap=0x7f07000b;
        public static final int remind1=0x7f07000c;
        public static final int setting=0x7f070002;
        public static final int setting_defaults=0x7f07000a;
    }
    public static final class xml {
        public static final int settingpreference=0x7f040000;
    }
}
