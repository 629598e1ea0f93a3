/* Plain stand-in for Amazon IAP's ProductType (part of the PurchasingService stand-in). */
package com.amazon.device.iap.model;

public enum ProductType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
