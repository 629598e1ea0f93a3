/*
 * Reports whether the device manufacturer string is oppo or vivo, ignoring case.
 */
package com.wellevex.nosdk.utils;

import android.os.Build;

public class DeviceUtils2 {

  public static boolean isOppoOrVivo(){
    String manufacturer = Build.MANUFACTURER;
     return manufacturer.equalsIgnoreCase("oppo") || manufacturer.equalsIgnoreCase("vivo");
  }
}
