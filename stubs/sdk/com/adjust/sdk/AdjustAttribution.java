// Stand-in for the Adjust SDK's attribution (not the project's own code): where an install came
// from, as the console's adjust command sets it.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public String clickLabel;
}
