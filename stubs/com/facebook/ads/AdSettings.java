/* Plain stand-in for Facebook Audience Network's AdSettings: keeps the data processing options; called members only. */
package com.facebook.ads;

public class AdSettings {
    public static String[] dataProcessingOptions;
    public static void setDataProcessingOptions(String[] options) { dataProcessingOptions = options; }
}
