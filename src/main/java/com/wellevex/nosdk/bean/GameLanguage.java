/*
 * Lists the selectable game languages, each with a numeric index, a display label and a Locale;
 * SYSTEM has no Locale and defers to the device default. getLanguage turns a stored index back
 * into a constant, getLocale resolves a constant to a concrete Locale, and equalsLocal tests
 * whether a given Locale belongs to a constant.
 */
package com.wellevex.nosdk.bean;

import j$.util.Objects;

import java.util.Locale;

public enum  GameLanguage {

    SYSTEM(0, "跟随系统", null),//跟随系统
    ZH_CN(1, "简体中文", Locale.CHINA),//简体中文
    ZH_HK(2, "中国香港", new Locale("zh","HK")),//中国香港
    EN(3,"英语", Locale.ENGLISH),// 英语
    DUTCH(4, "荷兰语", new Locale("nl")),//荷兰语
    FRENCH(5, "法语", Locale.FRENCH),//法语
    GERMAN(6, "德语", Locale.GERMAN),    //德语
    ITALIAN(7, "意大利语", Locale.ITALIAN), // 意大利语
    JAPANESE(8, "日语",  Locale.JAPANESE),// 日语
    PORTUGUESE(9, "葡萄牙语", new Locale("pt")),// 葡萄牙语
    RUSSIAN(10, "俄语",  new Locale("ru")),//俄语
    SPANISH(11, "西班牙语", new Locale("es")),//西班牙语
    KOREA(12, "韩语",  Locale.KOREA),//韩语
    ARABIC(13, "阿拉伯语", new Locale("ar")),//阿拉伯语
    SWEDISH(14, "瑞典语", new Locale("sv")),//瑞典语
    DANISH(15, "丹麦语", new Locale("da")),//丹麦语
    TURKISH(16, "土耳其", new Locale("tr")),//土耳其
    POLISH(17, "波兰语", new Locale("pl"));//波兰语

    private int index;
    private String lang;
    private Locale locale;

    GameLanguage(int index, String lang, Locale locale){
        this.index = index;
        this.lang = lang;
        this.locale = locale;
    }

    public int getIndex() {
        return index;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Each case returns the constant whose index equals the argument; any other value, such as -1
     * or 18, falls back to SYSTEM. A new constant also needs a case here.
     */
    public static GameLanguage getLanguage(int index){
        switch (index){
            case 0 :
                return SYSTEM;
            case 1:
                return ZH_CN;
            case 2:
                return ZH_HK;
            case 3:
                return EN;
            case 4:
                return DUTCH;
            case 5:
                return FRENCH;
            case 6:
                return GERMAN;
            case 7:
                return ITALIAN;
            case 8:
                return JAPANESE;
            case 9:
                return PORTUGUESE;
            case 10:
                return RUSSIAN;
            case 11:
                return SPANISH;
            case 12:
                return KOREA;
            case 13:
                return ARABIC;
            case 14:
                return SWEDISH;
            case 15:
                return DANISH;
            case 16:
                return TURKISH;
            case 17:
                return POLISH;
            default:
                return SYSTEM;
        }
    }

    /**
     * The argument must be non-null because its locale is read directly; SYSTEM resolves to the
     * default Locale at call time, so the result can change when the device setting changes.
     */
    public static Locale getLocale(GameLanguage language){
        if ( null != language.locale){
            return language.locale;
        }
        return Locale.getDefault();
    }

    /**
     * Null counts as following the system, just like SYSTEM.
     */
    public static boolean isFollowSystem(GameLanguage language){
        return null == language || null == language.locale;
    }

    /**
     * The argument must be non-null. Any "zh" locale is decided by country alone: "CN" matches
     * only ZH_CN and every other country, including TW or none, matches only ZH_HK. Other locales
     * match on language only, so EN.equalsLocal(Locale.US) compares "en" with "en" and returns
     * true.
     */
    public boolean equalsLocal( Locale local){
        Locale cur = null != this.locale ? this.locale : Locale.getDefault();
        if (cur == local){
            return true;
        } else if ( "zh".equals(local.getLanguage())){
            if ( "CN".equals(local.getCountry())){
                return this == ZH_CN;
            } else {
                return this == ZH_HK;
            }
        }
        return Objects.equals(local.getLanguage(), cur.getLanguage());
    }
}
