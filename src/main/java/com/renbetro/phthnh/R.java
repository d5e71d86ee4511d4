package com.renbetro.phthnh;

public final class R {
    private R() {
    }

    public static final class color {
        public static int _gen120 = 2131034112;
        public static int _gen126 = 2131034113;
        public static int primary = 2131034865;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131165303;

        private drawable() {
        }
    }

    public static final class id {
        public static int _gen101 = 2131230742;
        public static int _gen107 = 2131230743;
        public static int container = 2131230844;
        public static int contentHolder = 2131230846;

        private id() {
        }
    }

    public static final class layout {
        public static int _gen101 = 2131427328;
        public static int _gen_activity_main = 2131427329;

        private layout() {
        }
    }

    public static final class string {
        public static int _appName_ = 2131623936;
        public static int _gen111 = 2131623937;
        public static int _gen53 = 2131623938;

        private string() {
        }
    }

    public static final class style {
        public static int DebugStartTheme = 2131689769;
        public static int _gen28 = 2131690609;

        private style() {
        }
    }
}
