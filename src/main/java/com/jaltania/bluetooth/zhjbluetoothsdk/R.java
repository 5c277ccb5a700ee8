package com.jaltania.bluetooth.zhjbluetoothsdk;

/**
 * 资源文件
 **/
public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 0x7f140001;

    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f110028;
        public static final int disConnected = 0x7f11006c;
        public static final int server_sync_data = 0x7f110311;

    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0d0000;
        public static final int ic_launcher_round = 0x7f0d0001;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher_background = 0x7f0800c4;
        public static final int ic_launcher_foreground = 0x7f0800c5;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 0x7f06004e;
        public static final int colorPrimary = 0x7f06004f;
        public static final int colorPrimaryDark = 0x7f060050;
    }

}
