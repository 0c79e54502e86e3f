// Stand-in for the AppsFlyer SDK's conversion listener (not the project's own code). It has both
// the old shape (onInstallConversion...) and the newer one (onConversionData...); a listener
// implements the shape it was written for, and the other defaults to nothing.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    default void onInstallConversionDataLoaded(Map<String, String> conversionData) {
    }

    default void onInstallConversionFailure(String errorMessage) {
    }

    default void onConversionDataSuccess(Map<String, Object> conversionData) {
    }

    default void onConversionDataFail(String errorMessage) {
    }

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
