/* Plain stand-in for Play Games' AchievementsClient: the achievements defined here, kept per process (see PlayGames). */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AchievementsClient {
    private static final Map<String, Achievement> achievements = new LinkedHashMap<>();

    /** Defines an achievement of the game (tests and the start example). */
    public static synchronized void define(String id, String name, int type, int totalSteps) {
        achievements.put(id, new Achievement(id, name, type, totalSteps));
    }

    private static Exception missing(String id) {
        return new ApiException(3001, "Achievement not found: " + id);
    }

    public Task<Void> unlockImmediate(String id) {
        synchronized (AchievementsClient.class) {
            Achievement a = achievements.get(id);
            if (a != null) a.unlock();
            return PlayGames.done(null, a == null ? missing(id) : null);
        }
    }

    public Task<Boolean> setStepsImmediate(String id, int steps) {
        synchronized (AchievementsClient.class) {
            Achievement a = achievements.get(id);
            if (a == null || a.getType() != Achievement.TYPE_INCREMENTAL) {
                return PlayGames.done(null, a == null ? missing(id) : new ApiException(3002, "Achievement is not incremental: " + id));
            }
            return PlayGames.done(a.setSteps(steps), null);
        }
    }

    /**
     * Ignores forceReload and returns a copy of the achievements defined in this process, in
     * definition order, unlike Play Games, which loads the player's achievements from its servers.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        synchronized (AchievementsClient.class) {
            return PlayGames.done(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))), null);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGames.done(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage("com.google.android.play.games"), null);
    }
}
