package com.wellevex.platform.bi;

import java.util.Map;

/**
 * <p>
 * Description  :状态上报接口, 用来上报页面状态、打点信息、错误等情况.
 * </p>
 */
public interface WellevexBILogEventListener {

    /**
     * @param eventName 事件名称.
     * @param data      事件参数.
     */
    void onLogEvent(String eventName, Map<String, Object> data);
}
