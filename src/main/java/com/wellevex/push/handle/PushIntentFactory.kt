package com.wellevex.push.handle

import android.content.Intent
import android.net.Uri

/**
 * The Intent that a tapped push carrying a link opens.
 */
object PushIntentFactory {

    /**
     * The url (a web page or a deep link into an app) is viewed by the app that handles it, whatever
     * its type; a push without a type or with a blank url opens nothing.
     */
    fun createIntent(type: String?, url: String): Intent? {
        if (type.isNullOrBlank() || url.isBlank()) {
            return null
        }
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }
}
