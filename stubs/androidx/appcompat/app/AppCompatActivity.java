/*
 * Working replacement for AndroidX AppCompat's AppCompatActivity (an AAR that Maven does not put on
 * the class path): the platform Activity, which does the work the project's screens call (content
 * view, themes, back handling, window).
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
