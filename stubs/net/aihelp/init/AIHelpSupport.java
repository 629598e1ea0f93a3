/*
 * Plain stand-in for the AIHelp support SDK (a customer-support service, not rebuilt): it keeps
 * what the app sets (user, language, push token), opens no support page (the last page asked for
 * is kept in lastShown) and reports no unread messages.
 */
package net.aihelp.init;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Map;

public final class AIHelpSupport {
    public interface UnreadMessageCountListener {
        void onUnreadMessageCount(int count);
    }

    private static boolean initialized;
    public static String userId, userName, serverId, language, pushToken, lastShown;
    public static List<String> tags;
    public static Map<String, ?> customData;

    public static void initialize(Context context, String appKey, String domain, String appId) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void updateLanguage(String languageTag) {
        language = languageTag;
    }

    public static void updateUserInfo(String id, String name, String server, List<String> userTags, Map<String, ?> data) {
        userId = id;
        userName = name;
        serverId = server;
        tags = userTags;
        customData = data;
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    /** Opens nothing: the page is only noted (conversation, faqs, section:id, faq:id). */
    public static void show(String page) {
        lastShown = page;
        Log.d("AIHelp", "show " + page);
    }

    public static void setUnreadMessageCountListener(UnreadMessageCountListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUnreadMessageCount(0));
    }
}
