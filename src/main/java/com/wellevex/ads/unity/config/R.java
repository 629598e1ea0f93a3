package com.wellevex.ads.unity.config;

public final class R {
    private R(){

    }

    public static final class drawable {

        public static int omni_default_ads_land_p10_001 = 0x7f08031b;

        public static int omni_default_ads_land_skb_001 = 0x7f08031c;
        public static int omni_default_ads_land_skb_002 = 0x7f08031d;
        public static int omni_default_ads_land_skb_003 = 0x7f08031e;


        private drawable(){

        }
    }

    public static final class string {
        public static int mt_admob_application_id = 0x7f1201ac;
        public static int omni_default_ads_config = 0x7f120230;
        private string(){

        }
    }
}
