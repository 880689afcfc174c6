package io.github.torratia.dockglass;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f020000;
        public static final int description = 0x7f020001;
        public static final int release_identity = 0x7f020002;
        public static final int release_no_browser = 0x7f020003;
        public static final int release_repository = 0x7f020004;
    }

    public static final class drawable {
        public static final int dock_icon = 0x7f010000;
    }
}
