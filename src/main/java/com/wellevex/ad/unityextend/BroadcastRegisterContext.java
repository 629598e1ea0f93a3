package com.wellevex.ad.unityextend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * <p>
 * 代理 Context，为 Unity 引擎动态注册的 SHUTDOWN 广播补上导出标记。
 */
public class BroadcastRegisterContext extends ContextWrapper {

    public BroadcastRegisterContext(Context base) {
        super(base);
    }

    /**
     * Register Restrict exported 冲突处理
     * <p>
     * 在 SDK_INT >= 34 时，Unity 的 SHUTDOWN 广播以 RECEIVER_NOT_EXPORTED 标记注册，
     * 其它广播照常注册。
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 34, a receiver for non-system broadcasts must say whether it is exported, or
        // registration throws. Only filters carrying Unity's shutdown action get the not-exported
        // flag.
        if (filter.hasAction("com.unity3d.intent.action.SHUTDOWN") && Build.VERSION.SDK_INT >= 34) {
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }

        // Every other filter is registered unchanged.
        return super.registerReceiver(receiver, filter);
    }
}
