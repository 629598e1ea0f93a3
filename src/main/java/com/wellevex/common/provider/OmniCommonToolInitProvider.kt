package com.wellevex.common.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.wellevex.common.bi.OmniCommonBIManager
import com.wellevex.common.utils.NetworkStateManager

/**
 * Declared in the manifest, so the system creates it with the application, before any activity:
 * it keeps the application context and starts the network watch and the BI log client.
 */
class OmniCommonToolInitProvider : ContentProvider() {

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getAppContext(): Context = appContext
    }

    override fun onCreate(): Boolean {
        val context = context?.applicationContext ?: return false
        appContext = context
        NetworkStateManager.setContext(context)
        OmniCommonBIManager.init(context)
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
