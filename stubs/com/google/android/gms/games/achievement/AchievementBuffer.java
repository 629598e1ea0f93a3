/* Plain stand-in for Play Games' AchievementBuffer (see games.PlayGames). */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Achievement get(int i) {
        return items.get(i);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return items.iterator();
    }

    /**
     * Does nothing here; the real buffer frees its data.
     */
    public void release() {
    }
}
