package games.aoi.bumper.resources;

public final class R {
    public static final class drawable {
        public static final int jpush_ic_richpush_actionbar_back = 2130837671;
        public static final int jpush_ic_richpush_actionbar_divider = 2130837672;
        public static final int jpush_richpush_btn_selector = 2130837673;
        public static final int jpush_richpush_progressbar = 2130837674;
    }
    public static final class id {
        public static final int actionbarLayoutId = 2131493062;
        public static final int fullWebView = 2131493068;
        public static final int icon = 2131492949;
        public static final int imgRichpushBtnBack = 2131493064;
        public static final int imgView = 2131493065;
        public static final int popLayoutId = 2131493060;
        public static final int pushPrograssBar = 2131493067;
        public static final int rlRichpushTitleBar = 2131493063;
        public static final int text = 2131492875;
        public static final int title = 2131492877;
        public static final int tvRichpushTitle = 2131493066;
        public static final int wvPopwin = 2131493061;
    }
    public static final class layout {
        public static final int customer_notitfication_layout = 2130903072;
        public static final int jpush_popwin_layout = 2130903102;
        public static final int jpush_webview_layout = 2130903103;
    }
    public static final class style {
        public static final int MyDialogStyle = 2131296501;
    }
    public static final class xml {
        public static final int provider_paths = 2131034112;
    }
}
