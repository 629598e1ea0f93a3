package com.wellevex.nosdk.web

/**
 * Kind of page the web container shows: a plain page, or the web pay page with its own bar.
 */
enum class OmniWebType {
    DEFAULT,
    PAY
}
