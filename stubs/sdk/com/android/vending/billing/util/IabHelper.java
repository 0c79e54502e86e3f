// Stand-in for Google Play in-app billing (not the project's own code). It takes the purchase
// request and answers unpaid: the purchase does not go through. Only a test's own call of
// approveNextPurchase() lets one purchase go through.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class IabHelper {
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean success, String message, String purchaseToken);
    }

    private static boolean approveNext = false;

    /**
     * No setup call is needed before launchPurchaseFlow here, whereas the billing sample's helper
     * needs startSetup to finish first.
     */
    public IabHelper(Context context) {
    }

    /** For a test's own call only: the next purchase goes through once. */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    public void launchPurchaseFlow(Activity activity, final String sku, String payload, final OnIabPurchaseFinishedListener listener) {
        final boolean paid = approveNext;
        approveNext = false;
        System.out.println("billing: purchase " + sku + " (" + payload + ") -> " + (paid ? "paid" : "unpaid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (paid) listener.onIabPurchaseFinished(true, "", UUID.randomUUID().toString());
                else listener.onIabPurchaseFinished(false, "결제가 완료되지 않았습니다.", null);
            }
        });
    }
}
