/*
 * Sends JSON POST requests through one shared OkHttp client whose DNS lookup can be pinned per
 * host. setIpForHost and removeIpForHost edit a concurrent host-to-IP map that the resolver reads
 * on every lookup, so changes apply to later connections without rebuilding the client. post
 * serializes params as JSON, drops any Host header and applies an optional call timeout. It then
 * reports the outcome to an HttpUtils.Callback from OkHttp's callback thread.
 */
package com.wellevex.network.okhttp

import com.wellevex.network.HttpUtils
import com.wellevex.network.LogUtils
import java.io.IOException
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dns
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

object OkHttpRequestManager {

    const val DEFAULT_TIMEOUT = -1

    private val client: OkHttpClient?

    private val mediaType = MediaType.parse("application/json; charset=utf-8;")

    private val hostIpMap = ConcurrentHashMap<String, String>()

    init {
        client = OkHttpClient.Builder()
            .dns(object : Dns {
                // A pinned IP is returned as the only address; if getByName rejects it, the error
                // becomes an UnknownHostException so OkHttp treats it as a DNS failure. Hosts with
                // no entry use the system resolver.
                override fun lookup(hostname: String): List<InetAddress> {

                    val cachedIp = hostIpMap[hostname]
                    if (cachedIp != null) {
                        try {
                            return listOf(InetAddress.getByName(cachedIp))
                        } catch (e: Exception) {
                            val exception = UnknownHostException("Failed to resolve $hostname -> $cachedIp: ${e.message}").apply {
                                initCause(e)
                            }
                            throw exception
                        }
                    } else {
                        return Dns.SYSTEM.lookup(hostname)
                    }
                }
            })
            .build()

    }

    @JvmStatic
    fun setIpForHost(host: String, ip: String) {
        hostIpMap[host] = ip
    }

    @JvmStatic
    fun removeIpForHost(host: String) {
        hostIpMap.remove(host)
    }

    @JvmStatic
    fun post(url: String, header: Map<String, String>?, params: Map<String, Any>, callback: HttpUtils.Callback, timeout: Int) {

        if (client == null) {
            LogUtils.d("OkHttpRequestManager not support, use HttpUtils.post => $url")
            HttpUtils.post(url, header, params, timeout, callback, false)
            return
        }


        val body = RequestBody.create(mediaType, JSONObject(params).toString())

        val requestBuilder = Request.Builder()
            .url(url)
            .post(body)

        // The name check ignores case, so "host" is dropped too, and OkHttp then sets Host from
        // the URL.
        header?.forEach { (key, value) ->
            if (!key.equals("Host", true)) {
                requestBuilder.addHeader(key, value)
            }
        }

        val call = client.newCall(requestBuilder.build())

        // The value is tripled and used as a whole-call timeout in milliseconds, so 5000 allows 15
        // s; DEFAULT_TIMEOUT keeps the client defaults.
        if (timeout != DEFAULT_TIMEOUT) {
            call.timeout().timeout((timeout * 3).toLong(), TimeUnit.MILLISECONDS)
        }

        call.enqueue(object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                // DNS failures, including a pinned IP that cannot be parsed, map to -2; other I/O
                // errors map to -1.
                val code = if (e is UnknownHostException) -2 else -1
                callback.onFailure(code, e.toString())
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // Only status 200 is success; any other code, such as 204, goes to onFailure
                    // with the HTTP code and message, and the finally block closes the response on
                    // every path.
                    if (response.code() == 200) {
                        callback.onSuccess(response.body()?.string())
                    } else {
                        callback.onFailure(response.code(), response.message())
                    }
                } catch (e: Exception) {
                    callback.onFailure(-1, e.toString())
                } finally {
                    response.close()
                }

            }
        })
    }
}
