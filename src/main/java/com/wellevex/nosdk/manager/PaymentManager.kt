package com.wellevex.nosdk.manager

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.wellevex.common.utils.LogUtils
import com.wellevex.common.utils.ThreadHelper
import com.wellevex.common.utils.ToastUtils
import com.wellevex.nosdk.R
import com.wellevex.nosdk.analytics.BiReporter
import com.wellevex.nosdk.analytics.EventParams
import com.wellevex.nosdk.analytics.PayReportBuilder
import com.wellevex.nosdk.bean.GoodsInfo
import com.wellevex.nosdk.bean.PaymentParams
import com.wellevex.nosdk.bean.QueryOrderInfo
import com.wellevex.nosdk.bean.User
import com.wellevex.nosdk.callback.OnQueryProductInfoCallback
import com.wellevex.nosdk.callback.OnSdkCallback
import com.wellevex.nosdk.callback.SdkPaymentCallback
import com.wellevex.nosdk.channel.ChannelType
import com.wellevex.nosdk.channel.pay.PayChannelApi
import com.wellevex.nosdk.channel.pay.PayQueryApi
import com.wellevex.nosdk.channel.pay.contact.PayOrderState
import com.wellevex.nosdk.channel.pay.contact.PurchaseInfo
import com.wellevex.nosdk.channel.pay.impl.AmazonIapPayChannel
import com.wellevex.nosdk.channel.pay.impl.GoogleBillingPayChannel
import com.wellevex.nosdk.channel.pay.impl.GooglePayChannel
import com.wellevex.nosdk.channel.pay.impl.SamsungPayChannel
import com.wellevex.nosdk.config.GameConfig
import com.wellevex.nosdk.data.AppDataStore
import com.wellevex.nosdk.data.database.DatabaseHolder
import com.wellevex.nosdk.data.database.dao.OrderDao
import com.wellevex.nosdk.data.database.table.Order
import com.wellevex.nosdk.net.SuspendNetApi
import com.wellevex.nosdk.utils.ResourceUtils2
import com.wellevex.nosdk.view.dialog.LoadingDialog
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * One instance serves one activity. A normal purchase goes through a server order, a local row,
 * the channel payment, consume, and server verification, and every result reaches the game through
 * resultCallback.
 */
class PaymentManager(internal val activity: Activity) {
    internal val orderDao: OrderDao? = DatabaseHolder.database?.orderDao()
    private var restoreCallback: SdkPaymentCallback? = null

    private var googleBillingChannel: GoogleBillingPayChannel? = null
    private var samsungIapChannel: SamsungPayChannel? = null
    private var amazonIapChannel: AmazonIapPayChannel? = null
    private var subscriptionChannel: GooglePayChannel? = null

    private var paymentCallback: SdkPaymentCallback? = null
    internal var pendingCallback: SdkPaymentCallback? = null
    internal var paying = false
    private var lastPayTime = 0L

    private var loadingDialog: LoadingDialog? = null
    private val payIntervalMillis = 2000

    var payChannel: ChannelType = GameConfig.payChannel

    init {
        lastPayTime = System.currentTimeMillis()
    }

    fun pay(params: PaymentParams, payCallback: SdkPaymentCallback) {
        var time1 = System.currentTimeMillis()
        // A second call is refused only while paying is true and less than payIntervalMillis has
        // passed since the last accepted start. Example: a start at t=0 and a call at t=1500 gives
        // a refusal with 10008. A call at t=2500 is accepted even if the first payment is still
        // open, and paymentCallback is replaced.
        if (paying && (time1 - lastPayTime) < payIntervalMillis) {
            val msg = "Exist unfinished order."
            ToastUtils.showToast(activity, ResourceUtils2.getString(R.string.n_sdk_transaction_is_pending))
            // 处于连续支付的状态，拒绝
            val bundle = Bundle().apply {
                putInt("pay_channel_id", payChannel.channelId)
                putString("aid", AppDataStore.getInstance().currentUser?.accountId ?: "")
            }
            // The refusal goes to the new caller directly, not through resultCallback. So paying,
            // the loading dialog and the running payment's callback are left as they are.
            payCallback.onPaymentFailure(bundle, 10008, msg)
            return
        }

        // paying is set before the login and channel checks. Those failures go through
        // resultCallback, which clears it again.
        paying = true
        lastPayTime = time1

        paymentCallback = payCallback

        val user = AppDataStore.getInstance().currentUser
        if (user == null) {
            // 没有登录
            val bundle = Bundle().apply { putInt("pay_channel_id", payChannel.channelId) }
            resultCallback.onPaymentFailure(bundle, 10011, "Login first.")
            return
        }

        val normalChannel = getNormalPayChannel(payChannel)
        if (normalChannel == null) {
            val bundle = Bundle().apply {
                putInt("pay_channel_id", payChannel.channelId)
                putString("aid", AppDataStore.getInstance().currentUser?.accountId ?: "")
            }
            resultCallback.onPaymentFailure(bundle, 10010, "Unsupported payment channel.")
            return
        }

        time1 = System.currentTimeMillis()
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildGoodsStep("start_pay", params.goodsId, payChannel, "")
        )

        // 确保已经进行了补单
        notifyConsumedOrders(user)
        repairUnconsumedOrders(user)

        showLoadingDialog()

        GlobalScope.launch(Dispatchers.Main){
            if(WebPayManager.againCheckWebPay(payChannel, user)){
                // resultCallback is handed over so the web flow also clears paying and the loading
                // dialog when it ends.
                WebPayManager.payByWeb(activity, params, resultCallback)
                return@launch
            }

            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildGoodsStep(
                    "create_order",
                    params.goodsId,
                    payChannel,
                    "",
                    System.currentTimeMillis() - time1
                )
            )
            time1 = System.currentTimeMillis()
            // 创建订单
            val result =
                SuspendNetApi.submitPayment(payChannel.channelId, user, params)
            if (result.isSuccess) {
                LogUtils.d("服务器创建订单成功：${result.data}")
                // A null body or a missing key yields "" (optString returns "" for absent keys),
                // so the order may be stored with an empty orderId or productId.
                val dataJson = result.data as JSONObject?
                val orderId = dataJson?.optString("sn") ?: ""
                val productId = dataJson?.optString("productID") ?: ""

                // 插入数据库
                val order: Order = Order().apply {
                    // Order states used in this class: 0 created, 1 paid but not consumed, 2
                    // consumed, 3 confirmed by the server, 4 pending at the channel.
                    orderState = 0
                    accountId = user.accountId
                    payChannel = this@PaymentManager.payChannel.text
                    payChannelId = this@PaymentManager.payChannel.channelId
                    this@apply.orderId = orderId
                    channelProductId = productId
                    gameExtInfo = params.extInfo
                    gameGoodsId = params.goodsId
                    gameGoodsCount = params.goodsCount
                    channelOrderInfo = ""
                }
                BiReporter.logSdkEventDefault(
                    "pay_track",
                    PayReportBuilder.buildOrderStep(
                        "create_order_success",
                        order,
                        "",
                        System.currentTimeMillis() - time1
                    )
                )

                time1 = System.currentTimeMillis()
                // 调用支付
                val payOrderState = PayOrderState().apply {
                    this.orderId = user.accountId
                    this.accountId = productId
                    this.purchaseToken = orderId
                }
                val insertId = orderDao?.createOrder(order)
                // Only an explicit -1 from createOrder stops the payment. With no database
                // (orderDao null) the purchase goes on without a stored row.
                if (insertId != null && insertId == -1L) {
                    // 数据库插入失败
                    val msg = "Create order failed, insert db error."
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep(
                            "insert_order_fail",
                            order,
                            "",
                            System.currentTimeMillis() - time1
                        )
                    )
                    resultCallback.onPaymentFailure(buildOrderBundle(order), 10010, msg)
                    return@launch
                }
                payOrderState.orderRecord = order
                LogUtils.d("订单插入数据库成功：$order")
                BiReporter.logSdkEventDefault(
                    "pay_track",
                    PayReportBuilder.buildOrderStep(
                        "pay_channel",
                        order,
                        "",
                        System.currentTimeMillis() - time1
                    )
                )

                time1 = System.currentTimeMillis()
                val startPayResult = normalChannel.startPay(payOrderState)

                if (startPayResult.isSuccess) {
                    // 支付成功
                    LogUtils.d("订单支付完成，" + startPayResult.data)
                    // A successful startPay must carry a PurchaseInfo; a null or any other type
                    // throws here inside the coroutine.
                    val purchaseInfo = startPayResult.data!! as PurchaseInfo
                    // State 1 is written before consuming. A stop between payment and consume then
                    // leaves a row that resendFailedOrders reports as "-202".
                    order.orderState = 1
                    order.price = purchaseInfo.price
                    order.priceCurrencyCode = purchaseInfo.priceCurrencyCode
                    order.channelOrderId = purchaseInfo.channelOrderId
                    order.channelOrderInfo = purchaseInfo.channelOrderInfo
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep(
                            "pay_channel_success",
                            order,
                            "",
                            System.currentTimeMillis() - time1
                        )
                    )

                    time1 = System.currentTimeMillis()
                    orderDao?.refreshOrder(order)
                    LogUtils.d("订单更新数据库成功，$order")
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep("consume", order, "")
                    )

                    // The consume call runs at most three times in a row, with no pause between
                    // tries. That is the first call plus two retries; the third failure sets
                    // failTimes to 3 and leaves the loop through one of the branches below.
                    var failTimes = 0
                    var consumeResult = normalChannel.consumePurchase(purchaseInfo)
                    while (!consumeResult.isSuccess) {
                        failTimes += 1
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildOrderStep(
                                "consume_fail",
                                order,
                                "failTimes[$failTimes]," + consumeResult.message
                            )
                        )
                        if (failTimes == 3) {
                            // For PAY_GOOGLE_BILLING a consume that failed three times is not
                            // reported as a failure here. The server is asked to verify it with
                            // status "-202", and that answer decides whether the game gets success
                            // or failure.
                            if (payChannel == ChannelType.PAY_GOOGLE_BILLING) {
                                LogUtils.d("Google pay consume fail, consume and verify order in server")
                                verifyNormalOrder(order, user, true)
                                return@launch
                            } else {
                                // 消费失败已经重试3次，退出重试，通知服务器
                                resultCallback.onPaymentFailure(
                                    buildOrderBundle(order),
                                    10010,
                                    consumeResult.message
                                )
                                LogUtils.d("消费失败，通知服务器订单异常")
                                // This is sent after the game callback. The stored order keeps
                                // state 1, which resendFailedOrders maps to the same "-202" if
                                // this notice fails.
                                notifyAbnormalOrder(
                                    order,
                                    user,
                                    "-202"
                                )
                                return@launch
                            }
                        }
                        consumeResult = normalChannel.consumePurchase(purchaseInfo)
                    }

                    LogUtils.d("消费成功了")
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep(
                            "consume_success",
                            order,
                            "",
                            System.currentTimeMillis() - time1
                        )
                    )
                    // State 2 is saved before verification, so a failed or interrupted verify
                    // leaves the order marked as consumed.
                    order.orderState = 2

                    // 更新数据库
                    orderDao?.refreshOrder(order)
                    LogUtils.d("订单更新数据库成功，$order")

                    // 通知服务器验单
                    LogUtils.d("通知服务器验单")
                    verifyNormalOrder(order, user)
                } else {
                    // 拉取支付失败
                    val purchaseInfo = startPayResult.data as PurchaseInfo?
                    if (purchaseInfo != null) {
                        order.price = purchaseInfo.price
                        order.priceCurrencyCode = purchaseInfo.priceCurrencyCode
                        order.channelOrderId = purchaseInfo.channelOrderId
                        order.channelOrderInfo = purchaseInfo.channelOrderInfo
                        LogUtils.d("Pay fail, the purchaseInfo is not null, update order info: $order")
                    }

                    // 回调给游戏
                    val payErrorCode = startPayResult.code
                    // Only these four channel codes keep their meaning for analytics and the
                    // server notice below; anything else becomes 10010. The game callback gets the
                    // raw code, so a channel code of 10005 reaches the game as 10005 while the
                    // server receives "-1".
                    val payCode = when(payErrorCode) {
                        10009,
                        10012,
                        10023,
                        10028 -> payErrorCode
                        else -> 10010
                    }
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep(
                            "pay_channel_fail",
                            order,
                            startPayResult.message ?: "",
                            System.currentTimeMillis() - time1,
                            payCode
                        )
                    )
                    resultCallback.onPaymentFailure(
                        buildOrderBundle(order),
                        payErrorCode,
                        startPayResult.message
                    )

                    // Server status per outcome: 10009 → "2", 10012 → "-201", 10023 → "-200",
                    // 10028 → "-203", and anything else → "-1" with the channel message.
                    when (payCode) {
                        10009 -> {
                            LogUtils.d("用户取消，通知服务器")
                            notifyAbnormalOrder(
                                order,
                                user,
                                "2"
                            )
                        }

                        10012 -> {
                            LogUtils.d("订单处于Pending状态")
                            // State 4 is stored so that, if the notice below fails,
                            // resendFailedOrders re-sends "-201" for this order.
                            order.orderState = 4
                            orderDao?.refreshOrder(order)
                            notifyAbnormalOrder(
                                order,
                                user,
                                "-201"
                            )
                        }

                        10023 -> {
                            LogUtils.d("存在未消费的订单，进行修复订单 tryToFinishOrderByUnConsumeState")
                            // tryToFinishOrderByUnConsumeState starts its own coroutine and
                            // returns at once, so the repair and this notice run side by side.
                            tryToFinishOrderByUnConsumeState(user)
                            notifyAbnormalOrder(
                                order,
                                user,
                                "-200"
                            )
                        }

                        10028 -> {
                            LogUtils.d("SDK订单id不一致，走补单逻辑")
                            tryToFinishOrderByUnConsumeState(user)
                            notifyAbnormalOrder(
                                order,
                                user,
                                "-203"
                            )
                        }

                        else -> {
                            // 其他的直接通知服务器
                            LogUtils.d("其他支付失败，通知服务器支付异常")
                            notifyAbnormalOrder(
                                order,
                                user,
                                "-1",
                                startPayResult.message ?: ""
                            )
                        }
                    }
                }
            } else {
                val bundle = Bundle().apply {
                    putInt("pay_channel_id", payChannel.channelId)
                    putString("aid", AppDataStore.getInstance().currentUser?.accountId ?: "")
                }
                // The server's own code and message from order creation are passed to the game
                // unchanged.
                resultCallback.onPaymentFailure(bundle, result.code, result.message)
                BiReporter.logSdkEventDefault(
                    "pay_track",
                    PayReportBuilder.buildGoodsCodeStep(
                        "create_order_fail",
                        params.goodsId,
                        payChannel,
                        result.code,
                        result.message ?: "",
                        System.currentTimeMillis() - time1,
                    )
                )
            }
        }
    }

    /**
     * 订阅商品
     */
    fun paySubscription(params: PaymentParams, payCallback: SdkPaymentCallback) {
        // This shares paying and lastPayTime with pay(), so a subscription and a normal purchase
        // cannot both start within payIntervalMillis. Earlier orders are not repaired
        // first.
        var time1 = System.currentTimeMillis()
        if (paying && (time1 - lastPayTime) < payIntervalMillis) {
            val msg = "Exist unfinished order."
            ToastUtils.showToast(activity, ResourceUtils2.getString(R.string.n_sdk_transaction_is_pending))
            // 处于连续支付的状态，拒绝
            val bundle = Bundle().apply {
                putInt("pay_channel_id", payChannel.channelId)
                putString("aid", AppDataStore.getInstance().currentUser?.accountId ?: "")
            }
            payCallback.onPaymentFailure(bundle, 10008, msg)
            return
        }

        paying = true
        lastPayTime = time1

        pendingCallback = payCallback

        val user = AppDataStore.getInstance().currentUser
        if (user == null) {
            // 没有登录
            val bundle = Bundle().apply { putInt("pay_channel_id", payChannel.channelId) }
            errorCallback.onPaymentFailure(bundle, 10011, "Login first.")
            return
        }

        val subChannel = getSubscriptionChannel(payChannel)
        if (subChannel == null) {
            val bundle = Bundle().apply {
                putInt("pay_channel_id", payChannel.channelId)
                putString("aid", AppDataStore.getInstance().currentUser?.accountId ?: "")
            }
            errorCallback.onPaymentFailure(bundle, 10010, "Unsupported payment channel.")
            return
        }

        time1 = System.currentTimeMillis()
        // 数据上报
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildGoodsStep("start_pay_sub", params.goodsId, payChannel, "")
        )


        showLoadingDialog()

        GlobalScope.launch(Dispatchers.Main){
            // Server sub order, local row, channel purchase and server verify, reported through
            // errorCallback.
            createAndPay(params, this@PaymentManager, Ref.LongRef().apply { element = time1 }, user, subChannel)
        }
    }

    /**
     * 支付结果返回
     */
    private val resultCallback = object : SdkPaymentCallback {
        // Every outcome of pay() ends here. Each method clears paying, hides the loading dialog
        // and forwards once, then drops paymentCallback so a second result for the same payment is
        // not delivered.
        override fun onPaymentSuccess(data: Bundle?) {
            paying = false
            hideLoadingDialog()
            paymentCallback?.onPaymentSuccess(data)
            paymentCallback = null
        }

        override fun onPaymentFailure(data: Bundle?, code: Int, msg: String?) {
            if (code == 10008) {
                // Posted so the toast is shown on the UI thread whatever thread reports the
                // failure.
                ThreadHelper.postUIThread {
                    ToastUtils.showToast(activity, ResourceUtils2.getString(R.string.n_sdk_transaction_is_pending))
                }
            }
            paying = false
            hideLoadingDialog()
            paymentCallback?.onPaymentFailure(data, code, msg)
            paymentCallback = null
        }
    }

    /**
     * 订阅支付结果返回
     */
    internal val errorCallback = PaymentResultForwarder(this)

    private fun showLoadingDialog() {
        // With isHidePayLoading set no dialog is created, and hideLoadingDialog then has nothing
        // to dismiss.
        if (GameConfig.isHidePayLoading) return
        if (loadingDialog == null) {
            // Not cancelable, so the user cannot dismiss it while a payment runs; only
            // hideLoadingDialog closes it.
            loadingDialog = LoadingDialog(activity).apply { setCancelable(false) }
        }
        loadingDialog?.show()
    }

    internal fun hideLoadingDialog() {
        // The reference is dropped, so the next show builds a new dialog.
        loadingDialog?.let {
            it.dismiss()
            loadingDialog = null
        }
    }

    fun setRestoreCallback(restoreCallback: SdkPaymentCallback?) {
        this.restoreCallback = restoreCallback
    }

    /**
     * 恢复补单
     */
    fun restoreOrders() {
        // Without a logged-in user this returns without calling restoreCallback. Both steps below
        // only launch coroutines and are not awaited.
        val user = AppDataStore.getInstance().currentUser
        if (user == null) {
            LogUtils.d("Login first.")
            return
        }
        tryToFinishOrderByUnConsumeState(user)
        notifyConsumedOrders(user)
    }

    /**
     * 重新通知服务器已消费成功但通知失败的订单
     */
    fun notifyConsumedOrders(user: User) {
        // Every stored order of this account consumed (state 2) but verified at most 3 times is
        // verified again with status "3".
        // verifyRestoreOrder does nothing unless restoreCallback is set.
        LogUtils.d("tryToFinishOrderRequestBackend")
        GlobalScope.launch {
            val consumedOrders = orderDao?.updateVerifyFailedTimes(user.accountId, 3)
            if (consumedOrders != null && consumedOrders.isNotEmpty()) {
                LogUtils.d("accountId = " + user.accountId + " 用户存在消费成功通知服务器失败的订单, count = " + consumedOrders.size)
                for (consumedOrder in consumedOrders) {
                    LogUtils.d(consumedOrder.toString())
                    verifyRestoreOrder(consumedOrder, user, "3")
                }
                return@launch
            }
            LogUtils.d("没有消费成功但是通知服务器失败的订单")
        }
    }

    fun repairUnconsumedOrders(user: User) {
        // Only these two channels are repaired before a new purchase; PAY_SAMSUNG_IAP is repaired
        // only through restoreOrders.
        if (payChannel == ChannelType.PAY_GOOGLE_BILLING || payChannel == ChannelType.PAY_AMAZON_IAP) {
            LogUtils.d("支付渠道=>${payChannel}，尝试修复用户存在的未消费订单")
            tryToFinishOrderByUnConsumeState(user)
        }
    }

    fun resendFailedOrders() {
        val user = AppDataStore.getInstance().currentUser ?: return
        GlobalScope.launch {
            // The returned orders are re-sent by state: 1 → "-202", 4 → "-201", anything else →
            // "-1". These are the same codes pay() sends for those states.
            val abnormalOrders = orderDao?.updateNotifyState(user.accountId, false)
            if (abnormalOrders != null && abnormalOrders.isNotEmpty()) {
                LogUtils.d("存在未完成订单，且通知服务器失败的订单，再次通知服务器")
                for (abnormalOrder in abnormalOrders) {
                    LogUtils.d(abnormalOrder.toString())
                    when(abnormalOrder.orderState) {
                        1 -> {
                            notifyAbnormalOrder(
                                abnormalOrder, user, "-202"
                            )
                        }

                        4 -> {
                            notifyAbnormalOrder(
                                abnormalOrder, user, "-201"
                            )
                        }

                        else -> {
                            notifyAbnormalOrder(
                                abnormalOrder, user, "-1"
                            )
                        }
                    }
                }
            }
        }
    }


    /**
     * 上报异常订单数据
     */
    private fun notifyAbnormalOrder(
        order: Order,
        user: User,
        orderStatusCode: String,
        errorMsg: String = ""
    ) {
        // The local row is marked not-notified before the request, so if the process stops
        // mid-request resendFailedOrders still finds it. The flag is set true only after the
        // server accepts the notice.
        GlobalScope.launch{
            LogUtils.d("notifyAbnormalOrder, order info: $order")
            // update order state
            var orderRecord: Order? = if (order.createTimestamp > 0) {
                order
            } else {
                orderDao?.findOrderById(order.orderId)
            }
            LogUtils.d("notifyAbnormalOrder updateOrderNotifyResult before: $orderRecord")
            // A missing row is reported under "order_track", but the server is still notified.
            if (orderRecord == null) {
                BiReporter.logSdkEventDefault(
                    "order_track",
                    PayReportBuilder.buildOrderStep("create_table_sync", order, "", 0)
                )
            }
            if (orderRecord != null) {
                orderRecord.notifyOrderState = false
                orderDao?.refreshOrder(orderRecord)
            }
            LogUtils.d("notifyAbnormalOrder updateOrderNotifyResult after: $orderRecord")
            val result =
                SuspendNetApi.updateOrderState(order, user, orderStatusCode)
            LogUtils.d("服务器通知订单异常结束 结果为$result $orderRecord")
            // update order state
            orderRecord = orderDao?.findOrderById(order.orderId)
            if (orderRecord == null) {
                LogUtils.d("The order is not in db, do not need update.$order")
            } else {
                if (result.isSuccess) {
                    LogUtils.d("The order notify game server success. $orderRecord")
                    orderRecord.notifyOrderState = true
                    orderDao?.refreshOrder(orderRecord)
                } else {
                    // update database failed times
                    LogUtils.d("The notify order failed, update failed times in db. $orderRecord")
                    orderRecord.notifyOrderState = false
                    orderDao?.refreshOrder(orderRecord)
                }
            }
        }
    }


    /**
     * 尝试通过未消费状态修复订单数据
     */
    private fun tryToFinishOrderByUnConsumeState(user: User) {
        // Each purchase the channel still holds is handled by one of three paths. One unknown to
        // the database is consumed with no server notice. A subscription is reported to the server
        // as "0" and not consumed. Any other is consumed, then verified with "3" on success or
        // "-201" on failure, and its row saved with state 2 or 1.
        LogUtils.d("tryToFinishOrderByUnConsumeState")
        val channel = getNormalPayChannel(payChannel);
        if (channel == null) {
            LogUtils.d("Not support pay channel.")
            return
        }

        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildStepForChannel("restore_un_consume", payChannel))
        // get un-consume order
        GlobalScope.launch{
            // 1.补单：检测未消费的订单,调用补单
            val unConsumeOrders = channel.queryPurchases().data
            LogUtils.d("check has no consume orders.result is ${unConsumeOrders?.size}")
            if (unConsumeOrders != null && unConsumeOrders.size > 0) {
                LogUtils.d("Exist un-consume orders.")
                for (purchaseInfo in unConsumeOrders) {
                    // This check only logs; such purchases are still processed below.
                    if (purchaseInfo.sdkAccountId.isEmpty() || purchaseInfo.sdkOrderId.isEmpty()) {
                        LogUtils.d("The order do not belongs to current account. $purchaseInfo.orderId")
                    }
                    // check order in db
                    val order = orderDao?.findOrderById(purchaseInfo.sdkOrderId)
                    LogUtils.d("The orderId: $purchaseInfo.orderId in table order: $order")
                    if (order == null) {
                        // cannot find order, order belongs other account
                        LogUtils.d("The orderId: $purchaseInfo.orderId is not in table order, just consume.")
                        channel.consumePurchase(purchaseInfo)
                        continue
                    }

                    if(!order.channelSubGroupId.isNullOrEmpty()){
                        // 通知游戏服更新订阅
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildOrderStep("start_check_sub", order, "", 0, 0))
                        LogUtils.d("The orderId: $purchaseInfo.orderId is not in table order, just consume.")
                        SuspendNetApi.updateOrderState(order, user, "0")
                        continue
                    }

                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep("restore_un_consume", order, "", 0, 0))
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildOrderStep(
                            "consume",
                            order,
                            "restore_un_consume_order",
                            0,
                            0))

                    val consumeResult = channel.consumePurchase(purchaseInfo)
                    order.orderState = 1
                    if (consumeResult.isSuccess) {
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildOrderStep("consume_success", order, "", 0, 0))
                        order.orderState = 2
                        verifyRestoreOrder(order, user, "3")
                    } else {
                        order.orderState = 1
                        verifyRestoreOrder(order, user, "-201")
                    }
                    // verifyRestoreOrder returns at once. Its own coroutine later writes state 3
                    // when the server accepts the order.
                    orderDao?.refreshOrder(order)
                }
            }
        }
    }

    internal fun verifyRestoreOrder(order: Order, user: User, orderStatusCode: String) {
        // No server call is made for another account's order, or when restoreCallback is unset.
        if (order.accountId != user.accountId) {
            LogUtils.d("非当前用户订单，不校验")
        } else {
            LogUtils.d("verifyRestoreOrder -> 是当前登录用户支付的订单，校验订单")
            if (restoreCallback != null) {
                LogUtils.d("设置了修复订单的监听，进行校验订单")
                // valid order
                GlobalScope.launch(Dispatchers.Main){
                    val startTime = System.currentTimeMillis()
                    BiReporter.logSdkEventDefault(
                        "pay_track",
                        PayReportBuilder.buildRestoreOrderStep("verify_order", order, orderStatusCode, false))
                    val result =
                        SuspendNetApi.updateOrderState(order, user, orderStatusCode)
                    LogUtils.d("服务器验单结束")
                    // 310001 is counted as success; the log names it as an order already shipped.
                    if (!result.isSuccess && result.code != 310001) {
                        val msg = result.message ?: ""
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildOrderStep(
                                "verify_order_fail", order, msg, System.currentTimeMillis() - startTime, 0)
                        )
                        LogUtils.d("验单失败")
                        // A network error (10006) leaves the order fields unchanged and gives
                        // restoreCallback no result.
                        if (result.code == 10006) {
                            LogUtils.d("验单失败为网络问题")
                        } else {
                            LogUtils.d("验单失败为其他错误，回调失败")
                            restoreCallback?.onPaymentFailure(
                                Bundle(),
                                result.code,
                                result.message
                            )
                            // update order verify failed times
                            order.verifyFailedTimes += 1
                            order.notifyOrderState = true
                        }
                    } else {
                        BiReporter.logSdkEventDefault(
                            "pay_track",
                            PayReportBuilder.buildOrderStep(
                                "verify_order_success",
                                order,
                                result.code.toString(),
                                System.currentTimeMillis() - startTime,
                                0
                            )
                        )
                        if (result.code == 310001) {
                            LogUtils.e("VerifyNormalOrder, the server code is CODE_PAYMENT_ORDER_HAS_SHIPPED."
                                    + "That is success of the order verified.")
                        }

                        LogUtils.d("验单成功")
                        // update order success
                        order.orderState = 3
                        order.notifyOrderState = true
                        restoreCallback?.onPaymentSuccess(Bundle())
                    }
                    orderDao?.refreshOrder(order)
                }

            }
        }
    }

    internal suspend fun verifyNormalOrder(order: Order, user: User, isConsumeFailOrder: Boolean = false) {
        val startTime = System.currentTimeMillis()
        val buildRestoreOrderStep =
            PayReportBuilder.buildRestoreOrderStep("verify_order", order, isConsumeFailOrder.toString(), false)
        BiReporter.logSdkEventDefault("pay_track",buildRestoreOrderStep)
        // "-202" is sent for a purchase whose consume failed three times; "0" is the normal case
        // after a successful consume.
        val status = if (isConsumeFailOrder) "-202" else "0"
        val result = SuspendNetApi.updateOrderState(order, user, status)
        LogUtils.d("服务器验单结束")

        if (!result.isSuccess && result.code != 310001) {
            val msg = result.message.orEmpty()
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildOrderStep(
                    "verify_order_fail",
                    order,
                    msg,
                    System.currentTimeMillis() - startTime
                )
            )
            LogUtils.d("验单失败")
            // On a network error the game gets no result yet. paying stays true and the loading
            // dialog stays up until the user picks retry or cancel in the dialog.
            if (result.code == 10006) {
                LogUtils.d("验单失败为网络问题，弹出对话框提示用户重试~")
                // 网络问题需要用户重试
                showTryVerifyDialog(order, user, isConsumeFailOrder)
            } else {
                LogUtils.d("验单失败为其他错误，回调失败")
                resultCallback.onPaymentFailure(buildOrderBundle(order), result.code, result.message)
                // update order verify failed times
                order.verifyFailedTimes += 1
                order.notifyOrderState = true
                orderDao?.refreshOrder(order)
            }
        } else {
            if (result.code == 310001) {
                LogUtils.e(
                    "VerifyNormalOrder, the server code is CODE_PAYMENT_ORDER_HAS_SHIPPED."
                            + "That is success of the order verified."
                )
            }
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildOrderStep(
                    "verify_order_success",
                    order,
                    isConsumeFailOrder.toString(),
                    System.currentTimeMillis() - startTime
                )
            )
            // 验单成功要改一下数据库
            // update order success
            order.notifyOrderState = true
            order.orderState = 3
            orderDao?.refreshOrder(order)
            LogUtils.d("支付流程结束，支付成功")
            resultCallback.onPaymentSuccess(buildOrderBundle(order))
        }
    }

    private fun showTryVerifyDialog(order: Order, user: User, isConsumeFailOrder: Boolean) {
        // 显示重试对话框
        BiReporter.logSdkEventDefault(
            "pay_track", PayReportBuilder.buildOrderStep(
                "show_try_verify_dialog", order, ""
            )
        )
        // Not cancelable, so this step only ends through one of the two buttons.
        AlertDialog.Builder(activity, R.style.NosdkTipsDialogTheme)
            .setMessage(ResourceUtils2.getString(R.string.n_sdk_pay_notify_backend_fail))
            .setPositiveButton(ResourceUtils2.getString(R.string.n_sdk_try_again)) { dialog: DialogInterface, which: Int ->
                onVerifyDialogOk(order, user, isConsumeFailOrder, dialog)
            }
            .setNegativeButton(ResourceUtils2.getString(R.string.n_sdk_cancel)) { dialog: DialogInterface, which: Int ->
                onVerifyDialogCancel(order, dialog)
            }
            .setCancelable(false)
            .show()
    }

    private fun onVerifyDialogOk(order: Order, user: User, isConsumeFailOrder: Boolean, dialog: DialogInterface) {
        BiReporter.logSdkEventDefault("pay_track",
            PayReportBuilder.buildOrderStep("verify_dialog_ok", order, "")
        )
        dialog.dismiss()
        GlobalScope.launch(Dispatchers.Main){
            // The same order, user and isConsumeFailOrder flag are passed to the retry.
            verifyNormalOrder(order, user, isConsumeFailOrder)
        }
    }

    private fun onVerifyDialogCancel(order: Order, dialog: DialogInterface) {
        BiReporter.logSdkEventDefault("pay_track",
            PayReportBuilder.buildOrderStep("verify_dialog_cancel", order, "")
        )
        dialog.dismiss()
        // Cancel ends the payment for the game with 10006 and clears paying through
        // resultCallback.
        resultCallback.onPaymentFailure(
            buildOrderBundle(order),
            10006,
            "Network error."
        )
    }

    private fun getNormalPayChannel(payChannel: ChannelType): PayChannelApi? {
        // Each channel is created on first use and then reused for the life of this manager.
        // PAY_GOOGLE_BILLING, PAY_SAMSUNG_IAP and PAY_AMAZON_IAP are the only supported ones.
        when (payChannel) {
            ChannelType.PAY_GOOGLE_BILLING -> {
                if (googleBillingChannel == null) {
                    googleBillingChannel = GoogleBillingPayChannel(activity)
                }
                return googleBillingChannel
            }
            ChannelType.PAY_SAMSUNG_IAP -> {
                if (samsungIapChannel == null) {
                    samsungIapChannel = SamsungPayChannel(activity)
                }
                return samsungIapChannel
            }
            ChannelType.PAY_AMAZON_IAP -> {
                if(amazonIapChannel == null) {
                    amazonIapChannel = AmazonIapPayChannel(activity)
                }
                return amazonIapChannel
            }
            else -> {
                return null
            }
        }
    }

    private fun getSubscriptionChannel(payChannel: ChannelType): PayQueryApi? {
        // Subscriptions are offered only on PAY_GOOGLE_BILLING, through an object separate from
        // googleBillingChannel.
        when (payChannel) {
            ChannelType.PAY_GOOGLE_BILLING -> {
                if (subscriptionChannel == null) {
                    subscriptionChannel = GooglePayChannel(activity)
                }
                return subscriptionChannel
            }
            else -> {
                return null
            }
        }
    }

    fun queryProductInfo(ids: IntArray?, callback: OnQueryProductInfoCallback) {
        val user = AppDataStore.getInstance().currentUser
        if (user == null) {
            // 没有登录
            val msg = "Login first."
            callback.onFailure(10011, msg)
            BiReporter.logSdkEventDefault(
                "query_productinfo_fail",
                EventParams.payGoodsResultParams(
                    true,
                    payChannel,
                    ids,
                    "Others",
                    10011,
                    "not login"
                )
            )
            return
        }
        // 获取商品信息
        val channel = getNormalPayChannel(payChannel)
        if (channel == null) {
            // 20000 marks an unsupported channel for product queries, apart from the 10010 used by
            // pay().
            callback.onFailure(20000, "Not support channel.")
            BiReporter.logSdkEventDefault(
                "query_productinfo_fail",
                EventParams.payGoodsResultParams(
                    true,
                    payChannel,
                    ids,
                    "Others",
                    20000,
                    "pay channel not support"
                )
            )
            return
        }
        // The query runs on Dispatchers.IO.
        GlobalScope.launch(Dispatchers.IO){
            productInfoQueryAction(user, this@PaymentManager, ids ?: IntArray(0), callback, channel)
        }
    }

    fun queryGoodsInfo(goodsId: Int, callback: OnSdkCallback<QueryOrderInfo>) {
        val user = AppDataStore.getInstance().currentUser
        if (user == null) {
            // 没有登录
            val msg = "Login first."
            callback.onFailed(10011, msg)
            return
        }

        // Unlike the product queries, this has no channel check and runs on Dispatchers.Main.
        GlobalScope.launch(Dispatchers.Main){
            queryOrder(user,this@PaymentManager,goodsId,callback)
        }
    }

    fun queryProductsForSdk(ids: IntArray?, callback: OnSdkCallback<List<GoodsInfo>?>) {
        val user = AppDataStore.getInstance().currentUser
        if (user == null) {
            // 没有登录
            val msg = "Login first."
            callback.onFailed(10011, msg)
            BiReporter.logSdkEventDefault(
                "query_productinfo_fail",
                EventParams.payGoodsResultParams(
                    false,
                    payChannel,
                    ids,
                    "Others",
                    10011,
                    "not login"
                )
            )
            return
        }
        // 获取商品信息
        val subscriptionChannel = getSubscriptionChannel(payChannel)
        if (subscriptionChannel == null) {
            callback.onFailed(20000, "Not support channel.")
            BiReporter.logSdkEventDefault(
                "query_productinfo_fail",
                EventParams.payGoodsResultParams(
                    false,
                    payChannel,
                    ids,
                    "Others",
                    20000,
                    "pay channel not support"
                )
            )
            return
        }

        GlobalScope.launch(Dispatchers.IO){
            productListQueryAction(user, this@PaymentManager, ids, callback, subscriptionChannel)
        }
    }

    internal suspend fun verifySubscriptionOrder(order: Order, user: User) {
        val startTime = System.currentTimeMillis()
        BiReporter.logSdkEventDefault(
            "pay_track",
            PayReportBuilder.buildRestoreOrderStep("verify_sub_order", order, "", false))
        val result = SuspendNetApi.submitOrder(order, user)
        LogUtils.d("订阅商品服务器验单结束")

        if (!result.isSuccess) {
            val msg = result.message ?: ""
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildOrderStep(
                    "verify_sub_order_fail", order, msg, System.currentTimeMillis() - startTime)
            )
            LogUtils.d("验单失败")
            // A network error leaves the order fields unchanged; other failures are counted in
            // verifyFailedTimes.
            if (result.code == 10006) {
                LogUtils.d("验单失败为网络问题")
            } else {
                LogUtils.d("验单失败为其他错误，回调失败")
                // update order verify failed times
                order.verifyFailedTimes += 1
                order.notifyOrderState = true
            }
        } else {
            BiReporter.logSdkEventDefault(
                "pay_track",
                PayReportBuilder.buildOrderStep(
                    "verify_sub_order_success",
                    order,
                    "",
                    System.currentTimeMillis() - startTime
                )
            )
            order.notifyOrderState = true
            order.orderState = 3
        }
        orderDao?.refreshOrder(order)
        LogUtils.d("支付流程结束，支付成功")
        errorCallback.onPaymentSuccess(buildOrderBundle(order))
    }

    /**
     * 解绑，释放所有资源
     */
    fun destroyChannels() {
        // 各个渠道自己的释放逻辑
        when (payChannel) {
            // Only the channels for the current payChannel are released; PAY_SAMSUNG_IAP has no
            // release step.
            ChannelType.PAY_GOOGLE_BILLING -> {
                googleBillingChannel?.release()
                subscriptionChannel?.release()
            }
            ChannelType.PAY_AMAZON_IAP -> {
                amazonIapChannel?.reset()
            }
            else -> {}
        }
    }

    fun release() {
    }

    fun onPause() {
        if (payChannel == ChannelType.PAY_GOOGLE_BILLING) {
            googleBillingChannel?.connect()
            subscriptionChannel?.startConnection()
        }
    }

    fun onResume() {
        if (payChannel == ChannelType.PAY_GOOGLE_BILLING) {
            googleBillingChannel?.disconnect()
            subscriptionChannel?.endConnection()
        }
    }


    internal fun buildOrderBundle(order: Order): Bundle {
        val bundle = Bundle()
        // Null text fields are sent as "".
        bundle.putString("aid", order.accountId ?: "")
        bundle.putString("sdk_order_id", order.orderId)
        bundle.putString("channel_product_id", order.channelProductId ?: "")
        bundle.putLong("price", order.price)
        bundle.putString("price_currency_code", order.priceCurrencyCode ?: "")
        bundle.putString("game_ext_info", order.gameExtInfo ?: "")
        bundle.putString("channel_group_id", order.channelSubGroupId ?: "")
        bundle.putString("goods_id", order.gameGoodsId.toString())
        try {
            // price is in millionths of the currency unit, so 1990000 gives 1.99 and "1.99".
            // Locale.US keeps the decimal separator a dot whatever the device locale.
            val realPrice = order.price / 1000000.0
            val format = String.format(Locale.US, "%.2f", realPrice)
            bundle.putString("store_price", format)
        } catch (e: Exception) {
        }
        bundle.putInt("pay_channel_id", order.payChannelId)
        return bundle
    }
}
