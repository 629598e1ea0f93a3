/*
 * Holds the arguments of one purchase request and can only be created through its Builder, which
 * fills the private fields and rejects an empty extInfo. Once built, an instance has getters only
 * and no setters.
 */
package com.wellevex.nosdk.bean;

import android.text.TextUtils;

/**
 * 支付参数类
 */
public class PaymentParams {

    private long goodsId;
    private int goodsCount;
    private String extInfo;
    private String serverId;
    private String gameProductId;


    /**
     * The private constructor means build() is the only way to create an instance, so its extInfo
     * check cannot be skipped.
     */
    private PaymentParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getGameProductId() {
        return gameProductId;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public String getServerId() {
        return serverId;
    }

    @Override
    public String toString() {
        return "PaymentParams{" +
                "goodsId=" + goodsId +
                ", goodsCount=" + goodsCount +
                ", extInfo='" + extInfo + '\'' +
                ", serverId='" + serverId + '\'' +
                ", gameProductId='" + gameProductId + '\'' +
                '}';
    }

    public static class Builder {

        long goodsId;
        /**
         * goodsCount starts at 1, so a builder that never sets it still orders one item; goodsId
         * stays 0 if no setter is called.
         */
        int goodsCount = 1;
        String extInfo;
        String serverId;
        String gameProductId;

        /**
         * Only extInfo is validated: null or "" throws IllegalStateException, and every other
         * field is copied as it is.
         */
        public PaymentParams build() {

            PaymentParams paymentParams = new PaymentParams();

            if (TextUtils.isEmpty(extInfo)) {
                throw new IllegalStateException("PaymentParams extInfo count'n null!");
            }

            paymentParams.extInfo = this.extInfo;
            paymentParams.goodsCount = this.goodsCount;
            paymentParams.goodsId = this.goodsId;
            paymentParams.serverId = this.serverId;
            paymentParams.gameProductId = this.gameProductId;
            return paymentParams;
        }

        public Builder setExtInfo(String extInfo) {
            this.extInfo = extInfo;
            return this;
        }

        public Builder setGameProductId(String gameProductId) {
            this.gameProductId = gameProductId;
            return this;
        }

        public Builder setGoodsCount(int goodsCount) {
            this.goodsCount = goodsCount;
            return this;
        }

        public Builder setGoodsId(long goodsId) {
            this.goodsId = goodsId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        /**
         * The int argument widens to long, so this overload stores the same value as
         * setGoodsId(long).
         */
        public Builder setGoodsId(int goodsId){
            this.goodsId = goodsId;
            return this;
        }
        /**
         * Long.parseLong turns "1001" into 1001L and throws NumberFormatException for null, empty
         * or non-numeric text, so the builder fails at this call rather than at build.
         */
        public Builder setGoodsId(String goodsId){
            this.goodsId = Long.parseLong(goodsId);
            return this;
        }
    }
}
