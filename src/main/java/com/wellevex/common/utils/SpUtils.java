/*
 * Key-value storage backed by one shared MMKV instance named after the app package, with a
 * one-time import of that package's existing SharedPreferences. Every put, get, remove and clear
 * first calls checkMMKVNull, so the store is created lazily from whichever non-null context
 * arrives first. If creation fails, writes are dropped and reads return the caller's default. The
 * completed import is recorded under the MMKV_INIT key inside the store itself.
 */
package com.wellevex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.util.Set;

public class SpUtils {

    private static final String TAG = "SpUtils";
    private static String spName = TAG;
    /**
     * Mode passed to getSharedPreferences during the import. It stays 0 (private mode) unless the
     * deprecated init sets it.
     */
    private static int spMode;
    /**
     * The shared store. It is null until initData succeeds and is never reset afterwards.
     */
    private static MMKV mmkv;

    @Deprecated
    public static void init(String sharedPreferName, int mode) {
        spName = sharedPreferName;
        spMode = mode;
    }

    /**
     * Does nothing once the store exists or when the context is null. mmkv must be assigned before
     * getBoolean and putBoolean run, because they call checkMMKVNull and would otherwise re-enter
     * this method. The MMKV_INIT flag keeps later initializations from importing again.
     */
    public static void initData(Context context) {
        if (mmkv == null && context != null) {
            try {
                MMKV.initialize(context);
                mmkv = MMKV.mmkvWithID(context.getPackageName());
                boolean hasTransferredToMMKV = getBoolean(context, "MMKV_INIT");
                if (!hasTransferredToMMKV) {
                    SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), spMode);
                    // An empty preferences file skips the import, but the flag is still written,
                    // so the file is never examined again.
                    if (!sp.getAll().isEmpty()) {
                        mmkv.importFromSharedPreferences(sp);
                    }
                    putBoolean(context, "MMKV_INIT", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("MMKV init cause exception!!");
            }

        }
    }

    public static void checkMMKVNull(Context context) {
        if (mmkv == null) {
            initData(context);
        }
    }

    /**
     * A null key is rejected before any store access. A null context still works once the store
     * exists, since only the first initialization needs one.
     */
    public static void putString(Context context, String key, String value) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空，put方法无效！");
            return;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static void putInt(Context context, String key, int value) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空，put方法无效！");
            return;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static void putFloat(Context context, String key, float value) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空，put方法无效！");
            return;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static void putLong(Context context, String key, long value) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空，put方法无效！");
            return;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空，put方法无效！");
            return;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    /**
     * Null or empty sets are not stored at all, so any existing value under the key stays as it
     * was instead of being cleared.
     */
    public static void putStringSet(Context context, String key, Set<String> value) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空，put方法无效！");
            return;
        }
        if (value == null || value.isEmpty()) {
            Log.e(TAG, "StringSet为空");
            return;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    /**
     * A missing key reads as "" here. The other single-key getters default to 0, 0f, 0L, false or
     * null.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空！");
            return defaultValue;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            return mmkv.decodeString(key, defaultValue);
        }
        return defaultValue;
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空！");
            return defaultValue;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            return mmkv.decodeInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static float getFloat(Context context, String key) {
        return getFloat(context, key, 0f);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空！");
            return defaultValue;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            return mmkv.decodeFloat(key, defaultValue);
        }
        return defaultValue;
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    /**
     * defaultValue is a boxed Long, so passing null throws NullPointerException on unboxing
     * instead of returning null.
     */
    public static long getLong(Context context, String key, Long defaultValue) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空！");
            return defaultValue;
        }
        checkMMKVNull(context);
        return (mmkv != null) ? mmkv.decodeLong(key, defaultValue) : defaultValue;
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * defaultValue is a boxed Boolean, so a null default throws NullPointerException on unboxing.
     */
    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空！");
            return defaultValue;
        }
        checkMMKVNull(context);
        return (mmkv != null) ? mmkv.decodeBool(key, defaultValue) : defaultValue;
    }

    public static Set<String> getStringSet(Context context, String key) {
        return getStringSet(context, key, null);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空！");
            return defaultValue;
        }
        checkMMKVNull(context);
        return (mmkv != null) ? mmkv.decodeStringSet(key, defaultValue) : defaultValue;
    }

    public static void remove(Context context, String key) {
        if (key == null) {
            Log.e(TAG, "context或key参数不能为空！");
            return;
        }
        checkMMKVNull(context);
        if (mmkv != null) {
            mmkv.remove(key);
        }
    }

    /**
     * Wipes every key in the shared store, including MMKV_INIT. The next initialization in a new
     * process will therefore import the SharedPreferences again.
     */
    public static void clear(Context context) {
        checkMMKVNull(context);
        if (mmkv != null) {
            mmkv.clear();
        }
    }
}
