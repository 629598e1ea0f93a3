/*
 * Selectable backend environments. The ordinal goes to DebugViewManager, so order matters.
 */
package com.wellevex.common.env

enum class Environment {
    RELEASE,
    PREVIEW,
    TEST,
    QA1,
    UNKNOWN;
}
