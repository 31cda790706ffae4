// Stand-in for Google Play Billing Library 1.x (not served here), with the members PayUtil calls.
// Its store sells nothing on its own: no product details, no purchases, and a purchase flow that
// ends without a purchase. Only a test's call to completePurchase makes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** What the store has sold, shared by every client as the store account is. */
    private static final List<Purchase> sOwned = new ArrayList<>();
    /** The listener of the last client that connected: the app that is running. */
    private static PurchasesUpdatedListener sConnected;

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    /**
     * Setup succeeds at once on the calling thread; the real library binds to the Play service
     * asynchronously.
     */
    public void startConnection(BillingClientStateListener listener) {
        sConnected = mListener;
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    /** The store lists no products, so no details come back. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
    }

    /** Nobody confirms a purchase here: the flow ends without one. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int response = params.getSkuDetails() == null ? BillingResponse.ITEM_UNAVAILABLE : BillingResponse.USER_CANCELED;
        // The listener hears the result before this returns; the real library opens a purchase
        // screen first.
        mListener.onPurchasesUpdated(response, null);
        return response;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(sOwned));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener listener) {
        for (Purchase purchase : sOwned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                sOwned.remove(purchase);
                listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    /** For tests only: a purchase of the item goes through and the running app is told. */
    public static void completePurchase(String sku) {
        Purchase purchase = new Purchase(sku, sku + "-" + (sOwned.size() + 1));
        sOwned.add(purchase);
        sConnected.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
    }
}
