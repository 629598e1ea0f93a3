/*
 * Builds the push server's endpoint URLs for token registration and tag management by appending
 * fixed paths to EnvApiManager's push base URL.
 */
package com.wellevex.push.constant

import com.wellevex.common.env.EnvApiManager

class PushApiUrl {
    companion object {
        /**
         * 注册token到远程服务器
         */
        @JvmStatic
        val setDeviceTokenUrl get() = EnvApiManager.getPushBaseUrl() + "/access/token/set"

        /**
         * 注销token到远程服务器
         */
        @JvmStatic
        val clearDeviceTokenUrl get() = EnvApiManager.getPushBaseUrl() + "/access/token/clear"

        /**
         * 关联用户标签
         */
        @JvmStatic
        val addUserTagsUrl get() = EnvApiManager.getPushBaseUrl() + "/access/tagmap/add"

        /**
         * 删除关联账户标签
         */
        @JvmStatic
        val removeAccountTagsUrl get() = EnvApiManager.getPushBaseUrl() + "/access/tagmap/del"

        /**
         * 对关联账户标签进行清空
         */
        @JvmStatic
        val resetAccountTagsUrl get() = EnvApiManager.getPushBaseUrl() + "/access/tagmap/clear"
    }
}
