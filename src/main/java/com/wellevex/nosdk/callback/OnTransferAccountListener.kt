package com.wellevex.nosdk.callback

interface OnTransferAccountListener {
    /**
     * 迁移账号回调
     * @param accountId appsflyer  生成的accountId
     */
    fun onTransferAccount(accountId:String?)

}
