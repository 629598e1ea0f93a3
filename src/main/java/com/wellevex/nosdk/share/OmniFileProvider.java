/*
 * Subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package com.wellevex.nosdk.share;

import androidx.core.content.FileProvider;

public class OmniFileProvider extends FileProvider {
}
