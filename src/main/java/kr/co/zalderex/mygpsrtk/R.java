package kr.co.zalderex.mygpsrtk;

/**
 * Wrapper class for accessing Android resources.
 */
public final class R {
    private R() {
        // Prevent class instantiation.
    }

    public static final class array {
        private array() {
            // Prevent class instantiation.
        }
        public static final int NtripMountPoint = 0x7f030000;
        public static final int NtripMountPoint_values = 0x7f030001;
        public static final int reply_entries = 0x7f030002;
        public static final int reply_values = 0x7f030003;
    }

    public static final class color {
        private color() {
            // Prevent class instantiation.
        }
        public static final int black = 0x7f060021;
        public static final int mygps101_background = 0x7f0602e9;
        public static final int mygps_background = 0x7f0602ea;
        public static final int mygps_icon_background = 0x7f0602eb;
        public static final int mygpsrtk101_background = 0x7f0602ec;
        public static final int mygpsrtk_background = 0x7f0602ed;
        public static final int purple_200 = 0x7f0602f9;
        public static final int purple_500 = 0x7f0602fa;
        public static final int purple_700 = 0x7f0602fb;
        public static final int teal_200 = 0x7f060308;
        public static final int teal_700 = 0x7f060309;
        public static final int white = 0x7f06030c;
    }

    public static final class drawable {
        private drawable() {
            // Prevent class instantiation.
        }
        public static final int baseline_bluetooth_24 = 0x7f08007a;
        public static final int baseline_commit_24 = 0x7f08007b;
        public static final int baseline_on = 0x7f08007c;
        public static final int board_01 = 0x7f08007d;
        public static final int boarder = 0x7f08007e;
        public static final int ic_launcher_background = 0x7f080091;
        public static final int ic_launcher_foreground = 0x7f080092;
        public static final int led_off = 0x7f08009b;
        public static final int led_on = 0x7f08009c;
    }

    public static final class id {
        private id() {
            // Prevent class instantiation.
        }
        public static final int ContainerView = 0x7f090004;
        public static final int btn_Connector = 0x7f090064;
        public static final int btn_Default = 0x7f090065;
        public static final int btn_Exit = 0x7f090066;
        public static final int btn_Main_Exit = 0x7f090067;
        public static final int btn_about = 0x7f090068;
        public static final int gps_image = 0x7f0900d0;
        public static final int menu_About = 0x7f090113;
        public static final int menu_Setting = 0x7f090114;
        public static final int rtk_image = 0x7f09017d;
        public static final int svLog = 0x7f0901bf;
        public static final int textView6 = 0x7f0901d6;
        public static final int textView7 = 0x7f0901d7;
        public static final int textView8 = 0x7f0901d8;
        public static final int textView9 = 0x7f0901d9;
        public static final int textView_message = 0x7f0901da;
        public static final int txt_About = 0x7f0901f4;
        public static final int txt_accuracy = 0x7f0901f5;
        public static final int txt_alti = 0x7f0901f6;
        public static final int txt_lati = 0x7f0901f7;
        public static final int txt_lng = 0x7f0901f8;
        public static final int txt_stat = 0x7f0901f9;
    }

    public static final class layout {
        private layout() {
            // Prevent class instantiation.
        }
        public static final int activity_about = 0x7f0c001c;
        public static final int activity_main = 0x7f0c001d;
        public static final int activity_setting = 0x7f0c001e;
        public static final int preferences = 0x7f0c007a;
    }

    public static final class menu {
        private menu() {
            // Prevent class instantiation.
        }
        public static final int menu_option = 0x7f0e0000;
    }

    public static final class mipmap {
        private mipmap() {
            // Prevent class instantiation.
        }
        public static final int mygps101 = 0x7f0f0000;
        public static final int mygps101_foreground = 0x7f0f0001;
        public static final int mygps101_round = 0x7f0f0002;
        public static final int mygpsrtk = 0x7f0f0003;
        public static final int mygpsrtk101 = 0x7f0f0004;
        public static final int mygpsrtk101_foreground = 0x7f0f0005;
        public static final int mygpsrtk101_round = 0x7f0f0006;
        public static final int mygpsrtk_foreground = 0x7f0f0007;
        public static final int mygpsrtk_round = 0x7f0f0008;
    }

    public static final class string {
        private string() {
            // Prevent class instantiation.
        }
        public static final int app_name = 0x7f11001c;
        public static final int attachment_summary_off = 0x7f11001e;
        public static final int attachment_summary_on = 0x7f11001f;
        public static final int attachment_title = 0x7f110020;
        public static final int hello = 0x7f110032;
        public static final int messages_header = 0x7f11005c;
        public static final int reply_title = 0x7f1100a2;
        public static final int signature_title = 0x7f1100a9;
        public static final int sync_header = 0x7f1100ac;
        public static final int sync_title = 0x7f1100ad;
    }

    public static final class style {
        private style() {
            // Prevent class instantiation.
        }
        public static final int Base_Theme_MyGpsRtk = 0x7f120078;
        public static final int Theme_MyGpsRtk = 0x7f120292;
    }

    public static final class xml {
        private xml() {
            // Prevent class instantiation.
        }
        public static final int backup_rules = 0x7f140000;
        public static final int data_extraction_rules = 0x7f140001;
        public static final int root_preferences = 0x7f140002;
    }
}
