/* Plain stand-in for Amazon IAP's FulfillmentResult (part of the PurchasingService stand-in). */
package com.amazon.device.iap.model;

public enum FulfillmentResult { FULFILLED, UNAVAILABLE }
