/*
 * Stand-in for the Amazon In-App Purchasing purchase answer (billing service, not served here).
 */
package com.amazon.device.iap.model;

public final class PurchaseResponse {

    /**
     * Only three statuses are given here; the Amazon SDK's enum also has INVALID_SKU and
     * NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, ALREADY_PURCHASED, FAILED }

    private final RequestId mRequestId;
    private final RequestStatus mStatus;
    private final UserData mUserData;
    private final Receipt mReceipt;

    public PurchaseResponse(RequestId requestId, RequestStatus status, UserData userData, Receipt receipt) {
        mRequestId = requestId;
        mStatus = status;
        mUserData = userData;
        mReceipt = receipt;
    }

    public RequestId getRequestId() {
        return mRequestId;
    }

    public RequestStatus getRequestStatus() {
        return mStatus;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
