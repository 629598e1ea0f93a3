/* Plain stand-in for Play Games' Achievement (see games.PlayGames). */
package com.google.android.gms.games.achievement;

/**
 * Play Games gives achievements as a read-only interface; here each one is a mutable class that
 * AchievementsClient changes through unlock and setSteps.
 */
public final class Achievement {
    public static final int TYPE_STANDARD = 0, TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0, STATE_REVEALED = 1, STATE_HIDDEN = 2;

    private final String achievementId, name;
    private final int type, totalSteps;
    private int state = STATE_REVEALED, currentSteps;
    private long lastUpdatedTimestamp = -1;

    public Achievement(String achievementId, String name, int type, int totalSteps) {
        this.achievementId = achievementId;
        this.name = name;
        this.type = type;
        this.totalSteps = totalSteps;
    }

    public void unlock() {
        state = STATE_UNLOCKED;
        lastUpdatedTimestamp = System.currentTimeMillis();
    }

    /** Sets the steps (never lower); returns whether this unlocked the achievement. */
    public boolean setSteps(int steps) {
        if (steps <= currentSteps) return false;
        currentSteps = Math.min(steps, totalSteps);
        lastUpdatedTimestamp = System.currentTimeMillis();
        boolean unlocked = currentSteps == totalSteps && state != STATE_UNLOCKED;
        if (unlocked) state = STATE_UNLOCKED;
        return unlocked;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public long getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }
}
