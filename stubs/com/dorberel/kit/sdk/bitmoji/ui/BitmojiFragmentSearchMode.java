/* Plain stand-in for the Bitmoji kit's search modes (see BitmojiFragment). */
package com.dorberel.kit.sdk.bitmoji.ui;

public enum BitmojiFragmentSearchMode { SEARCH_RESULT_ONLY, SEARCH_RESULT_WITH_TAGS }
