/*
 * Stand-in for the Amazon In-App Purchasing product type (billing service, not served here).
 */
package com.amazon.device.iap.model;

public enum ProductType {
    SUBSCRIPTION
}
