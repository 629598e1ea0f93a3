/*
 * Fills a fixed checklist layout with status text and check marks, chosen by ToolsType. addLog
 * picks one widget per type. Most types set a TextView's text to the content, and some tick a
 * CheckBox. LOGIN_INIT and FB_LOGIN tick their box only when the content is "true". Calls made
 * before initView are stored in logBeforeInit and replayed once initView has inflated the layout
 * and set isInitedView. Each lookup is null-safe, so a layout missing an id just skips that
 * update.
 */
package com.wellevex.common.debugview

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import com.wellevex.common.R
import com.wellevex.common.baseview.BaseDebugView

class ToolsView : BaseDebugView() {
    /**
     * Keyed by type, so a later call for the same type replaces the earlier content and only the
     * latest one is replayed. Replacing a value keeps the key's first insertion position, and the
     * replay follows that order.
     */
    private val logBeforeInit = LinkedHashMap<ToolsType, String>()

    override fun initView(context: Context) {
        // Must be set before the replay below, or addLog would write the entries back into this
        // map instead of the view.
        isInitedView = true
        contentView = LayoutInflater.from(context).inflate(R.layout.n_sdk_tools_view, null)

        if (logBeforeInit.isNotEmpty()) {
            for (log in logBeforeInit) {
                addLog(log.key, log.value)
            }
            // Cleared once after the loop, because removing entries inside the for loop would
            // break iteration over the map.
            logBeforeInit.clear()
        }
    }

    override fun addLog(type: ToolsType, content: String?) {
        if (!isInitedView) {
            // Null content is stored as an empty string here, while after init a null content is
            // passed to the widget unchanged.
            logBeforeInit[type] = content ?: ""
            return
        }

        // Each constant has its own branch, and a constant with no branch would update nothing.
        // Adding a constant needs a branch here and a matching id in the layout.
        when (type) {
            // The box is ticked whatever the content is, and the content is shown beside it.
            ToolsType.INIT -> {
                contentView?.let { view ->
                    view.findViewById<CheckBox>(R.id.init)?.apply {
                        isChecked = true
                    }
                    view.findViewById<TextView>(R.id.init_msg)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.INIT_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.server_init_msg)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.ENV -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.env)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.ENV_URL -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.env_url)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.NORMAL_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.config)?.apply {
                        text = content
                    }
                }
            }

            // "true" ticks the box and empties the message. Any other value, null included,
            // unticks it and shows that value: "timeout" leaves the box clear and shows "timeout".
            ToolsType.LOGIN_INIT -> {
                contentView?.let { view ->
                    view.findViewById<CheckBox>(R.id.login)?.apply {
                        isChecked = TextUtils.equals(content, "true")
                    }
                    view.findViewById<TextView>(R.id.login_msg)?.apply {
                        text = if (TextUtils.equals(content, "true")) "" else content
                    }
                }
            }

            ToolsType.LOGIN_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.login_config)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.GOOGLE_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.google_config)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.FB_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.fb_config)?.apply {
                        text = content
                    }
                }
            }

            // Only the check state is set here, so any content other than "true" unticks the box
            // and the text itself is not shown.
            ToolsType.FB_LOGIN -> {
                contentView?.let { view ->
                    view.findViewById<CheckBox>(R.id.fb_login)?.apply {
                        isChecked = TextUtils.equals(content, "true")
                    }
                }
            }

            ToolsType.FB_AUTO_LOG_APP_EVENT -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.fb_auto_log_event)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.FB_COLLECT_AD_ID -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.fb_collect_ad_id)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.AF_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.af_config)?.apply {
                        text = content
                    }
                }
            }

            // Only the box is ticked, and the content is ignored.
            ToolsType.AF_INIT -> {
                contentView?.let { view ->
                    view.findViewById<CheckBox>(R.id.af_init)?.apply {
                        isChecked = true
                    }
                }
            }

            ToolsType.AF_GET_UID -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.af_get_uid)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.AF_SET_CUSTOM_ID -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.af_set_customId)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.FIREBASE_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.firebase_config)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.FIREBASE_GET_APP_INSTANCE_ID -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.firebase_get_app_instance_id)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.FIREBASE_SET_USERID -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.firebase_set_user_id)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.AI_HELP_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.ai_help_config)?.apply {
                        text = content
                    }
                }
            }

            // Like AF_INIT, this ticks its box and ignores the content.
            ToolsType.AI_HELP_PUSH_INIT -> {
                contentView?.let { view ->
                    view.findViewById<CheckBox>(R.id.ai_help_push_init)?.apply {
                        isChecked = true
                    }
                }
            }

            // Each call replaces the previous text, and calls for the same type do not add to it.
            ToolsType.PUSH_INIT -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.push_init_info)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.PUSH_ACCOUNT_ID -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.push_account_id)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.PUSH_TAGS -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.push_tags)?.apply {
                        text = content
                    }
                }
            }

            ToolsType.LINE_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.line_config)?.apply {
                        text = content
                    }
                }
            }

            // Last branch, with the same text-replacing pattern as the other TextView branches.
            ToolsType.SNAPCHAT_CONFIG -> {
                contentView?.let { view ->
                    view.findViewById<TextView>(R.id.snapchat_config)?.apply {
                        text = content
                    }
                }
            }
        }
    }
}
