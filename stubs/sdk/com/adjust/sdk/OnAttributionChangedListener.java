// Stand-in for the Adjust SDK's attribution listener (not the project's own code).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
