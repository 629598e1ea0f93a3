package com.wellevex.ad;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int backgroundColor = 0x7f040087;
    public static int backgroundWidth = 0x7f04008c;
    public static int circleColor = 0x7f0400bf;
    public static int circleWidth = 0x7f0400c2;
    public static int clockwise = 0x7f0400cb;
    public static int countDownTextUnit = 0x7f040103;
    public static int showCountDownText = 0x7f040278;
    public static int textColor = 0x7f0402c6;
    public static int textSize = 0x7f0402cf;
  }

  public static final class dimen {
    private dimen() {}

    public static int omni_default_ads_close_container_height = 0x7f070121;
    public static int omni_default_ads_close_container_width = 0x7f070122;
    public static int omni_default_ads_close_margin = 0x7f070123;
  }

  public static final class drawable {
    private drawable() {}

    public static int omni_ads_close = 0x7f080319;
    public static int omni_ads_close_bg = 0x7f08031a;
  }

  public static final class id {
    private id() {}

    public static int close_container = 0x7f0a013c;
    public static int count_down_bar = 0x7f0a0154;
    public static int iv_ad_content = 0x7f0a0233;
    public static int iv_close = 0x7f0a023b;
  }

  public static final class layout {
    private layout() {}

    public static int omni_ads_dialog_custom_image = 0x7f0d010b;
  }

  public static final class style {
    private style() {}

    public static int OmniAdDialogStyle = 0x7f1300f3;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] CountDownProgressBar = {
        0x7f040087, 0x7f04008c, 0x7f0400bf, 0x7f0400c2, 0x7f0400cb,
        0x7f040103, 0x7f040278, 0x7f0402c6, 0x7f0402cf
    };
    public static int CountDownProgressBar_backgroundColor = 0;
    public static int CountDownProgressBar_backgroundWidth = 1;
    public static int CountDownProgressBar_circleColor = 2;
    public static int CountDownProgressBar_circleWidth = 3;
    public static int CountDownProgressBar_clockwise = 4;
    public static int CountDownProgressBar_countDownTextUnit = 5;
    public static int CountDownProgressBar_showCountDownText = 6;
    public static int CountDownProgressBar_textColor = 7;
    public static int CountDownProgressBar_textSize = 8;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 0x7f150004;
  }
}
