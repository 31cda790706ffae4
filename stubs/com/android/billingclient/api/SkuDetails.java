// Stand-in for Google Play Billing Library 1.x (not served here): a product's details.
package com.android.billingclient.api;

public class SkuDetails {
    private final String mSku;
    private final String mPrice;

    /**
     * Built from two fields, unlike the real class, which parses JSON.
     */
    SkuDetails(String sku, String price) {
        mSku = sku;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
