package com.brineria.gameworks_payment;

public final class R {

    public static final class drawable {
        public static final int g_icon_alipay = 2130837506;
        public static final int g_icon_wxpay = 2130837507;
    }

    public static final class id {
        public static final int list_item_icon = 2131165239;
        public static final int list_item_info = 2131165240;
    }

    public static final class layout {
        public static final int paylayout = 2130903045;
    }

    public static final class string {
        public static final int app_name = 2131099648;
    }
}
