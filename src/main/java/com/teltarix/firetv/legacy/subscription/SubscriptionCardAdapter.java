package com.teltarix.firetv.legacy.subscription;

/**
 * The subscription cards of the older screens; its name tags the purchase list's log lines.
 */
public class SubscriptionCardAdapter {
}
