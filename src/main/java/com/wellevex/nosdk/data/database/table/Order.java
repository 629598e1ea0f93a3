/*
 * Mutable order record holding payment state, account, game goods, pay channel and price data; two
 * orders are equal when their orderId values are equal. The int constants are the values
 * orderState takes, and describeState turns such a value into the constant's name as text.
 */
package com.wellevex.nosdk.data.database.table;

public class Order {

    /**
     * States run from 0 to 5; describeState names each one and reports any other value as
     * "Unknown".
     */
    public static final int OrderCreate = 0;
    public static final int OrderPay = 1;
    public static final int OrderConsumed = 2;
    public static final int OrderFinish = 3;
    public static final int OrderPending = 4;
    public static final int OrderDiscard = 5;


    public String orderId;  //订单id
    public int orderState;  //当前状态
    public String accountId; //账户id
    public String gameExtInfo;
    public long gameGoodsId;  //游戏商品id
    public int gameGoodsCount; //游戏商品数量

    public String channelProductId; //渠道商品id
    public String channelSubGroupId;
    public String channelOrderInfo; //渠道订单消息
    public String channelOrderId;   //渠道订单id
    public int payChannelId;  //支付渠道id
    public String payChannel;  //支付渠道
    public long price; //订单价格
    public String priceCurrencyCode;
    public boolean notifyOrderState; //通知订单状态
    public long createTimestamp; //订单创建时间

    public long updateTimestamp;  //订单更新时间
    public int verifyFailedTimes; //验证失败次数


    public String getOrderId() {
        return orderId;
    }

    public int getPayChannelId() {
        return payChannelId;
    }

    public String getChannelProductId() {
        return channelProductId;
    }

    public long getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getChannelOrderInfo() {
        return channelOrderInfo;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public String getGameExtInfo() {
        return gameExtInfo;
    }

    public String getAccountId() {
        return this.accountId;
    }

    /**
     * Two Orders are equal when their orderId strings are equal, whatever the other fields hold,
     * so a set or map keyed by Order keeps one entry per order id. A non-Order argument falls back
     * to Object identity, which is false here.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Order)) {
            return super.equals(obj);
        }
        return orderId.equals(((Order) obj).orderId);
    }

    /**
     * The hash uses only orderId, which keeps it consistent with equals; a null orderId hashes to
     * 0.
     */
    @Override
    public int hashCode() {
        return orderId == null ? 0 : orderId.hashCode();
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, including price and channel order data.
        return "Order{" +
                "orderID='" + orderId + '\'' +
                ", orderState=" + orderState +
                ", accountID='" + accountId + '\'' +
                ", gameExtInfo='" + gameExtInfo + '\'' +
                ", gameGoodsID=" + gameGoodsId +
                ", gameGoodsCount=" + gameGoodsCount +
                ", channelProductID='" + channelProductId + '\'' +
                ", channelSubGroupID='" + channelSubGroupId + '\'' +
                ", channelOrderInfo='" + channelOrderInfo + '\'' +
                ", channelOrderID='" + channelOrderId + '\'' +
                ", payChannelId=" + payChannelId +
                ", payChannel='" + payChannel + '\'' +
                ", price=" + price +
                ", priceCurrencyCode='" + priceCurrencyCode + '\'' +
                ", notifyOrderState=" + notifyOrderState +
                ", createTimestamp=" + createTimestamp +
                ", updateTimestamp=" + updateTimestamp +
                ", verifyFailedTimes=" + verifyFailedTimes +
                '}';
    }

    /**
     * Maps a state code to its constant name: 4 gives "OrderPending" and 9 gives "Unknown". The
     * cases reuse the constants, so adding a state needs both a new constant and a new case here.
     */
    public static String describeState(int state) {
        String str;
        switch (state) {
            case OrderCreate:
                str = "OrderCreate";
                break;
            case OrderPay:
                str = "OrderPay";
                break;
            case OrderConsumed:
                str = "OrderConsumed";
                break;
            case OrderFinish:
                str = "OrderFinish";
                break;
            case OrderPending:
                str = "OrderPending";
                break;
            case OrderDiscard:
                str = "OrderDiscard";
                break;
            default:
                str = "Unknown";
                break;
        }
        return str;
    }
}
