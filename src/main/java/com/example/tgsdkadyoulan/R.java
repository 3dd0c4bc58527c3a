package com.example.tgsdkadyoulan;

public final class R {

    public static final class drawable {
        public static final int ylsdk_ad = 2130837546;
        public static final int ylsdk_browser_back = 2130837547;
        public static final int ylsdk_browser_refresh = 2130837548;
        public static final int ylsdk_close_button = 2130837549;
        public static final int ylsdk_logo = 2130837550;
        public static final int ylsdk_reward_close = 2130837551;
        public static final int ylsdk_reward_replay = 2130837552;
        public static final int ylsdk_sound_off = 2130837553;
        public static final int ylsdk_sound_on = 2130837554;
        public static final int ylsdk_wifi = 2130837555;
    }
}
