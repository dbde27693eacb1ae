package kg.gti.jointech.module;

public final class R {
    private R() {}
    public static final class color {
        public static int black = 0x7f050021;
        public static int purple_200 = 0x7f050311;
        public static int purple_500 = 0x7f050312;
        public static int purple_700 = 0x7f050313;
        public static int teal_200 = 0x7f050320;
        public static int teal_700 = 0x7f050321;
        public static int white = 0x7f050326;

        private color() {}
    }
    public static final class drawable {
        public static int ic_launcher_background = 0x7f0700b5;
        public static int ic_launcher_foreground = 0x7f0700b6;

        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 0x7f11001d;

        private string() {}
    }
    public static final class style {
        public static int Theme_Kgplugin = 0x7f12022b;

        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f140000;
        public static int data_extraction_rules = 0x7f140001;

        private xml() {}
    }
}
