package com.wellevex.nosdk.callback

import com.wellevex.nosdk.bean.ChannelUserInfo
import com.wellevex.nosdk.bean.User

/**
 * On success, gives the user plus linked channel user info keyed by integer; on failure, gives a
 * code and a message.
 */
interface OnGetUserInfoCallback {
    /**
     * 获取用户信息成功的回调方法
     * @param user 用户信息对象
     * @param linkChannelUserInfoMaps 渠道用户信息
     */
    fun onSuccess(user: User, linkChannelUserInfoMaps: Map<Int, ChannelUserInfo>)

    /**
     * 获取用户信息失败的回调方法
     * @param code 错误码
     * @param msg 错误提示
     */
    fun onFailed(code: Int, msg: String)
}
