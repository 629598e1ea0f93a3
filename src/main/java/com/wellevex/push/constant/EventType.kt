package com.wellevex.push.constant

/**
 * Push registration and account-tag operations. Reordering them changes their ordinals.
 */
enum class EventType {
    REGISTER_PUSH,       // 注册
    UNREGISTER_PUSH,     // 反注册
    ADD_TAGS,            // 追加账户标签
    REMOVE_TAGS,         // 移除账户标签
    RESET_TAGS,          // 重置账户标签
}
