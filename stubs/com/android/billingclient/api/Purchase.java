// Stand-in for Google Play Billing Library 1.x (not served here): one bought item.
package com.android.billingclient.api;

import java.util.List;

/**
 * Keeps a purchase's product id and token as given, where the library's Purchase parses both from
 * the purchase JSON.
 */
public class Purchase {
    private final String mSku;
    private final String mPurchaseToken;

    Purchase(String sku, String purchaseToken) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class PurchasesResult {
        private final int mResponseCode;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchasesList = purchasesList;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
