/* Plain stand-in for the Facebook SDK's share content models (see share.widget.ShareDialog). */
package com.facebook.share.model;

public abstract class ShareContent {
}
