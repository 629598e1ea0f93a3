/* Plain stand-in for the Facebook SDK's CallbackManager (login, graph and share are not rebuilt; see LoginManager). */
package com.facebook;

import android.content.Intent;

/** Results reach the registered callbacks directly (the stand-in opens no activity), so nothing waits here. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
