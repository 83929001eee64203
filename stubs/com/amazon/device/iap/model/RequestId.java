/*
 * Stand-in for an Amazon In-App Purchasing request id (billing service, not served here).
 */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {

    private final String mId = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return mId;
    }
}
