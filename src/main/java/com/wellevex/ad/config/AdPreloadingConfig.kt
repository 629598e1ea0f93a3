package com.wellevex.ad.config

/**
 * Ad type preloading config
 *
 */
class AdPreloadingConfig {

    /**
     * preloading config type
     */
    var configType: Int = CONFIG_TYPE_NONE

    /**
     * server preloading config
     */
    var serverPreloadingConfig: AdServerPreloadingConfig? = null

    /**
     * configType holds one of these values and stays CONFIG_TYPE_NONE until a source sets it.
     */
    companion object {
        //no config
        const val CONFIG_TYPE_NONE = -1
        //from server
        const val CONFIG_TYPE_SERVER = 0
        //from cache
        const val CONFIG_TYPE_CACHE = 1
    }

}
