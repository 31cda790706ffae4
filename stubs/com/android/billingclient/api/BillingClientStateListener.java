// Stand-in for Google Play Billing Library 1.x (not served here): told when the connection is made or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
    void onBillingServiceDisconnected();
}
