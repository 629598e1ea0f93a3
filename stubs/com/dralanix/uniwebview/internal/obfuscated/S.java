/*
 * Plain stand-in for the web-view plugin's view controller, whose code is absent from the tree: only
 * the members that its animation listeners P and Q use.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.View;
import android.view.animation.Animation;

public class S {
    /** Receives the plugin's events: (view name, event, identifier). */
    public interface Listener {
        void a(String name, p2 event, String identifier);
    }

    /** The plugin's named web view. */
    public interface Named {
        String getName();
    }

    public Listener c;
    public View e;
    public Animation j;
    public Named r;

    /** Applies a frame to the web view. */
    public void a(int x, int y, int width, int height) {
        e.layout(x, y, x + width, y + height);
    }
}
