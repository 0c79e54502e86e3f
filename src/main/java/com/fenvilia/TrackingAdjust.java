/*
 * Reports a completed Google in-app purchase to Adjust as a revenue event. It takes the price and
 * currency recorded earlier for the same product id from the activity's pending order list, and
 * removes that entry so it is reported only once.
 */
package com.fenvilia;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.fenvilia.darkeden.DarkEdenActivity;

public class TrackingAdjust {

    public static void logPurchaseSuccess(String productId, String orderId) {

        // Without the in-app billing object there is no pending list to search, so nothing is
        // sent.
        if (DarkEdenActivity.GetInstance().m_googleInApp == null)
            return;

        double purchaseAdjustPrice = 0;
        String purchaseAdjustCurrency = "";
        String purchaseAdjustProduct = "";

        for (OrderIdList temp : DarkEdenActivity.GetInstance().m_googleInApp.m_devOrderIdList) {
            // Only the first entry whose productId matches is used; if none matches, no event goes
            // out.
            if (temp.productId.equals(productId)) {

                purchaseAdjustPrice= temp.price;
                purchaseAdjustProduct = temp.productId;
                purchaseAdjustCurrency = temp.currency;

                // Removing the entry and then breaking right away means the for-each never
                // advances over the changed list.
                DarkEdenActivity.GetInstance().m_googleInApp.m_devOrderIdList.remove(temp);

                AdjustEvent adjustEvent = new AdjustEvent("jqa7xt");  // Adjust event token
                adjustEvent.setRevenue(purchaseAdjustPrice, purchaseAdjustCurrency);
                adjustEvent.setOrderId(orderId);

                // Send the event to Adjust
                Adjust.trackEvent(adjustEvent);
                Dlog.d("k.c.h9","logPurchaseSuccess adjust22" + purchaseAdjustProduct+","+purchaseAdjustCurrency+ "," + purchaseAdjustPrice);

                break;
            }
        }

    }
}
