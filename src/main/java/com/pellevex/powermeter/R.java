package com.pellevex.powermeter;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static int black = 0x7f050021;
        public static int gray = 0x7f05005c;
        public static int white = 0x7f050303;
    }
    public static final class drawable {
        private drawable() {}

        public static int banner = 0x7f070079;
        public static int icon_meter = 0x7f070093;
        public static int icon_scan = 0x7f070094;
        public static int stroke_rectangle_gray = 0x7f0700dc;
    }
    public static final class id {
        private id() {}

        public static int clInfoOfDevice = 0x7f080075;
        public static int clScanOfMain = 0x7f080076;
        public static int imageView = 0x7f0800df;
        public static int imageView2 = 0x7f0800e0;
        public static int imageView3 = 0x7f0800e1;
        public static int imageView4 = 0x7f0800e2;
        public static int rvDeviceOfList = 0x7f080176;
        public static int srlDeviceOfList = 0x7f0801a8;
        public static int svDeviceOfList = 0x7f0801b6;
        public static int textView = 0x7f0801cc;
        public static int textView2 = 0x7f0801cd;
        public static int tvBleMacOfDevice = 0x7f0801e7;
        public static int tvBlePrefixOfDevice = 0x7f0801e8;
        public static int tvCurrentPrefixOfDevice = 0x7f0801e9;
        public static int tvCurrentValueOfDevice = 0x7f0801ea;
        public static int tvFwOfDevice = 0x7f0801eb;
        public static int tvSerialOfDevice = 0x7f0801ec;
        public static int tvTemperaturePrefixOfDevice = 0x7f0801ed;
        public static int tvTemperatureValueOfDevice = 0x7f0801ee;
    }
    public static final class layout {
        private layout() {}

        public static int activity_list = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
        public static int recycle_device = 0x7f0b0070;
    }
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0d0000;
    }
    public static final class string {
        private string() {}

        public static int app_name = 0x7f0f001c;
        public static int app_version = 0x7f0f001d;
        public static int content_banner = 0x7f0f0029;
        public static int content_meter = 0x7f0f002a;
        public static int content_scan = 0x7f0f002b;
        public static int hint_search = 0x7f0f0032;
        public static int toast_clear = 0x7f0f00a5;
        public static int toast_scan = 0x7f0f00a6;
        public static int tv_ble_mac = 0x7f0f00a7;
        public static int tv_ble_prefix = 0x7f0f00a8;
        public static int tv_current_prefix = 0x7f0f00a9;
        public static int tv_current_value = 0x7f0f00aa;
        public static int tv_fw = 0x7f0f00ab;
        public static int tv_local_scan = 0x7f0f00ac;
        public static int tv_serial = 0x7f0f00ad;
        public static int tv_temperature_prefix = 0x7f0f00ae;
        public static int tv_temperature_value = 0x7f0f00af;
    }
    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f10000b;
    }
}
