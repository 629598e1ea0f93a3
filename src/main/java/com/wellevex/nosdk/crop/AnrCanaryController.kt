/*
 * Fetches a server switch for ANR detection and stores it through AnrUtil. Tracing starts only
 * when the stored switch is on. A failed or negative answer turns the stored switch off and ends
 * tracing. The lifecycle hooks only set flags on AnrCanary.
 */
package com.wellevex.nosdk.crop

import android.content.Context
import com.wellevex.common.utils.LogUtils
import com.wellevex.nosdk.anrcanary.AnrCanary
import com.wellevex.nosdk.anrcanary.util.AnrUtil
import com.wellevex.nosdk.net.SdkApi
import org.json.JSONObject

class AnrCanaryController {

    private var switchFetched = false

    fun requestAnrSwitch(context: Context?){
        // The flag is set as soon as the request is sent, not when it answers, so this instance
        // never retries a failed request.
        if(!switchFetched){
            SdkApi.queryAnrState(AnrSwitchListener(context))
            switchFetched = true
        }
    }

    fun startAnrCanary(context: Context) {
        // A switch the server turns off ends tracing at once in the listener. A switch it turns on
        // only takes effect at the next call here.
        if (AnrUtil.getAnrSwitchState(context)) {
            LogUtils.i("open anr detection!")
            AnrCanary.init(context, "1.24.0")
            AnrCanary.startTrace(context)
        }else{
            LogUtils.i("close anr detection!")
        }
    }

    fun onSdkInit(){
        AnrCanary.isSdkInit = true
    }

    fun onSdkLogin(){
        AnrCanary.isSdkLogin = true
    }

    fun onAppCreate(){
        AnrCanary.isAppCreate = true
    }


    class AnrSwitchListener(private val context: Context?) : SdkApi.ApiCallback {
        override fun onSuccess2(data: JSONObject?) {
            if (data != null) {
                val anrSwitch = data.optInt("anrSwitch", 0)
                AnrUtil.setAnrSwitchState(context, anrSwitch == 1)
                if (anrSwitch != 1) {
                    context?.let { AnrCanary.endTrace(it) }
                }

            }
        }

        override fun onFailure(code: Int, msg: String) {
            LogUtils.e("获取anr状态失败：$msg")
            AnrUtil.setAnrSwitchState(context, false)
            context?.let { AnrCanary.endTrace(it) }

        }
    }


}
