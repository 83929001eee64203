/*
 * Stand-in for the Amazon In-App Purchasing fulfilment result (billing service, not served here).
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}
