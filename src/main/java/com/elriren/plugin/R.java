package com.elriren.plugin;

public final class R {
    public static final class string {
        public static final int url_api=0x7f070000;
        public static final int none=0x7f070001;
    }
    public static final class drawable {
        public static final int progress_bg_jbeelivesapp=0x7f0201d0;
        public static final int progress_horizontal=0x7f0201d1;
        public static final int progress_primary_jbeelivesapp=0x7f0201d3;
        public static final int progress_secondary_jbeelivesapp=0x7f0201d4;
        public static final int round_rect=0x7f0201e9;
        public static final int ic_error=0x7f02017f;
        public static final int ic_info=0x7f020181;
        public static final int ic_warning=0x7f02018e;
    }
    public static final class layout {
        public static final int dialog_common=0x7f03007f;
        public static final int dialog_progress=0x7f030080;
    }
    public static final class integer {
        public static final int server_timeout=0x7f080000;
    }
    public static final class id {
        public static final int dialog_progress_bar=0x7f0e022b;
        public static final int dialog_button_panel=0x7f0e022a;
        public static final int dialog_icon=0x7f0e0228;
        public static final int dialog_message=0x7f0e0229;
    }
    public static final class dimen {
        public static final int btn_height=0x7f090001;
        public static final int btn_width=0x7f090000;
    }
    public static final class style {
        public static final int Theme_Dialog=0x7f0a0000;
    }
}
