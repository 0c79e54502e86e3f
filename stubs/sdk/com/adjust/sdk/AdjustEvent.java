// Stand-in for the Adjust SDK's event (not the project's own code): an event token, with the
// revenue of a purchase when set.
package com.adjust.sdk;

public class AdjustEvent {
    public final String eventToken;
    public Double revenue = null;
    public String currency = null;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}
