/*
 * Forwards contact-list changes to the wrapped listener from a block posted through
 * ThreadHelper.postGameMainThread; a null listener drops them.
 */
package com.wellevex.nosdk.callback.chat

import com.wellevex.common.utils.ThreadHelper
import com.wellevex.nosdk.chat.bean.Contact
import com.wellevex.nosdk.chat.listener.OnContactListChangedListener

class MainThreadContactListListener constructor(listener: OnContactListChangedListener?) :
    OnContactListChangedListener {
    /**
     * The list is passed by reference, not copied here, so the listener sees its contents as of
     * when the posted block runs.
     */
    override fun onChanged(list: MutableList<Contact>) {
        ThreadHelper.postGameMainThread {
            this.notifyChanged(this, list)
        }
    }

    private fun notifyChanged(
        owner: MainThreadContactListListener,
        contacts: MutableList<Contact>
    ) {
        if (null != owner.listener) {
            owner.listener.onChanged(contacts)
        }
    }

    private val listener: OnContactListChangedListener? = listener
}
