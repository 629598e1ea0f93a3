/*
 * Holds one process-wide Resources object that matches the game language and serves string and
 * dimension lookups. init takes the language from GameConfig, falls back to the stored
 * AppDataStore value, and calls setLanguage. setLanguage builds the Resources and passes them,
 * with the game locale, to MultiLanguageUtils. The getters return empty values instead of
 * throwing, including before init has run.
 */
package com.wellevex.nosdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.wellevex.common.utils.LogUtils;
import com.wellevex.common.utils.MultiLanguageUtils;
import com.wellevex.nosdk.bean.GameLanguage;
import com.wellevex.nosdk.config.GameConfig;
import com.wellevex.nosdk.data.AppDataStore;

import java.util.Locale;

public class ResourceUtils2 {
    private static Resources resources;
    /**
     * The system default locale seen at the last language change, not the locale of the chosen
     * language.
     */
    private static Locale locale;
    private static GameLanguage language;

    public static void init(Context context) {
        // Only the first call does work; later language changes must go through setLanguage.
        if (resources != null) {
            return;
        }
        GameLanguage language = GameConfig.INSTANCE.getGameLanguage();
        if (language == null) {
            language = AppDataStore.getInstance().getLanguage();
            GameConfig.INSTANCE.setGameLanguage(language);
        }
        setLanguage(context, language);
    }

    public static String getString(int resId) {
        try {
            return resources.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Locale getLocale(){
        return locale;
    }


    public static void setLanguage(Context context, GameLanguage newLanguage) {
        Locale newLocale = Locale.getDefault();
        // Same language as before: skip, unless it is SYSTEM and the default locale object has
        // changed since then, compared by identity.
        if (language == newLanguage) {
            if (newLanguage != GameLanguage.SYSTEM || locale == newLocale) {
                LogUtils.e("ResourceUtils#setLocal pass. The language had set." + newLanguage);
                return;
            }
        }
        LogUtils.d("ResourceUtils#setLocal, locale = " + newLocale + ", updateLanguage = " + GameLanguage.getLocale(newLanguage));
        // When the chosen language already matches the system locale, the application's own
        // Resources are used and no configuration context is built.
        if (newLanguage.equalsLocal(newLocale)) {
            LogUtils.d("ResourceUtils#setLocal update. use context's resource.");
            resources = context.getApplicationContext().getResources();
            MultiLanguageUtils.setResource(resources);
            if (GameLanguage.isFollowSystem(newLanguage)) {
                MultiLanguageUtils.setGameLocale(null);
            } else {
                MultiLanguageUtils.setGameLocale(GameLanguage.getLocale(newLanguage));
            }
            ResourceUtils2.language = newLanguage;
            locale = newLocale;
            return;
        }
        Resources resources = context.getResources();
        // Copies the current configuration so that only the locale differs; the context's own
        // configuration is left untouched.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(GameLanguage.getLocale(newLanguage));
        LogUtils.d("ResourceUtils#setLocal update. use createConfigurationContext's resource");
        ResourceUtils2.resources = context.createConfigurationContext(configuration).getResources();

        MultiLanguageUtils.setResource(ResourceUtils2.resources);
        if (GameLanguage.isFollowSystem(newLanguage)) {
            MultiLanguageUtils.setGameLocale(null);
        } else {
            MultiLanguageUtils.setGameLocale(GameLanguage.getLocale(newLanguage));
        }
        ResourceUtils2.language = newLanguage;
        locale = newLocale;
    }



    public static int getDimensionPixelSize(int size) {
        try {
            return resources.getDimensionPixelSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
