/* Working replacement for AndroidX multidex: on the ART runtimes the app runs on, secondary dex files load natively, so install has nothing to do. */
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
