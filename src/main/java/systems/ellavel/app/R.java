package systems.ellavel.app;

public final class R {
    private R() {}

    public static final class color {
        public static int background = 0x7f020002, primary = 0x7f020012;

        private color() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0a0001, gcm_defaultSenderId = 0x7f0a0021, google_api_key = 0x7f0a0022, google_app_id = 0x7f0a0023, google_crash_reporting_api_key = 0x7f0a0024, google_storage_bucket = 0x7f0a0025, project_id = 0x7f0a0063;

        private string() {}
    }

    public static final class style {
        public static int Theme_Ellavel = 0x7f0b000a;

        private style() {}
    }

    public static final class xml {
        public static int ellavel_file_paths = 0x7f0d0000;

        private xml() {}
    }
}
