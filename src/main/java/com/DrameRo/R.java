package com.DrameRo;

public final class R {
    public static final class string {
        public static final int app_name = 2131099755;
        public static final int hello_world = 2131099783;
        public static final int menu_settings = 2131099923;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230731;
        public static final int AppTheme = 2131230869;
    }
}
