/*
 * Turns an age string and an adult flag from the game into an AgeGateItem and saves it in
 * AppDataStore, where Wellevex163LoginChannel.login reads it to build the manager's AgeInfo. For
 * an under-age entry it also calls handleUnderAge, but only when SdkConfigHolder reports child
 * protection as 1.
 */
package com.wellevex.nosdk.compatible;

import android.text.TextUtils;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.nosdk.OmniSdkApiManager;
import com.wellevex.nosdk.bean.AgeGateItem;
import com.wellevex.nosdk.config.SdkConfigHolder;
import com.wellevex.nosdk.constants.AgeGateTypes;
import com.wellevex.nosdk.data.AppDataStore;

public class AgeInfoCompatible {
    public static void setAgeInfo(String ageInfo, boolean isAdult) {
        // An empty or null age returns early, so any earlier selection stays stored.
        if (TextUtils.isEmpty(ageInfo)) {
            LogUtils.e("AgeInfoCompatible#setAgeInfo ageInfo不能为空");
            return;
        }
        AgeGateItem itemInfo = new AgeGateItem();
        itemInfo.setAge(ageInfo);
        //根据类型设置成年或未成年
        itemInfo.setType(isAdult ? AgeGateTypes.TYPE_ADULT : AgeGateTypes.TYPE_UNDER_AGE);
        // The rating follows the flag: "MA" for adults, "G" otherwise.
        itemInfo.setAgeRating(isAdult?"MA":"G");

        AppDataStore.getInstance().setAgeGateSelectedInfo(itemInfo);

        if (!isAdult) {
            LogUtils.d("setAgeInfo ageInfo is underage");
            if (SdkConfigHolder.INSTANCE.getChildProtection() == 1) {
                LogUtils.d("childProtection=1 handle under age");
                OmniSdkApiManager.getInstance().handleUnderAge();
            }
        }
    }
}
