/*
 * Stores the chosen Environment by name under one SpUtils key and applies it through
 * EnvApiManager.setEnv; getEnv only reads the stored value and does not apply it.
 */
package com.wellevex.common.env

import android.content.Context
import com.wellevex.common.utils.SpUtils

object EnvManager {

    private const val SP_KEY_API_ENV = "sp_key_api_env"

    @JvmStatic
    fun getEnv(context: Context): Environment {
        val env =
            SpUtils.getString(context, SP_KEY_API_ENV, Environment.UNKNOWN.name)
        // A missing key or a stored UNKNOWN both read back as RELEASE.
        if (env == Environment.UNKNOWN.name) {
            return Environment.RELEASE
        }
        // valueOf throws IllegalArgumentException when the stored name matches no constant.
        return Environment.valueOf(env)
    }

    @JvmStatic
    fun setEnv(context: Context, apiEnv: Environment) {
        SpUtils.putString(context, SP_KEY_API_ENV, apiEnv.name)
        EnvApiManager.setEnv(apiEnv)
    }

    @JvmStatic
    fun setEnvString(context: Context,apiEnv: String, isStore: Boolean = true) {
        // A name that is not a constant throws before anything is stored or applied; with isStore
        // false the environment is applied but not persisted.
        val env = Environment.valueOf(apiEnv)
        if (isStore){
            SpUtils.putString(context, SP_KEY_API_ENV, env.name)
        }
        EnvApiManager.setEnv(env);
    }
}
