/*
 * Wraps Play Billing for one in-app product, the ad-removal SKU, and mirrors its purchase state
 * into the ad-removal flag kept by PreferenceUtil. Constructing the object opens the billing
 * connection. Once setup succeeds, it fetches the SKU details and only then sets isConnected,
 * which the purchase and query methods check first. A purchase started by doBillingFlowAdRemove
 * reports back through onPurchasesUpdated, which sets the stored flag to true, while purchase
 * consumes every owned in-app item and sets it back to false.
 */
package com.project.jjan.supersimpledday.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class PayUtil implements PurchasesUpdatedListener, ConsumeResponseListener {

    private Activity mActivity;

    private final String SKU_ID_AD_REMOVE = "ad_remove";

    private BillingClient mBillingClient;

    /**
     * Filled from the details query when a returned SKU id matches; it stays null if the query
     * fails or leaves that SKU out.
     */
    private SkuDetails skuAdRemove;

    /**
     * Assigned only when the details response arrives; the empty disconnect callback never sets it
     * back to false.
     */
    private boolean isConnected = false;

    public PayUtil(Activity activity) {
        mActivity = activity;
        initialize();
    }

    private void initialize() {
        // Registering this object as the listener routes the results of launched purchases to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add(SKU_ID_AD_REMOVE);

                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                    mBillingClient.querySkuDetailsAsync(params.build(),
                            new SkuDetailsResponseListener() {

                                @Override
                                public void onSkuDetailsResponse(int responseCode,
                                                                 List<SkuDetails> skuDetailsList) {
                                    if (responseCode == BillingClient.BillingResponse.OK
                                            && skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            String sku = skuDetails.getSku();
                                            String price = skuDetails.getPrice();
                                            if (sku.equals(SKU_ID_AD_REMOVE)) {
                                                skuAdRemove = skuDetails;
                                            }
                                        }
                                    }
                                    // Set whenever a details response arrives, even a failed one
                                    // or one without the ad-removal SKU, so getSkuAdRemove can
                                    // return null while this is true.
                                    isConnected = true;
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    //앱 광고 제거 아이템 구매
    public void doBillingFlowAdRemove() {
        if (!isConnected) {
            MyFunction.showToast(mActivity, "인터넷 연결 상태가 원활하지 않습니다!");
            return;
        }
        // Uses the skuAdRemove filled in during setup; the outcome of the purchase arrives later,
        // in onPurchasesUpdated.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuAdRemove).build();
        int response = mBillingClient.launchBillingFlow(mActivity, flowParams);
        // Only a launch response code of 7 shows this extra toast; other codes show no message
        // here.
        if (response == 7) {
            MyFunction.showToast(mActivity, "이미 구매한 항목입니다!");
        }
    }

    //광고 제거 아이템 구매여부 확인
    public boolean isAdRemove() {
        if (!isConnected) {
            return false;
        }
        // Answers from the billing client's list of owned purchases, not from the stored
        // preference flag, and matches by SKU id; a null list counts as not purchased.
        List<Purchase> purchaseList = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                String sku = purchase.getSku();
                if (sku.equals(SKU_ID_AD_REMOVE)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 광고 제거 SKU 정보
    public SkuDetails getSkuAdRemove() {
        if (!isConnected) {
            return null;
        }
        return skuAdRemove;
    }

    //보유한 구매 항목 모두 소모 처리
    public void purchase() {
        // Fetches the owned in-app purchases once for the null check and again for the loop, then
        // consumes each one.
        if (mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList() != null) {
            for (Purchase p : mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
                handlePurchase(p);
            }
        }
    }

    //구매 항목 소모 후 광고 제거 해제
    private void handlePurchase(Purchase purchase) {
        String purToken = purchase.getPurchaseToken();
        // Consumption finishes asynchronously in onConsumeResponse, which ignores the result; the
        // flag below is cleared right away, without waiting.
        mBillingClient.consumeAsync(purToken, PayUtil.this);
        PreferenceUtil.setAdRemove(mActivity, false);
    }

    public boolean isConnected() {
        return isConnected;
    }

    //결제 결과 수신
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            // The purchased SKUs are not inspected, so any OK update with a non-null list turns ad
            // removal on.
            PreferenceUtil.setAdRemove(mActivity, true);
        }
    }

    @Override
    public void onConsumeResponse(int responseCode, String purchaseToken) {

    }

}
