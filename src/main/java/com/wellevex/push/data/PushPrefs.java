/*
 * Static accessors that read and write push state through SpUtils, fetching the application
 * context from OmniCommonToolInitProvider on each call.
 */
package com.wellevex.push.data;

import com.wellevex.common.provider.OmniCommonToolInitProvider;
import com.wellevex.common.utils.SpUtils;
import com.wellevex.push.bean.Message;

/***********************************************************
 * 持久化存储存
 **********************************************************/
public abstract class PushPrefs {
    public static void setLastNotificationOpenState(boolean open){
        SpUtils.putBoolean(OmniCommonToolInitProvider.Companion.getAppContext(),"lastNotificationOpenState",open);
    }
    public static boolean getLastNotificationOpenState(){
        return SpUtils.getBoolean(OmniCommonToolInitProvider.Companion.getAppContext(),"lastNotificationOpenState");
    }
    /**
     * Passes null as the fallback value, so a caller can get null when no country has been stored.
     */
    public static String getCountry(){
        return SpUtils.getString(OmniCommonToolInitProvider.Companion.getAppContext(),"country",null);
    }
    /**
     * Serializes the message with toJson and stores it under the gameData key; a null message
     * throws NullPointerException.
     */
    public static void saveGameData(Message message){
        SpUtils.putString(OmniCommonToolInitProvider.Companion.getAppContext(),"gameData",message.toJson());
    }
}
