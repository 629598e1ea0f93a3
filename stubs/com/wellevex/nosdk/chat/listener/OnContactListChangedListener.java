/*
 * Working replacement of the maker's chat library (a separate library, not to be had), written from
 * its callers (OmniChatApiManager and callback/chat/MainThread*): called members only.
 */
package com.wellevex.nosdk.chat.listener;

import com.wellevex.nosdk.chat.bean.Contact;

import java.util.List;

/** The whole local contact list, each time it changes. */
public interface OnContactListChangedListener {
    void onChanged(List<Contact> list);
}
