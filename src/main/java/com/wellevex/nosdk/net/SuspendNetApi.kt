/*
 * Turns callback-based SdkApi requests into suspend functions that each return an
 * ApiResult<JSONObject?>. Every method in the companion opens a suspendCoroutine block and passes
 * SdkApi a fresh ResponseCallback that wraps that continuation. The caller then waits until SdkApi
 * reports success or failure through the callback. Both outcomes come back as an ApiResult, so
 * callers branch on its success flag instead of catching exceptions. Nothing is shared between
 * calls, because each request gets its own continuation and callback.
 */
package com.wellevex.nosdk.net

import com.wellevex.nosdk.bean.AgeGateItem
import com.wellevex.nosdk.bean.ApiResult
import com.wellevex.nosdk.bean.PaymentParams
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.data.database.table.Order
import com.wellevex.nosdk.utils.SafeResumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class SuspendNetApi {

    /**
     * Each instance is tied to the single continuation it was built with, so one ResponseCallback
     * serves exactly one request.
     */
    class ResponseCallback(c: Continuation<ApiResult<JSONObject?>>) :
        SdkApi.ApiCallback {
        /**
         * All resumes go through SafeResumer rather than the continuation directly, and the
         * continuation itself is not kept as a field.
         */
        private val resumer: SafeResumer<ApiResult<JSONObject?>>

        init {
            resumer = SafeResumer(c)
        }

        /**
         * A success sets success = true and carries the payload, which may be null; code and
         * message keep whatever defaults ApiResult gives them.
         */
        override fun onSuccess2(data: JSONObject?) {
            val result = ApiResult<JSONObject?>()
            result.success = true
            result.data = data
            resumer.resume(result)
        }

        /**
         * A failure passes code and msg through unchanged, and data keeps its default.
         */
        override fun onFailure(code: Int, msg: String?) {
            val failed = ApiResult<JSONObject?>()
            failed.success = false
            failed.code = code
            failed.message = msg
            resumer.resume(failed)
        }
    }

    /**
     * suspendCoroutine cannot be cancelled. Cancelling the caller's job does not abort the SdkApi
     * request, and if SdkApi never invokes the callback, the caller stays suspended.
     */
    companion object calls {
        suspend fun submitPayment(
            channelId: Int,
            user: User,
            paymentParams: PaymentParams
        ): ApiResult<JSONObject?> {
            // The lambda runs at once on the calling thread. If SdkApi invokes the callback before
            // the lambda returns, the function completes without actually suspending.
            return suspendCoroutine { c -> SdkApi.createOrder(channelId, user, paymentParams, ResponseCallback(c)) }
        }

        suspend fun requestByToken(token: String): ApiResult<JSONObject?> {
            return suspendCoroutine { c -> SdkApi.requestPinCode(token, ResponseCallback(c)) }
        }

        suspend fun requestByUserAgent(userAgent: String): ApiResult<JSONObject?> {
            return suspendCoroutine { c -> SdkApi.matchDeeplinkInfo(userAgent, ResponseCallback(c)) }
        }

        suspend fun updateOrderState(
            order: Order,
            user: User,
            orderStateCode: String
        ): ApiResult<JSONObject?> {
            return suspendCoroutine { c ->
                SdkApi.verifyOrder(
                    order,
                    user,
                    orderStateCode,
                    ResponseCallback(c)
                )
            }
        }

        /**
         * Only user.token is sent, not the whole User; the same holds for queryGoodsStatus and
         * queryGoodsItem.
         */
        suspend fun queryGoodsDetail(
            user: User,
            channelId: Int,
            goodsIds: IntArray
        ): ApiResult<JSONObject?> {
            return suspendCoroutine { c ->
                SdkApi.querySubProductList(
                    user.token,
                    channelId,
                    goodsIds,
                    ResponseCallback(c)
                )
            }
        }

        suspend fun queryGoodsStatus(
            user: User,
            channelId: Int,
            goodsIds: IntArray
        ): ApiResult<JSONObject?> {
            return suspendCoroutine { c ->
                SdkApi.queryProductList(
                    user.token,
                    channelId,
                    goodsIds,
                    ResponseCallback(c)
                )
            }
        }

        suspend fun confirmPayment(
            channelId: Int,
            user: User,
            paymentParams: PaymentParams
        ): ApiResult<JSONObject?> {
            return suspendCoroutine { c ->
                SdkApi.createSubOrder(
                    channelId,
                    user,
                    paymentParams,
                    ResponseCallback(c)
                )
            }
        }

        suspend fun fetchLink(linkID: String): ApiResult<JSONObject?> {
            return suspendCoroutine { c -> SdkApi.queryDeeplinkInfo(linkID, ResponseCallback(c)) }
        }

        suspend fun queryGoodsItem(
            user: User,
            channelId: Int,
            goodsId: Int
        ): ApiResult<JSONObject?> {
            // Unlike the two list queries above, this forwards a single goodsId, and only
            // user.token leaves this method.
            return suspendCoroutine { c ->
                SdkApi.queryLastOrder(
                    user.token,
                    channelId,
                    goodsId,
                    ResponseCallback(c)
                )
            }
        }

        suspend fun submitAgeGate(
            ageGateItem: AgeGateItem?,
            guestId: String?,
            code: String?
        ): ApiResult<JSONObject?> {
            // All three arguments may be null and are passed on unchecked, so null handling is
            // left to transferLogin.
            return suspendCoroutine { c ->
                SdkApi.transferLogin(
                    ageGateItem,
                    guestId,
                    code,
                    ResponseCallback(c)
                )
            }
        }

        suspend fun listFiles(token: String?, filePattern: String?): ApiResult<JSONObject?> {
            return suspendCoroutine { c ->
                SdkApi.getAwsUploadPreSign(
                    token,
                    filePattern,
                    ResponseCallback(c)
                )
            }
        }

        suspend fun queryBalance(user: User?, currency: String?): ApiResult<JSONObject?> {
            return suspendCoroutine { c -> SdkApi.checkWebPay(user, currency, ResponseCallback(c)) }
        }

        /**
         * Here user may be null, as in queryBalance, and is forwarded as is, while order is
         * required.
         */
        suspend fun submitOrder(order: Order, user: User?): ApiResult<JSONObject?> {
            return suspendCoroutine { c -> SdkApi.verifySubOrder(order, user, ResponseCallback(c)) }
        }
    }
}
