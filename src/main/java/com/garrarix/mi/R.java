package com.garrarix.mi;

public final class R {
    private R() {
    }

    public static final class id {
        public static int forum_context = 2131230805;
        public static int game_iv_logo = 2131230807;
        public static int game_pb_loading = 2131230808;
        public static int game_tv_loading1 = 2131230809;
        public static int game_tv_loading2 = 2131230810;
        public static int h5_startloginBt = 2131230812;
        public static int main_relativelayout = 2131231174;

        private id() {
        }
    }

    public static final class attr {
        public static int buttonBarButtonStyle = 2130903098;
        public static int buttonBarStyle = 2130903102;

        private attr() {
        }
    }

    public static final class color {
        public static int black_overlay = 2131034145;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_logo = 2131165263;
        public static int h5_startlogin = 2131165272;
        public static int nordevik_game_logo = 2131165309;
        public static int icon = 2131165343;
        public static int progressbar_color = 2131165369;
        public static int webview_bg = 2131165374;

        private drawable() {
        }
    }

    public static final class layout {
        public static int game_main = 2131427357;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131558427;
        public static int game_loading_1 = 2131558428;
        public static int game_loading_2 = 2131558429;

        private string() {
        }
    }

    public static final class style {
        public static int AppRootTheme = 2131623941;
        public static int Theme_AppCompat_Light_NoActionBar = 2131624212;

        private style() {
        }
    }

    public static final class styleable {
        public static int ButtonBarContainerTheme_buttonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_buttonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = {2130903098, 2130903102};

        private styleable() {
        }
    }
}
