// Stand-in for Google Play Billing Library 1.x (not served here): told when a purchase is consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
